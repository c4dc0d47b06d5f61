/*
 * Reads and writes one SQLite word-book file through a SqlHelper. The file holds book rows and
 * their config, word rows with recitation progress, example sentences, choices, dictionary entries
 * and media blobs. The class also carries Android helpers for word lookup on touch, swipe
 * navigation, popup menus, hardness dialogs and text paging. Loading books fills Booklist and
 * raises Sequence to the highest stored active stamp, and GetActiveBook uses that stamp to pick
 * the book the session methods work on. A session runs Initial or InitialMaterial to fill
 * Totallist, then nextWord draws from the pool in list, and ReciteOneWord or AcquaintedOneWord
 * stores the result and drops the word from the pool, so Initial must run before nextWord. The
 * touch listener keeps DownX, downWordName and linsenaView from the down event of a gesture for
 * its up event.
 */
package valdalix.database;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valdalix.activitys.MainDoor;
import valdalix.activitys.SearchOneWord;
import valdalix.activitys.SearchWord;
import valdalix.activitys.ShowSearchWord;
import valdalix.activitys.TouchMove;
import valdalix.model.ChoiceWord;
import valdalix.model.FullWord;
import valdalix.model.LinsenaBook;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaSentence;
import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;
import valdalix.model.ReciteInfoWord;
import valdalix.model.Word;
import valdalix.model.ZipUtil;

/**
 * 词库文件的访问：书目、单词、例句及复习记录的读写。
 **/
public class StoreFile {
    public final static int Pronounce_Sound = 0;
    // 选择题的选项数
    public final static int OptionCount = 5;
    /**
     * Book type codes compared with LinsenaBook.getBookType(). In this class, BOOKTYPE_WORD makes
     * nextWord load dictionary details for each candidate. BOOKTYPE_EXERCISE2 adds an ItemType = 2
     * condition in InitialMaterial, but only on the listening path.
     */
    public final static int BOOKTYPE_WORD = 0; // 背单词本
    public final static int BOOKTYPE_SENTENCE = 1; // 背句子本
    public final static int BOOKTYPE_LISTENING = 2; // 听辨本
    public final static int BOOKTYPE_SPEAKING = 3; // 口语本
    public final static int BOOKTYPE_READING = 4; // 阅读本
    public final static int BOOKTYPE_WRITING = 5; // 书写本
    public final static int BOOKTYPE_EXERCISE = 6; // 练习本
    public final static int BOOKTYPE_MUSIC = 7; // 听歌本
    public final static int BOOKTYPE_EXERCISE2 = 8; // 练习简目
    /**
     * downWordName is set on ACTION_DOWN and upWordName on ACTION_UP. A dictionary lookup starts
     * only when both hold the same non-empty word, so a tap that slides onto another word does
     * nothing.
     */
    private String downWordName = "", upWordName = ""; // 上面下面的单词
    /**
     * Raw screen x of the last down and up events. A horizontal difference of 60 or more between
     * them is treated as a swipe instead of a tap.
     */
    private int DownX = 0, UpX = 0;
    /**
     * The TextView under the current touch, kept so the up event can read the word under the
     * finger.
     */
    private TextView linsenaView;
    // 是否是笔记本
    public boolean IsNoteBook = false;
    public final String PICTURE_PATH = "Picture";
    /**
     * Filled by Initial, InitialMaterial and fetchSubQuestion, each replacing the earlier list.
     * nextWord pages through it and options draws distractors from it, so both read whichever of
     * those calls ran last.
     */
    private ArrayList<Word> Totallist = null; // 一套试卷中的所有单词
    /**
     * Created empty by Initial and refilled by nextWord one page of Totallist at a time. Recited
     * and acquainted words are removed, so its size is the number of words still in play.
     */
    private ArrayList<Word> list = null; // 侯选的题目列表,动态组成固定的数量，作为选词的对象
    /**
     * Stays null when the object is built with bLoadBook false or with the no-argument
     * constructor. GetActiveBook, GetBookCount, SetActiveBook and every method that reads the
     * active book need a loaded list.
     */
    private ArrayList<LinsenaBook> Booklist = null;// 单词书目的列表
    /**
     * PageIndex is the next page of Totallist that nextWord will pour into the pool. TotalPage is
     * the page count that Initial computes from getGroupWordCount.
     */
    private int PageIndex, TotalPage;
    /**
     * Increases by one on each draw in nextWord. Each drawn word is stamped with the new value, so
     * the gap between stamps counts the draws since that word last appeared.
     */
    private int AppearNumber = 0; // 测试中的出题次数
    private SqlHelper helper;
    /**
     * Entries shown by ShowPopupMenu. Each entry's ID becomes the menu item id and its name
     * becomes the title.
     */
    private ArrayList<LinsenaDataInfo> menuList = null;
    /**
     * The highest active stamp known to this object. QueryBook raises it to the largest stored
     * value, and SetActiveBook increments it and stamps the chosen book, so exactly that book
     * satisfies GetActiveBook's test.
     */
    private int Sequence;

    /**
     * GetActiveBook returns null for an empty list, and indexOf(null) then gives -1, the same
     * value returned when Booklist was never loaded.
     */
    public int getActiveBookIndex() {
        int xResult = -1;
        if (Booklist != null) {
            LinsenaBook xBook = this.GetActiveBook();
            xResult = Booklist.indexOf(xBook);
        }
        return xResult;
    }

    /**
     * Leaves helper and Booklist null. The database and book methods need one of the constructors
     * that take a file name.
     */
    public StoreFile() {
        menuList = new ArrayList<LinsenaDataInfo>();
    }

    /**
     * Loads the book list, so GetActiveBook can be used right away.
     */
    public StoreFile(String FileName) {
        this(FileName, true);
    }

    /**
     * Returns the word taken at the last ACTION_UP tap handled by the listener. It stays "" until
     * then, and it is also "" when the tap missed a letter or the dictionary file is absent.
     */
    public String GetWordName() {
        return upWordName;
    }

    public int getSequence() {
        return Sequence;
    }

    public void setSequence(int Sequence) {
        this.Sequence = Sequence;
    }

    /**
     * Returns 0 until one of the material queries has filled Totallist.
     */
    public int getTotalWordCount() {
        int xResult = 0;
        if (Totallist != null) {
            xResult = Totallist.size();
        }
        return xResult;
    }

    /**
     * Needs a loaded Booklist.
     */
    public int GetBookCount() {
        return Booklist.size();
    }

    /**
     * BookID is compared with the book's ID, not its list position. A match stamps the book
     * with the next Sequence value and reloads its config; an unknown ID changes nothing.
     */
    public void SetActiveBook(int BookID) {
        // BookID is matched against each book's database ID. The loop stops at the first match.
        for (int xIndex = 0; xIndex < Booklist.size(); xIndex++) {
            LinsenaBook xBook = Booklist.get(xIndex);
            if (xBook.getID() == BookID) {
                // Example: the books carry stamps 0, 3 and 5, and Sequence is 5. Activating the
                // first book makes Sequence 6 and gives that book stamp 6, so it becomes the only
                // book with a stamp of at least Sequence.
                Sequence++;
                Booklist.get(xIndex).setActiveSequence(Sequence);
                LoadStoreConfig(Booklist.get(xIndex));
                break;
            }
        }
    }

    /**
     * Returns the first book whose stamp is at least Sequence, and the first book in the list when
     * none qualifies. Returns null only for an empty list. Example: with stamps 2, 7, 4 and
     * Sequence 7, the second book is returned.
     */
    public LinsenaBook GetActiveBook() {
        LinsenaBook xResult = null;
        if (Booklist.size() > 0) {
            xResult = Booklist.get(0);
            for (int xIndex = 0; xIndex < Booklist.size(); xIndex++) {
                if (Booklist.get(xIndex).getActiveSequence() >= Sequence) {
                    xResult = Booklist.get(xIndex);
                    break;
                }
            }
        }
        return xResult;
    }

    /**
     * Returns null for any index outside 0 to size-1 instead of throwing.
     */
    public LinsenaBook GetBooks(int xIndex) {
        LinsenaBook xResult = null;
        if (Booklist.size() > xIndex && xIndex >= 0) {
            xResult = Booklist.get(xIndex);
        }
        return xResult;
    }

    public StoreFile(String FileName, boolean bLoadBook) {
        // Only the exact path formed from LinsenaUtil.getUserDir() and the notebook file name
        // counts as the notebook. For that path, a default copy is created from a raw resource
        // when the file is absent, before helper is pointed at it.
        IsNoteBook = FileName.equals(LinsenaUtil.getUserDir() + "笔记本.db");
        if (IsNoteBook) {
            CreateNoteBook(LinsenaUtil.getUserDir(), "笔记本.db", R.raw.linsena1);
        }
        // 设置数据库文件
        helper = new SqlHelper();
        // The database name has to be set before QueryBook, because QueryBook reads the book table
        // through helper.
        helper.setDB_NAME(FileName);
        if (bLoadBook) {
            Booklist = QueryBook(null, null);
        }
        menuList = new ArrayList<LinsenaDataInfo>();
    }

    /**
     * Empties the entries that ShowPopupMenu will show. Other state is left alone.
     */
    public void ClearMenus() {
        menuList.clear();
    }

    /**
     * With isRecreate true, the list is cleared first, so a caller can rebuild the menu by passing
     * true on its first AddMenu call. Duplicate values are kept and become items with the same id.
     */
    public void AddMenu(boolean isRecreate, String MenuStr, int Value) {
        if (isRecreate) {
            menuList.clear();
        }
        menuList.add(new LinsenaDataInfo(
                Value, MenuStr));
    }

    /**
     * Any item click opens TouchMove with ResultCode -1 and uses the clicked item's id as the
     * request code. The caller's onActivityResult therefore learns which menu Value was picked
     * from requestCode.
     */
    public void ShowPopupMenu(final Activity theAct, View anchor) {
        PopupMenu popup = new PopupMenu(theAct, anchor);
        // 取得Menu 资源，并塞给PopupMenu
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.main, popup.getMenu());
        // The inflated resource items are cleared at once, so the popup shows only the entries of
        // menuList, in insertion order.
        popup.getMenu().clear();
        for (int xIndex = 0; xIndex < menuList.size(); xIndex++) {
            popup.getMenu().add(0, menuList.get(xIndex).getID(), 0,
                    menuList.get(xIndex).GetName());
        }
        // Menu item点击的监听器
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent iStart4TouchMove = new Intent(theAct,
                        TouchMove.class);
                iStart4TouchMove.putExtra("ResultCode", -1);
                theAct.startActivityForResult(iStart4TouchMove, item.getItemId());
                return true;
            }
        });
        // 显示
        popup.show();
    }

    /**
     * Value 101 is also shared by WORD_INFO.
     */
    public static final int NULL_OPERATION = 101;

    public static final int GeneralBackGroundColor = Color.BLACK;

    public static final int NormalForeTextColor = Color.BLACK;

    // 构建数据库，以便可以支持久的保存。
    public static void CreateNoteBook(String BasePath, String FileName,
                                      int LinsenaDefaultResourceID) {
        // The resource is copied only when the file is absent, so an existing notebook is never
        // overwritten. Errors are printed, and a partly copied file is removed so that the next
        // call copies it again.
        if (!new File(BasePath + FileName).exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(BasePath
                        + FileName);
                byte[] bBuffer = new byte[8192];
                InputStream is = MyApplication.getAppContext().getResources()
                        .openRawResource(LinsenaDefaultResourceID);
                int xCount = 0;
                // read returns -1 at the end of the stream. The loop also stops on a read of 0
                // bytes.
                while ((xCount = is.read(bBuffer)) > 0) {
                    fos.write(bBuffer, 0, xCount);
                }
                fos.close();
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                new File(BasePath + FileName).delete();
            }
        }
    }

    /**
     * Converts epoch milliseconds to a fractional day count: the offset is added, the sum is
     * divided by the 86,400,000 ms in a day, and 0.33333 is added. Example: a Date at epoch
     * millisecond 0 gives 2209161600000 / 86400000 = 25569.0, which becomes 25569.33333. One day
     * later adds exactly 1.0. ReciteTime values and the filters in Initial use this scale.
     */
    public static double javaTimeToDelphiTime(Date vDate) {
        double delphiValue = (vDate.getTime() + 2209161600000L);
        delphiValue /= 24.0 * 60.0 * 60.0 * 1000.0;
        return delphiValue + 0.33333;
    }

    /**
     * The day value is capped at 100000 before scaling, and the result is at least 100000 ms.
     * Example: 25570.0 gives 25570 × 86400000 − 2209161600000 = 86400000 ms, while 25569.0 gives 0
     * and is raised to 100000.
     */
    public static Long delphiTimeToJavaLongTime(double vDate) {
        double refValue = Math.min(vDate, 100000);
        long javaValue = (long) (refValue * 24.0 * 60.0 * 60.0 * 1000.0)
                - 2209161600000L;
        return Math.max(100000, javaValue);
    }

    /**
     * Removes the 0.33333 that javaTimeToDelphiTime adds before scaling back, so the two methods
     * round-trip up to floating error. Example: 25569.33333 gives about 0 ms. Inputs above 1000000
     * days are capped.
     */
    public static Date delphiTimeToJavaDateTime(double vDate) {
        double refValue = Math.min(vDate, 1000000);
        long javaValue = (long) ((refValue - 0.33333) * 24.0 * 60.0 * 60.0 * 1000.0)
                - 2209161600000L;
        return new Date(javaValue);
    }

    /**
     * Result and request codes. Several share a value (STORE_SENTENCE, STORE_WORD and
     * SWITCH_SHOW_TRANSLATION are all 100), so a code only has meaning where it is used.
     * FetchReciteInfo and UpdateReciteInfo return STORE_SENTENCE.
     */
    public final static int STORE_SENTENCE = 100;
    public final static int STORE_WORD = 100;
    public final static int WORD_INFO = 101;
    public final static int AcquaintedSentence = 102;
    public final static int AcquaintedWord = 103;
    public final static int RECITE_INFO_NOT_MATCH = 120;
    public final static int SWITCH_SHOW_TRANSLATION = 100;
    public final static int ShowAllExample = 102;
    static final int THIRD_ROUND_VALUE = -30000;

    /**
     * Reads by column position, so the book table's first six columns must be, in order: ID, name,
     * type, sequence, store version and hash code.
     */
    private LinsenaBook GetBook(Cursor cr) {
        LinsenaBook currBook = new LinsenaBook(helper);
        currBook.setID(cr.getInt(0));
        currBook.setBookName(cr.getString(1));
        currBook.setBookType(cr.getInt(2));
        currBook.setSequence(cr.getInt(3));
        currBook.setStoreVer(cr.getInt(4));
        currBook.setHashCode(cr.getString(5));
        return currBook;
    }

    /**
     * Writes a book row whose BookID is always 1. It copies the active book's recite settings and
     * hash code, and UpdateReciteInfo compares that hash code when the file is imported again.
     */
    public void AppendReciteBook(LinsenaBook aNetBook) {
        ContentValues values = new ContentValues();
        values.put("BookID", 1);
        values.put("BookName", aNetBook.getBookName());
        values.put("BookType", aNetBook.getBookType());
        values.put("ReciteType", aNetBook.getReciteType());
        values.put("FirstValue", aNetBook.getFirstValue());
        values.put("SecondValue", aNetBook.getSecondValue());
        values.put("Speed", aNetBook.getSpeed());
        values.put("GetWordType", aNetBook.getGetWordType());
        values.put("MinRoundNum", aNetBook.getMinRoundNum());
        values.put("MaxRoundNum", aNetBook.getMaxRoundNum());
        values.put("MinAbility", aNetBook.getMinAbility());
        values.put("MaxAbility", aNetBook.getMaxAbility());
        values.put("PronounceType", aNetBook.getPronounceType());
        values.put("AcquaintedValue", aNetBook.getAcquaintedValue());
        values.put("OrderType", aNetBook.getOrderType());
        values.put("Hashcode", aNetBook.getHashCode());
        helper.Insert(SqlHelper.BOOK_TABLE, values);
    }

    /**
     * Inserts through the caller's db, so every row joins that caller's transaction. ReciteRound
     * receives the accuracy and WordTrans receives the hash code, the same mapping
     * QueryReciteInfoWord and UpdateWordReciteInfo use.
     */
    public void AppendReciteWord(SQLiteDatabase db, ReciteInfoWord aWord) {
        ContentValues values = new ContentValues();
        values.put("WordID", aWord.getID());
        values.put("ReciteAbility", aWord.getAbility());
        values.put("ReciteTime", aWord.getReciteTime());
        values.put("ReciteCount", aWord.getReciteCount());
        values.put("ReciteRound", aWord.getAccuracy());
        values.put("Hardness", aWord.getHardness());
        values.put("WordTrans", aWord.getHashCode());
        helper.InsertReciteInfo(db, SqlHelper.WORD_TABLE, values);
    }

    /**
     * Exports progress. It opens xFileName as a StoreFile, which also queries that file's book
     * table, and adds the active book's row. It then reads this file's recite rows for the active
     * book and inserts them into xFileName. The return value is always STORE_SENTENCE.
     */
    public int FetchReciteInfo(String xFileName) {
        ArrayList<ReciteInfoWord> xWordlist = new ArrayList<ReciteInfoWord>();
        StoreFile aNetFile = new StoreFile(xFileName);
        aNetFile.AppendReciteBook(GetActiveBook());
        xWordlist = QueryReciteInfoWord("StoreID = "
                + String.valueOf((GetActiveBook().getID())), null, null);
        SQLiteDatabase db;
        db = SQLiteDatabase.openOrCreateDatabase(xFileName, null);
        // One transaction around all inserts commits the rows together instead of once per row.
        db.beginTransaction();
        for (int xIndex = 0; xIndex < xWordlist.size(); xIndex++) {
            aNetFile.AppendReciteWord(db, xWordlist.get(xIndex));
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return STORE_SENTENCE;
    }

    /**
     * Reads columns by position, following tableColumns. Narrowing casts wrap values out of range:
     * a ReciteRound of 200 becomes the byte -56, and counts above 32767 wrap as shorts.
     */
    public ArrayList<ReciteInfoWord> QueryReciteInfoWord(String queryString,
                                                         String[] args, String sortOrder) {
        ArrayList<ReciteInfoWord> llist = new ArrayList<ReciteInfoWord>();
        String tableColumns[] = new String[]{"WordID", "ReciteAbility",
                "ReciteTime", "ReciteCount", "ReciteRound", "Hardness",
                "WordTrans"};
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, tableColumns,
                queryString, args, null, null, sortOrder);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    ReciteInfoWord currWord = new ReciteInfoWord();
                    currWord.setID(cr.getInt(0));
                    currWord.setAbility((short) cr.getInt(1));
                    currWord.setReciteTime(cr.getDouble(2));
                    currWord.setReciteCount((short) cr.getInt(3));
                    currWord.setAccuracy((byte) cr.getInt(4));
                    currWord.setHardness((byte) cr.getInt(5));
                    currWord.setHashCode(cr.getString(6));
                    llist.add(currWord);
                } while (cr.moveToNext());
            }
            cr.close();
        }
        return llist;
    }

    public int UpdateReciteInfo(StoreFile NetFile, int BookID,
                                String aFileName) {
        // 返回值表示：0：已更新 STORE_SENTENCE：无记录 RECITE_INFO_NOT_MATCH：书目不匹配
        int xResult = STORE_SENTENCE;
        String xFilter[] = new String[1];
        xFilter[0] = "1";
        ArrayList<ReciteInfoWord> xWordlist = new ArrayList<ReciteInfoWord>();
        Cursor cr;
        cr = NetFile.QueryNetBook(null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                // Column 21 of the first book row in NetFile holds the hash code written by
                // AppendReciteBook. Progress is imported only when it equals the active book's
                // hash code, otherwise RECITE_INFO_NOT_MATCH is returned and nothing is written.
                if (this.GetActiveBook().getHashCode().equals(cr.getString(21))) {
                    // Copies the settings onto the in-memory active book only.
                    // UpdateBookReciteInfo writes nothing to the database.
                    this.UpdateBookReciteInfo(cr, this.GetActiveBook());
                    xWordlist = NetFile.QueryReciteInfoWord(null, null, null);
                    SQLiteDatabase xDb = null;
                    xDb = SQLiteDatabase
                            .openOrCreateDatabase(aFileName, null);
                    xDb.beginTransaction();
                    for (int xIndex = 0; xIndex < xWordlist.size(); xIndex++) {
                        // Each record updates the row whose StoreID equals BookID and whose
                        // WordID equals the record's ID. All updates share one transaction on
                        // aFileName.
                        this.UpdateWordReciteInfo(xDb, BookID,
                                xWordlist.get(xIndex));
                    }
                    xDb.setTransactionSuccessful();
                    xDb.endTransaction();
                    xDb.close();
                    xResult = 0;
                } else {
                    xResult = RECITE_INFO_NOT_MATCH;
                }
            }
            cr.close();
        }
        return xResult;
    }

    /**
     * Writes the lrc blob of the row with this ID to sFileName, replacing any existing file.
     * Nothing is written when no row matches. Exceptions are printed and can leave a partly
     * written file.
     */
    public void CreateLrcFile(int xID, String sFileName) {
        String columns[] = new String[]{"lrc"};
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, columns, "ID = "
                + xID, null, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                try {
                    ByteArrayInputStream is = new ByteArrayInputStream(
                            cr.getBlob(0));
                    FileOutputStream fos = new FileOutputStream(sFileName);
                    byte[] bBuffer = new byte[8192];
                    int xCount = 0;
                    while ((xCount = is.read(bBuffer)) > 0) {
                        fos.write(bBuffer, 0, xCount);
                    }
                    fos.close();
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            cr.close();
        }
    }

    /**
     * The old file is deleted first, so an empty or null blob leaves no file rather than stale
     * content from an earlier word.
     */
    private void ExportOneBlobField(Cursor cr, String sFileName, int xBlobIndex) {
        File sFile = new File(sFileName);
        if (sFile.exists()) {
            sFile.delete();
        }
        if ((cr.getBlob(xBlobIndex) != null)
                && (cr.getBlob(xBlobIndex).length > 0)) {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(
                        cr.getBlob(xBlobIndex));
                FileOutputStream fos = new FileOutputStream(sFileName);
                byte[] bBuffer = new byte[8192];
                int xCount = 0;
                while ((xCount = is.read(bBuffer)) > 0) {
                    fos.write(bBuffer, 0, xCount);
                }
                fos.close();
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The column order MP3, LRC, Note fixes the blob indexes 0, 1 and 2. An empty file name skips
     * that field, but every name must be non-null because isEmpty is called on each.
     */
    public void ExportBlobField(Word xWord, String sMP3FileName,
                                String sLRCFileName, String sTransFileName) {
        String columns[] = new String[]{"MP3", "LRC",
                "Note"};
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, columns, "ID = "
                + xWord.getID(), null, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                if (!sMP3FileName.isEmpty()) {
                    this.ExportOneBlobField(cr, sMP3FileName, 0);
                }
                if (!sLRCFileName.isEmpty()) {
                    this.ExportOneBlobField(cr, sLRCFileName, 1);
                }
                if (!sTransFileName.isEmpty()) {
                    this.ExportOneBlobField(cr, sTransFileName, 2);
                }
            }
            cr.close();
        }
    }

    /**
     * Writes the mp3 blob to a fixed zip path in the user directory, then unzips it to a path
     * ending in "linsena.wav". Each call overwrites the output of the previous one.
     */
    public void ExportWordSoundFile(Word xWord) {
        String columns[] = new String[]{"mp3", "lrc"};
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, columns, "ID = "
                + xWord.getID(), null, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                // Closes the cursor here because the early return skips the later close and the
                // unzip.
                if ((cr.getBlob(0) == null) || (cr.getBlob(0).length <= 0)) {
                    cr.close();
                    return;
                }
                try {
                    ByteArrayInputStream is = new ByteArrayInputStream(
                            cr.getBlob(0));
                    FileOutputStream fos = new FileOutputStream(
                            LinsenaUtil.getUserDir() + "linsena" + ".zip");
                    byte[] bBuffer = new byte[8192];
                    int xCount = 0;
                    while ((xCount = is.read(bBuffer)) > 0) {
                        fos.write(bBuffer, 0, xCount);
                    }
                    fos.close();
                    is.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            cr.close();
            ZipUtil.unzip(LinsenaUtil.getUserDir() + "linsena"
                    + ".zip", LinsenaUtil.getUserDir()
                    + "linsena" + ".wav");
        }
    }

    /**
     * Adds a label only for the column the active book sorts by. An even order type shows the
     * ascending label and an odd one the descending label, the same parity InitialMaterial uses.
     * Example: OrderIndex 2 with MaterialOrderIndex 2 and type 3 gives "(降序)".
     */
    public String GetOrderTypeString(int OrderIndex) {
        String xResult = "";
        if (OrderIndex == this.GetActiveBook().getMaterialOrderIndex()) {
            xResult = (this.GetActiveBook().getMaterialOrderType() % 2 == 0) ? "(升序)"
                    : "(降序)";
        }
        return xResult;
    }

    /**
     * Selects the rows of the active book whose WordID equals xQuestionID, ordered by ID. The
     * result also replaces Totallist, so a later nextWord or options call works on these rows.
     */
    public ArrayList<Word> fetchSubQuestion(int xQuestionID) {
        String Filter = "(StoreID = ?) and (WordID = ?)";
        String args[] = new String[]{Integer.toString(this.GetActiveBook()
                .getID()), Integer.toString(xQuestionID)};
        Totallist = QueryWord(Filter, args, "ID"
                + " asc");
        return Totallist;
    }

    /**
     * The four hardness placeholders get the code of each checked level. An unchecked level gets
     * -1, which drops rows of that level. Example: with only Easy and Hard checked, the args are
     * [bookID, -1, 1, -1, 3], which gives Hardness in (-1, 1, -1, 3).
     */
    public ArrayList<Word> InitialMaterial(int BookType) {
        String xWhere = "(StoreID = ?) and (Hardness in (?, ?, ?, ?))";
        // Only the listening path adds the round, accuracy and time ranges. Those bounds are put
        // into the SQL text directly, while StoreID and hardness are bound.
        if (BookType == BOOKTYPE_LISTENING) {
            double xBeg = this.GetActiveBook().getStartTime();
            double xEnd = this.GetActiveBook().getEndTime();
            xWhere += (" and ( " + this.GetActiveBook().getMinRoundNum()
                    + " <= ReciteCount )");
            xWhere += ("and ( ReciteCount <= "
                    + this.GetActiveBook().getMaxRoundNum() + ")");
            xWhere += ("and ( " + this.GetActiveBook().getMinAbility()
                    + " <= Accuracy )");
            xWhere += ("and ( Accuracy <= "
                    + this.GetActiveBook().getMaxAbility() + ")");
            xWhere += ("and ( " + xBeg + " <= ReciteTime )");
            xWhere += ("and ( ReciteTime <= " + xEnd + ")");
            // This test is nested inside the listening branch. ItemType = 2 is therefore added
            // only when BookType is BOOKTYPE_LISTENING and the active book is an EXERCISE2 book.
            if (this.GetActiveBook().getBookType() == BOOKTYPE_EXERCISE2) {
                xWhere += ("and (ItemType = 2)");
            }
        }
        // 升序或降序
        String xOrder;
        // Parity chooses the direction: 0 or 2 sort ascending, 1 or 3 sort descending.
        if (this.GetActiveBook().getMaterialOrderType() % 2 == 0) {
            xOrder = " asc";
        } else {
            xOrder = " desc";
        }
        String filterstring[] = new String[5];
        filterstring[0] = Integer.toString(this.GetActiveBook().getID());
        filterstring[1] = "-1";
        filterstring[2] = "-1";
        filterstring[3] = "-1";
        filterstring[4] = "-1";
        if (this.GetActiveBook().getHardnessUnknown() >= 1) {
            filterstring[1] = "0";
        }
        if (this.GetActiveBook().getHardnessEasy() >= 1) {
            filterstring[2] = "1";
        }
        if (this.GetActiveBook().getHardnessMiddle() >= 1) {
            filterstring[3] = "2";
        }
        if (this.GetActiveBook().getHardnessHard() >= 1) {
            filterstring[4] = "3";
        }
        // Sort column by index: 0 ID, 1 Hardness, 2 ReciteCount, 3 Accuracy, 4 ReciteTime. Any
        // other index falls back to ID.
        switch (this.GetActiveBook().getMaterialOrderIndex()) {
            case 0:
                Totallist = QueryWord(xWhere, filterstring, "ID"
                        + xOrder);
                break;
            case 1:
                Totallist = QueryWord(xWhere, filterstring, "Hardness"
                        + xOrder);
                break;
            case 2:
                Totallist = QueryWord(xWhere, filterstring, "ReciteCount"
                        + xOrder);
                break;
            case 3:
                Totallist = QueryWord(xWhere, filterstring, "Accuracy"
                        + xOrder);
                break;
            case 4:
                Totallist = QueryWord(xWhere, filterstring, "ReciteTime"
                        + xOrder);
                break;
            default:
                Totallist = QueryWord(xWhere, filterstring, "ID"
                        + xOrder);
        }
        return Totallist;
    }

    /**
     * Loads every row of the active book in ID order as a full FullWord, with no hardness or range
     * filter.
     */
    public ArrayList<FullWord> InitialListeningMaterial() {
        String xWhere = "(StoreID = ?)";
        String filterstring[] = new String[1];
        filterstring[0] = Integer.toString((this.GetActiveBook().getID()));
        return QueryListeningWord(xWhere, filterstring, "ID");
    }

    /**
     * Merges stored progress into the given entries by hash code, then filters them. An empty
     * list, or one whose first entry has data type 3, is returned unchanged and unfiltered. The
     * entries are changed in place, and the returned list holds the same objects.
     */
    public List<LinsenaDataInfo> FilteListeningMaterial(List<LinsenaDataInfo> fulllist, boolean includeTimes) {
        ArrayList<LinsenaDataInfo> tList = new ArrayList<LinsenaDataInfo>();
        if ((fulllist.size() == 0) || (fulllist.get(0).getDataType() == 3)) {
            return fulllist;
        }
        String xWhere = "(StoreID = " + this.GetActiveBook().getID() + ") and ";
        String hashstring = "";
        for (int xIndex = 0; xIndex < fulllist.size(); xIndex++) {
            // Example: hashes a and b give "(Hashcode = 'a') or (Hashcode = 'b')" after the
            // leading " or " is cut off. Single quotes inside a hash are doubled so they stay
            // inside the SQL literal.
            hashstring += (" or (Hashcode = '" + String.valueOf(fulllist.get(xIndex)
                    .getHashcode()).replace("'", "''") + "')");
        }
        // 去掉前面的" or "
        xWhere += ("(" + hashstring.substring(4) + ")");
        Log.i("music", xWhere);
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, new String[]{
                "ReciteTime", "ReciteCount", "Hardness",
                "Hashcode"}, xWhere, null, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                Log.i("music", "exist " + cr.getString(3));
                do {
                    // 跟新列表，否则无法显示更改
                    String xHashcode = cr.getString(3);
                    for (int xIndex = 0; xIndex < fulllist.size(); xIndex++) {
                        Log.i("music", "src "
                                + fulllist.get(xIndex).getHashcode());
                        if (xHashcode.equals(fulllist.get(xIndex).getHashcode())) {
                            fulllist.get(xIndex).setHardness((byte) cr.getInt(2));
                            fulllist.get(xIndex).setLastModified((long) cr.getDouble(0));
                            fulllist.get(xIndex).setIndex(cr.getInt(1));
                            break;
                        }
                    }
                } while (cr.moveToNext());
            }
            cr.close();
        }
        // The codes match the filter dialog: -1 for not yet listened, then 0 to 3 for unknown,
        // easy, middle and hard.
        ArrayList<String> hardnessfilters = new ArrayList<String>();
        if (this.GetActiveBook().getHardnessUnListening() >= 1) {
            hardnessfilters.add("-1");
        }
        if (this.GetActiveBook().getHardnessUnknown() >= 1) {
            hardnessfilters.add("0");
        }
        if (this.GetActiveBook().getHardnessEasy() >= 1) {
            hardnessfilters.add("1");
        }
        if (this.GetActiveBook().getHardnessMiddle() >= 1) {
            hardnessfilters.add("2");
        }
        if (this.GetActiveBook().getHardnessHard() >= 1) {
            hardnessfilters.add("3");
        }
        for (int xIndex = 0; xIndex < fulllist.size(); xIndex++) {
            // With includeTimes true, every entry is kept after the merge and the hardness filter
            // is ignored.
            if (includeTimes) {
                tList.add(fulllist.get(xIndex));
            } else {
                if (hardnessfilters.indexOf(fulllist.get(xIndex)
                        .getHardnessValue()) >= 0) {
                    tList.add(fulllist.get(xIndex));
                }
            }
        }
        return tList;
    }

    /**
     * The new ID is one more than the largest ID above 30000, or 30001 when there is none, so
     * these rows never take IDs at or below 30000. Example: a highest ID of 30007 gives 30008.
     * Every such row gets WordID 1.
     */
    public void AppendSentenceToReadingWordDB(int aBookID, String aSentence,
                                              String xTranslation, String xKeyIndex) {
        String xID = "ID";
        String Columns[] = new String[]{xID};
        String Where = "ID > 30000";
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, Columns,
                Where, null, null, null, xID);
        int xNextID = 30001;
        if (cr != null) {
            if (cr.moveToLast()) {
                xNextID = cr.getInt(0) + 1;
            }
            cr.close();
        }
        ContentValues values = new ContentValues();
        values.put("ID", xNextID);
        values.put("WordID", 1);
        values.put("StoreID", aBookID);
        values.put("WordName", aSentence);
        values.put("WordTrans", xTranslation);
        values.put("WordExplain", xKeyIndex);
        helper.Insert(SqlHelper.WORD_TABLE, values);
        Log.i("Sound", "3");
    }

    /**
     * Returns without inserting when the book already has a row with this WordID, so adding the
     * same word twice leaves one row. New rows get ItemType 1, which GetNoteNoSoundWordList
     * selects and UpdateSoundFileToWordRecord changes to 0.
     */
    public void AppendWordToReadingWordDB(int aBookID, FullWord xWord) {
        // 为了保持一致性，ID必须具有唯一性，此段记录追加在材料后面。
        String Columns[] = new String[]{"ID"};
        String Where = "StoreID = " + String.valueOf(aBookID) + " and WordID = "
                + String.valueOf(xWord.getWordID());
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, Columns,
                Where, null, null, null, null);
        if (cr != null) {
            if (cr.getCount() > 0) {
                cr.close();
                return;
            }
            cr.close();
        }
        Columns = new String[]{"ID"};
        Where = "ID > 30000";
        cr = helper.Query(SqlHelper.WORD_TABLE, Columns, Where,
                null, null, null, "ID");
        int xNextID = 30001;
        if (cr != null) {
            if (cr.moveToLast()) {
                xNextID = cr.getInt(0) + 1;
            }
            cr.close();
        }
        // The query only returns IDs above 30000, so this keeps the 30001 floor for the value that
        // is inserted.
        if (xNextID <= 30000) {
            xNextID = 30001;
        }
        ContentValues values = new ContentValues();
        values.put("ID", xNextID);
        values.put("StoreID", aBookID);
        values.put("WordID", xWord.getWordID());
        values.put("ItemType", 1);
        // The name is passed through FullWord.EncryptString with the same key that GetLinsenWord
        // and RetrieveChoice use.
        values.put("WordName",
                FullWord.EncryptString(xWord.getWordName(), "OneDream"));
        helper.Insert(SqlHelper.WORD_TABLE, values);
        Log.i("Sound", "3");
    }

    /**
     * Updates or inserts by the pair (StoreID, Hashcode). An existing row gets only its count,
     * hardness, time and hash replaced. A new row also gets the next ID above 30000, the StoreID
     * and WordID 1.
     */
    public void AppendMusicInfoToNoteBook(int aBookID, LinsenaDataInfo aInfo) {
        // 为了保持一致性，ID必须具有唯一性，此段记录追加在材料后面。
        String Columns[] = new String[]{"ID"};
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, Columns,
                "ID > 30000", null, null, null, "ID");
        int xNextID = 30001;
        if (cr != null) {
            if (cr.moveToLast()) {
                xNextID = cr.getInt(0) + 1;
            } else {
                xNextID = 30001;
            }
            cr.close();
        }
        String xHashcode = aInfo.getHashcode();
        String xHashArgs[] = new String[]{String.valueOf(xHashcode)};
        Cursor cr1 = helper.Query(SqlHelper.WORD_TABLE, Columns,
                "StoreID = " + String.valueOf(aBookID) + " and Hashcode = ?",
                xHashArgs, null, null, null);
        ContentValues values = new ContentValues();
        values.put("ReciteCount", aInfo.getStudyCount());
        // Hardness is stored at 0 or above, so the not-listened value -1 is stored as 0. Example:
        // -1 becomes 0, and 2 stays 2.
        values.put("Hardness", Math.max(aInfo.getHardness(), 0));
        values.put("ReciteTime", aInfo.getLastModified());
        values.put("HashCode", xHashcode);
        if ((cr1 == null) || (cr1.getCount() == 0)) {
            values.put("ID", xNextID);
            values.put("StoreID", aBookID);
            values.put("WordID", 1);
            helper.Insert(SqlHelper.WORD_TABLE, values);
            Log.i("music", "linsh" + xNextID);
            Log.i("music", "linsh" + xHashcode);
        } else {
            helper.Update(SqlHelper.WORD_TABLE, values,
                    "StoreID = " + String.valueOf(aBookID) + " and Hashcode = ?",
                    xHashArgs);
        }
        if (cr1 != null) {
            cr1.close();
        }
        Log.i("music", "linsh" + xHashcode);
    }

    /**
     * Returns null for a missing file instead of throwing. Throws IOException when the file is
     * longer than an int can index or when fewer bytes arrive than its length.
     */
    public static byte[] getBytesFromFile(String sFileName) throws IOException {
        File file = new File(sFileName);
        if (!file.exists()) {
            return null;
        }
        InputStream is = new FileInputStream(file);
        long length = file.length();
        // You cannot create an array using a long type.
        // It needs to be an int type.
        // Before converting to an int type, check
        // to ensure that file is not larger than Integer.MAX_VALUE.
        if (length > Integer.MAX_VALUE) {
            is.close();
            throw new IOException("File is to large " + file.getName());
        }
        byte[] bytes = new byte[(int) length];
        int offset = 0;
        int numRead = 0;
        try {
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } finally {
            is.close();
        }
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "
                    + file.getName());
        }
        return bytes;
    }

    /**
     * A missing file or a read error leaves the row unchanged. On success the bytes go into the
     * mp3 column and ItemType becomes 0, which takes the word out of GetNoteNoSoundWordList.
     */
    public void UpdateSoundFileToWordRecord(FullWord xObjectWord,
                                            String xFileName) {
        byte[] vData = null;
        try {
            vData = getBytesFromFile(xFileName);
        } catch (IOException e) {
            System.out.println("IOException");
        }
        if (vData != null) {
            ContentValues values = new ContentValues();
            values.put("mp3", vData);
            values.put("ItemType", 0);
            helper.Update(SqlHelper.WORD_TABLE, values, " ID = "
                    + xObjectWord.getID(), null);
        }
    }

    /**
     * Looks for the book with ID 21; when several match, the last one wins. It returns that book's
     * ItemType 1 rows, or an empty list when no such book is loaded.
     */
    public ArrayList<Word> GetNoteNoSoundWordList() {
        LinsenaBook currBook = null;
        for (int xIndex = 0; xIndex < Booklist.size(); xIndex++) {
            if (Booklist.get(xIndex).getID() == 21) {
                currBook = Booklist.get(xIndex);
            }
        }
        ArrayList<Word> xResult = new ArrayList<Word>();
        if (currBook != null) {
            String filterstring[] = new String[2];
            filterstring[0] = Integer.toString(currBook.getID());
            filterstring[1] = Integer.toString(1);
            Log.i("nnnnn1",
                    String.valueOf((this.GetActiveBook().getSpeed())));
            xResult = QueryWord(
                    "(StoreID = ?) and (ItemType = ?)", filterstring,
                    null);
        }
        return xResult;
    }

    /**
     * Fills Totallist for a review session and resets the pool. The book's GetWordType selects the
     * filter: 0 uses the due-for-review test in xFilter, and any other value uses the count and
     * ability ranges in xFilter1.
     */
    public void Initial() {
        // 1、取需要复习和学习的材料，从材料中使用可以考试条件的部分
        String xFilter = "(StoreID = ?) and ((? - ReciteTime) >= (? * 0.04167 * ReciteAbility)) and (ReciteAbility < ?)";
        String xFilter1 = "(StoreID = ?) and ((? <= ReciteCount) and (ReciteCount <= ?) and (? <= ReciteAbility) and (ReciteAbility <= ?))";
        String filterstring[] = new String[4];
        filterstring[0] = Integer.toString((this.GetActiveBook().getID()));
        filterstring[1] = Double.toString(javaTimeToDelphiTime(new Date()));
        filterstring[2] = Integer
                .toString(Math.max(1, this.GetActiveBook().getSpeed()));
        filterstring[3] = Integer
                .toString(Math.max(30, this.GetActiveBook().getFilterValue()));
        String args[] = new String[5];
        args[0] = Integer.toString(this.GetActiveBook().getID());
        args[1] = this.GetActiveBook().getMinRoundNum() + "";
        args[2] = this.GetActiveBook().getMaxRoundNum() + "";
        args[3] = this.GetActiveBook().getMinAbility() + "";
        args[4] = this.GetActiveBook().getMaxAbility() + "";
        String xOrder = null;
        // Order type 0 sorts by ID ascending, 1 by ID descending and 2 by RandomNumber. Any other
        // value leaves the order null, so SQLite picks the order.
        if (this.GetActiveBook().getOrderType() == 0) {
            xOrder = "ID asc";
        }
        if (this.GetActiveBook().getOrderType() == 1) {
            xOrder = "ID desc";
        }
        if (this.GetActiveBook().getOrderType() == 2) {
            xOrder = "RandomNumber asc";
        }
        Log.i("nnnnn1",
                String.valueOf((this.GetActiveBook().getSpeed())));
        if (this.GetActiveBook().getGetWordType() == 0) {
            Totallist = QueryWord(xFilter, filterstring, xOrder);
        } else {
            Totallist = QueryWord(xFilter1, args, xOrder);
        }
        Log.i("nnnnn2", String.valueOf(Totallist.size()));
        list = new ArrayList<Word>();
        PageIndex = 0;
        // This is ceiling division. Example: 23 words with a group count of 10 give (23 + 9) / 10
        // = 3 pages. A group count of 0 would make this division throw.
        TotalPage = (Totallist.size()
                + this.GetActiveBook().getGroupWordCount() - 1)
                / this.GetActiveBook().getGroupWordCount();
        Log.i("nnnnn3", String.valueOf(TotalPage));
    }

    /**
     * Nothing happens until an option has been chosen (select index above 0). Accuracy is kept as
     * a running average percentage: each answer adds 100 when correct and 0 when wrong. The second
     * word, when given, receives the same score as the first.
     */
    public void DoOneExercise(FullWord xObjectWord, FullWord xObjectWord1) {
        // 得到相应的值
        if (xObjectWord.getSelectIndex() > 0) {
            double xSrcValue = 0;
            double xSrcValue1 = 0;
            if (xObjectWord.getSelectIndex() == xObjectWord.getKeyIndex()) {
                xSrcValue = 100;
                xSrcValue1 = 100;
            }
            // Example: count 3 at accuracy 50 gives a total of 150. A correct answer makes the
            // count 4 and the accuracy round((100 + 150) / 4) = round(62.5) = 63.
            double xTotal = (double) xObjectWord.getReciteCount()
                    * xObjectWord.getAccuracy();
            xObjectWord.setReciteCount((short) (xObjectWord.getReciteCount() + 1));
            xObjectWord
                    .setAccuracy((byte) (Math.round((xSrcValue + xTotal)
                            / Math.max(1, xObjectWord.getReciteCount()))));
            // 把累计结果放回去
            ContentValues values = new ContentValues();
            values.put("Accuracy", xObjectWord.getAccuracy());
            values.put("ReciteCount", xObjectWord.getReciteCount());
            values.put("ReciteTime",
                    javaTimeToDelphiTime(new Date()));
            helper.Update(SqlHelper.WORD_TABLE, values, " ID = "
                    + xObjectWord.getID(), null);
            // 更新干扰项
            if (xObjectWord1 != null) {
                double xTotal1 = (double) xObjectWord1.getReciteCount()
                        * xObjectWord1.getAccuracy();
                xObjectWord1.setReciteCount((short) (xObjectWord1.getReciteCount() + 1));
                xObjectWord1.setAccuracy((byte) (Math.round((xSrcValue1 + xTotal1)
                        / Math.max(1, xObjectWord1.getReciteCount()))));
                // 把累计结果放回去
                ContentValues values1 = new ContentValues();
                values1.put("Accuracy", xObjectWord1.getAccuracy());
                values1.put("ReciteCount", xObjectWord1.getReciteCount());
                values1.put("ReciteTime",
                        javaTimeToDelphiTime(new Date()));
                helper.Update(SqlHelper.WORD_TABLE, values1, " ID = "
                        + xObjectWord1.getID(), null);
            }
        }
    }

    /**
     * Raises ability by the book's acquainted value, adds one to the count, resets the round to 0
     * and stamps the current time. Removing the word from the pool keeps nextWord from drawing it
     * again this session.
     */
    public void AcquaintedOneWord(FullWord xObjectWord) {
        int xLevelValue = xObjectWord.getAbility()
                + this.GetActiveBook().getAcquaintedValue();
        int xReciteCount = xObjectWord.getReciteCount() + 1;
        this.UpdateWord(xObjectWord, 0, xLevelValue, xReciteCount,
                javaTimeToDelphiTime(new Date()));
        int xIndex = list.indexOf(xObjectWord);
        if (xIndex >= 0) {
            list.remove(xIndex);
        }
    }

    /**
     * The stored ability is doubled, then reduced by one unit for every speed × 0.04167 days since
     * the last recital, with a floor of 0. A bonus for the round is added, and the result is at
     * least 1. A null word gives 0. Example: ability 10, speed 1 and 0.5 days give 20 − 12.0 = 8;
     * in round 1 with a first value of 5 the result is 13.
     */
    public int CaculateWordAbility(FullWord xWord) {
        int xAbility = 0;
        if (xWord != null) {
            // The round is capped at 3 on the word itself, so a later nextWord increment starts
            // from 3.
            xWord.setReciteRound(Math.min(xWord.getReciteRound(), 3));
            switch (xWord.getReciteRound()) {
                case 1:
                    xAbility = this.GetActiveBook().getFirstValue();
                    break;
                case 2:
                    xAbility = this.GetActiveBook().getSecondValue();
                    break;
                // Rounds 0 and 3 take THIRD_ROUND_VALUE. This drives the
                // sum to the floor of 1 unless the decayed ability exceeds 30000.
                default:
                    xAbility = THIRD_ROUND_VALUE;
                    break;
            }
            int speed = Math.max(1, this.GetActiveBook().getSpeed());
            double xDays = javaTimeToDelphiTime(new Date())
                    - xWord.getReciteTime();
            double NowA = xWord.getAbility() * 2;
            int NowAbility = (int) (NowA - (xDays / (speed * 0.04167)));
            if (NowAbility < 0) {
                NowAbility = 0;
            }
            xAbility += NowAbility;
            if (xAbility <= 0) {
                xAbility = 1;
            }
        }
        return xAbility;
    }

    /**
     * Stores the ability from CaculateWordAbility with round 0 and the count plus one, then drops
     * the word from the pool. A null word is ignored.
     */
    public void ReciteOneWord(FullWord xObjectWord) {
        if (xObjectWord == null) {
            return;
        }
        int xAbility = this.CaculateWordAbility(xObjectWord);
        int xReciteCount = xObjectWord.getReciteCount() + 1;
        this.UpdateWord(xObjectWord, 0, xAbility, xReciteCount,
                javaTimeToDelphiTime(new Date()));
        int xIndex = list.indexOf(xObjectWord);
        if (xIndex >= 0) {
            list.remove(xIndex);
        }
    }

    public FullWord nextWord() {
        // The pool is topped up with the next whole page only when it falls below the book's floor
        // size. Once PageIndex reaches TotalPage, the pool only shrinks.
        if (list.size() < this.GetActiveBook().getPoolFloorWordCount()) {
            if (PageIndex < TotalPage) {
                int beg = PageIndex
                        * this.GetActiveBook().getGroupWordCount();
                int end = Math.min((PageIndex + 1)
                        * this.GetActiveBook().getGroupWordCount(),
                        Totallist.size());
                for (int xIndex = beg; xIndex < end; xIndex++) {
                    list.add(this.FetchWord(Totallist.get(xIndex)));
                }
                PageIndex++;
            }
        }
        int Count = list.size();
        FullWord xWord = null;
        int xLag = 0;
        if (Count > 0) {
            AppearNumber++;
            // The lag cannot exceed size − 1, so a pool of one word accepts that word even if it
            // just appeared.
            xLag = Math.min(
                    this.GetActiveBook().getWordInterval(),
                    list.size()
                            - 1);
            // 最近出现过的单词不再重复选出
            do {
                // The pool holds FullWord objects, and FetchWord returns such an object itself.
                // The appear stamp set below therefore stays on the pooled word for later draws.
                xWord = this
                        .FetchWord(list.get((int) (Math.random() * list.size())));
                if (this.GetActiveBook().getBookType() == BOOKTYPE_WORD) {
                    // Dictionary details are loaded for every candidate drawn, including the ones
                    // the lag test rejects.
                    this.FecthWordOtherInfo(xWord);
                }
            } while ((xWord.getAppearNumber() != 0)
                    && ((Math.abs(AppearNumber - xWord.getAppearNumber()) <= xLag)));
            xWord.setAppearNumber(AppearNumber);
        }
        if (xWord != null) {
            xWord = this.FetchWord(xWord);
        }
        if (xWord != null) {
            // The round goes up on each appearance, so CaculateWordAbility sees round 1 after the
            // first showing and round 2 after the second.
            xWord.setReciteRound(xWord.getReciteRound() + 1);
        }
        return xWord;
    }

    // 当前仅仅取必备的信息
    public LinsenaBook FetchBook(int xBookID) {
        // With no matching row, the result is a fresh book with ID 0, and config rows for StoreID
        // 0 are then loaded into it.
        Cursor cr = helper.Query(SqlHelper.BOOK_TABLE, null,
                "StoreID = " + xBookID, null, null, null, null);
        LinsenaBook xBack = new LinsenaBook(helper);
        xBack.setID(0);
        if (cr != null) {
            if (cr.moveToFirst()) {
                xBack = this.GetBook(cr);
            }
            cr.close();
        }
        cr = helper.Query(SqlHelper.BOOK_CONFIG, null, "StoreID = "
                + xBack.getID(), null, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    // Config rows are read by position: column 1 holds the int key and column 2
                    // the long value.
                    xBack.AddConfigItem(cr.getInt(1), cr.getLong(2));
                } while (cr.moveToNext());
            }
            cr.close();
        }
        return xBack;
    }

    // 取出光标所在的字符串。
    public static String GetPickWordName(String xString, int xPosition) {
        String xWordName = "";
        // Returns the run of ASCII letters around xPosition, or "" when the position is out of
        // range or not on a letter. In "a good-day", position 3 gives "good".
        if (xPosition < 0 || xPosition >= xString.length()) {
            return xWordName;
        }
        int xBegin;
        if (!IsAlpha(xString.charAt(xPosition))) // 如果选中符号则忽略
        {
            return "";
        }
        int xIndex = xPosition - 1;
        xBegin = xPosition;
        while (xIndex >= 0) {
            if (IsAlpha(xString.charAt(xIndex))) {
                xBegin = xIndex;
                xIndex--;
            } else {
                break;
            }
        }
        Log.i("Sound", String.valueOf(xBegin));
        // 向前搜索的结果是xbegin
        // 向后开始搜索结束单词的位置。
        xIndex = xPosition;
        // xPosition is known to be a letter, so the loop below always sets the end to at least
        // xPosition + 1.
        int xEndPosition = xString.length();
        while (xIndex < xString.length()) {
            if (IsAlpha(xString.charAt(xIndex))) {
                xEndPosition = xIndex + 1;
                xIndex++;
            } else {
                break;
            }
        }
        Log.i("Sound", String.valueOf(xEndPosition));
        xWordName = xString.substring(xBegin, xEndPosition);
        return xWordName;
    }

    // 返回一个词组中能够搜索出的所有词。
    private ArrayList<String> GetMatchWords(String xKey) {
        // The trimmed, lowercased key comes first, followed by candidate stems chosen by suffix.
        // The longer suffixes are tested before their shorter forms (iest before est, ied before
        // ed, ies before es, ily before ly) so that the more specific rule wins. Example:
        // "studied" gives [studied, study] and "making" gives [making, mak, make, ma].
        ArrayList<String> xBack = new ArrayList<String>();
        String yValue = xKey.trim().toLowerCase();
        int xLen = yValue.length();
        xBack.add(yValue);
        if (yValue.endsWith("al")) {
            xBack.add(yValue.substring(0, xLen - 2));
            return xBack;
        }
        if (yValue.endsWith("iest")) {
            xBack.add(yValue.substring(0, xLen - 4) + "y");
            return xBack;
        }
        if (yValue.endsWith("ied")) {
            xBack.add(yValue.substring(0, xLen - 3) + "y");
            return xBack;
        }
        if (yValue.endsWith("ed")) {
            xBack.add(yValue.substring(0, xLen - 1));
            xBack.add(yValue.substring(0, xLen - 2));
            if (xLen >= 3) {
                xBack.add(yValue.substring(0, xLen - 3));
            }
            return xBack;
        }
        if (yValue.endsWith("est")) {
            xBack.add(yValue.substring(0, xLen - 3));
            return xBack;
        }
        if (yValue.endsWith("ing")) {
            xBack.add(yValue.substring(0, xLen - 3));
            xBack.add(yValue.substring(0, xLen - 3) + "e");
            if (xLen >= 4) {
                xBack.add(yValue.substring(0, xLen - 4));
            }
            return xBack;
        }
        if (yValue.endsWith("ily")) {
            xBack.add(yValue.substring(0, xLen - 3));
            return xBack;
        }
        if (yValue.endsWith("ly")) {
            xBack.add(yValue.substring(0, xLen - 2));
            return xBack;
        }
        if (yValue.endsWith("ment")) {
            xBack.add(yValue.substring(0, xLen - 4));
            return xBack;
        }
        if (yValue.endsWith("ness")) {
            xBack.add(yValue.substring(0, xLen - 4));
            return xBack;
        }
        if (yValue.endsWith("ies")) {
            xBack.add(yValue.substring(0, xLen - 3) + "y");
            return xBack;
        }
        // This test has no return, so a word ending in "es" also gets the "s" rule. Example:
        // "boxes" gives [boxes, box, boxe].
        if (yValue.endsWith("es")) {
            xBack.add(yValue.substring(0, xLen - 2));
        }
        if (yValue.endsWith("s")) {
            String xStr = yValue.substring(0, xLen - 1);
            Log.i("Sound", xStr);
            xBack.add(xStr);
        }
        return xBack;
    }

    /**
     * Returns the choice texts for one question in ItemIndex order, each passed through
     * FullWord.DecryptString. No match gives an empty list.
     */
    public ArrayList<String> RetrieveChoice(int xMasterID) {
        ArrayList<String> choices = new ArrayList<String>();
        Cursor cr = helper.Query(SqlHelper.CHOICE_TABLE, new String[]{
                "Content"}, "MasterID = ?", new String[]{String
                .valueOf(xMasterID)}, null, null, "ItemIndex");
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    choices.add(FullWord.DecryptString(cr.getString(0),
                            "OneDream"));
                } while (cr.moveToNext());
            }
            cr.close();
        }
        return choices;
    }

    /**
     * Reads columns 2 to 4 by position. Index numbers the sentences from 1 in the order the rows
     * come back, and no sort order is requested.
     */
    public List<LinsenaSentence> RetrieveWordExample(int xWordID) {
        List<LinsenaSentence> xResult = new ArrayList<LinsenaSentence>();
        String[] columns = null;
        String[] args = new String[1];
        String filterstring1 = "(WordID = ?)";
        args[0] = "" + xWordID;
        Cursor cr = helper.Query(SqlHelper.EXAMPLE_TABLE, columns,
                filterstring1, args, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                int xIndex = 0;
                do {
                    LinsenaSentence xExample = new LinsenaSentence();
                    ++xIndex;
                    xExample.setShowTrans(true);
                    xExample.setSequence(cr.getInt(2));
                    xExample.setIndex(xIndex);
                    xExample.setSentence(cr.getString(3));
                    xExample.setTranslation(cr.getString(4));
                    xResult.add(xExample);
                } while (cr.moveToNext());
            }
            cr.close();
        }
        return xResult;
    }

    // 取得单词的注释内容
    public void FecthWordOtherInfo(FullWord xWord) {
        // Opens the dictionary file as a separate StoreFile without loading books, on every call,
        // and leaves the word unchanged when no entry matches.
        StoreFile tFile = new StoreFile(MainDoor.DICT_PATH, false);
        tFile.RealFecthWordOtherInfo(xWord);
    }

    public void RealFecthWordOtherInfo(FullWord xWord) {
        // Does anything only when this instance is bound to the dictionary file. Calling it on a
        // book file leaves the word untouched.
        if ((xWord != null) && helper.getDB_NAME().equals(MainDoor.DICT_PATH)) {
            String columns[] = null;
            String filterstring2 = "(WordID = ?)";
            String args[] = new String[1];
            args[0] = xWord.getWordID() + "";
            Cursor cr = helper.Query(SqlHelper.DICT_TABLE, columns,
                    filterstring2, args, null, null, null);
            if (cr != null) {
                if (cr.moveToFirst()) {
                    xWord.setWordSymbol(cr.getString(3));
                    xWord.setExplain(cr.getString(5));
                    xWord.setWordTrans(cr.getString(6));
                    xWord.setSynonymy(cr.getString(7));
                    xWord.setAntonym(cr.getString(8));
                    xWord.setAnalopy(cr.getString(9));
                    xWord.setGREAntonym(cr.getString(10));
                    xWord.setSentence(cr.getString(11));
                    xWord.setTranslation(cr.getString(12));
                    xWord.setAids(cr.getString(13));
                }
                cr.close();
            }
        }

    }

    /**
     * Reads a full word-table row by position. Hardness and ReciteCount are set twice, and the
     * later reads from columns 10 and 11 overwrite the values from columns 5 and 3. Column 8 feeds
     * both WordTrans and BookTrans.
     */
    private FullWord GetLinsenMaster(Cursor reader) {
        FullWord xWord = new FullWord(helper);
        xWord.setID(reader.getInt(0));
        xWord.setAbility((short) (reader.getInt(1)));
        xWord.setReciteTime(reader.getDouble(2));
        xWord.setReciteCount((short) (reader.getInt(3)));
        xWord.setAccuracy((byte) (reader.getInt(4)));
        xWord.setHardness((byte) reader.getInt(5));
        xWord.setWordID(reader.getInt(6));
        xWord.setWordName(reader.getString(7));
        xWord.setWordTrans(reader.getString(8));
        xWord.setBookTrans(reader.getString(8));
        xWord.setSentence(reader.getString(9));
        xWord.setHardness((byte) reader.getInt(10));
        xWord.setReciteCount((short) (reader.getInt(11)));
        xWord.setReciteRound((reader.getInt(12)));
        xWord.setQuestionType(reader.getInt(16));
        xWord.setKeyIndex(reader.getInt(17));
        xWord.setHashCode(reader.getString(18));
        return xWord;
    }

    /**
     * Reads a dictionary row by position and skips column 4. The WordID comes from column 1, and
     * the ID is left unset.
     */
    private FullWord GetLinsenWord(Cursor reader) {
        FullWord xWord = new FullWord(helper);
        xWord.setWordID(reader.getInt(1));
        xWord.setWordName(FullWord.EncryptString(reader.getString(2),
                "OneDream"));
        xWord.setWordSymbol(reader.getString(3));
        xWord.setExplain(reader.getString(5));
        xWord.setWordTrans(reader.getString(6));
        xWord.setSynonymy(reader.getString(7));
        xWord.setAntonym(reader.getString(8));
        xWord.setAnalopy(reader.getString(9));
        xWord.setGREAntonym(reader.getString(10));
        xWord.setSentence(reader.getString(11));
        xWord.setTranslation(reader.getString(12));
        xWord.setAids(reader.getString(13));
        return xWord;
    }

    /**
     * Returns the first dictionary row for the WordID, or null when there is none.
     */
    public FullWord RetrieveWordInfo(int xWordID) {
        String args[] = new String[1];
        args[0] = xWordID + "";
        Cursor c1 = helper.Query(SqlHelper.DICT_TABLE, null,
                "(WordID = ?)", args, null, null, null);
        FullWord xWord = null;
        if (c1 != null) {
            if (c1.moveToFirst()) {
                xWord = this.GetLinsenWord(c1);
            }
            c1.close();
        }
        return xWord;
    }

    /**
     * Matches only the exact lowercased key, with no stem forms. A null or empty key, or no match,
     * gives null.
     */
    public FullWord RetrieveOneExplantion(String xKey) {
        FullWord xWord = null;
        if ((xKey != null) && (xKey.equals("") == false)) {
            String columns[] = null;
            String filterstring2 = "(WordName in (?))";
            String args[] = new String[1];
            args[0] = xKey.toLowerCase();
            Cursor c1 = helper.Query(SqlHelper.DICT_TABLE, columns,
                    filterstring2, args, null, null, null);
            if (c1 != null) {
                if (c1.moveToFirst()) {
                    xWord = this.GetLinsenWord(c1);
                }
                c1.close();
            }
        }
        return xWord;
    }

    /**
     * Looks up the key and its stems from GetMatchWords. An entry whose name equals the lowercased
     * key is moved to the front, and the other matches keep query order.
     */
    public ArrayList<FullWord> RetrieveExplantion(String Key) {
        ArrayList<FullWord> tList = new ArrayList<FullWord>();
        if ((Key != null) && (Key.equals("") == false)) {
            String xKey = Key.toLowerCase();
            ArrayList<String> xList = GetMatchWords(xKey);
            if (xList.size() > 0) {
                String args[] = new String[xList.size()];
                for (int xI = 0; xI < xList.size(); xI++) {
                    args[xI] = xList.get(xI);
                }
                Cursor c1;
                // The number of placeholders must equal args.length, so each list size gets its
                // own IN clause.
                switch (xList.size()) {
                    case 1:
                        c1 = helper.Query(SqlHelper.DICT_TABLE, null,
                                "(WordName in (?))", args, null, null, null);
                        break;
                    case 2:
                        c1 = helper.Query(SqlHelper.DICT_TABLE, null,
                                "(WordName in (?, ?))", args, null, null, null);
                        break;
                    case 3:
                        c1 = helper.Query(SqlHelper.DICT_TABLE, null,
                                "(WordName in (?, ?, ?))", args, null, null,
                                null);
                        break;
                    case 4:
                        c1 = helper.Query(SqlHelper.DICT_TABLE, null,
                                "(WordName in (?, ?, ?, ?))", args, null, null,
                                null);
                        break;
                    default:
                        c1 = helper.Query(SqlHelper.DICT_TABLE, null,
                                "(WordName in (?, ?, ?, ?, ?))", args, null,
                                null, null);
                        break;
                }
                if (c1 != null) {
                    if (c1.moveToFirst()) {
                        do {
                            FullWord xWord1 = this.GetLinsenWord(c1);
                            if (xWord1.getWordName().equals(xKey)) {
                                tList.add(0, xWord1);
                            } else {
                                tList.add(xWord1);
                            }
                        } while (c1.moveToNext());
                    }
                    c1.close();
                }
            }
        }
        return tList;
    }

    /**
     * Clears the book's config before re-adding the stored rows, so reloading does not pile
     * duplicate entries onto the book.
     */
    public void LoadStoreConfig(LinsenaBook xBook) {
        xBook.ClearConfigValue();
        Cursor cr = helper.Query(SqlHelper.BOOK_CONFIG, null, "StoreID = "
                + xBook.getID(), null, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    xBook.AddConfigItem(cr.getInt(1), cr.getLong(2));
                } while (cr.moveToNext());
            }
            cr.close();
        }
    }

    /**
     * Returns the raw cursor over every book column. The caller must close it, and
     * UpdateReciteInfo reads its columns by number.
     */
    public Cursor QueryNetBook(String queryString, String[] args) {
        Cursor cr = helper.Query(SqlHelper.BOOK_TABLE, null,
                queryString, args, null, null, null);
        return cr;
    }

    /**
     * Raises Sequence to the largest active stamp it reads, so after loading, GetActiveBook
     * returns the most recently activated book. Example: stamps 2, 7 and 4 set Sequence to 7.
     * Config is then loaded with one query per book.
     */
    public ArrayList<LinsenaBook> QueryBook(String queryString, String[] args) {
        Cursor cr = helper.Query(SqlHelper.BOOK_TABLE, null, queryString,
                args, null, null, null);
        ArrayList<LinsenaBook> llist = new ArrayList<LinsenaBook>();
        Log.i("Cursor", cr.getCount() + "");
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    LinsenaBook currBook = this.GetBook(cr);
                    if (currBook.getActiveSequence() > Sequence) {
                        Sequence = currBook.getActiveSequence();
                    }
                    llist.add(currBook);

                } while (cr.moveToNext());
            }
            cr.close();
        }
        // 读取个性配置
        for (int xIndex = 0; xIndex < llist.size(); xIndex++) {
            LoadStoreConfig(llist.get(xIndex));
        }
        return llist;
    }

    /**
     * Each entry of TableName is used as a WHERE condition, and five entries are needed. Example:
     * "Hardness = 3" becomes (select count(*) from LinsenaMaster where Hardness = 3). The counts
     * come from the first result row and stay 0 when the word table has no rows.
     */
    public int[] GetTableCounts(String TableName[]) {
        int[] xCounts = new int[5];
        for (int xI = 0; xI < 5; xI++) {
            xCounts[xI] = 0;
        }
        String xColumn[] = new String[5];
        for (int xI = 0; xI < xColumn.length; xI++) {
            xColumn[xI] = "(select count(*) from LinsenaMaster where "
                    + TableName[xI] + ")";
        }
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, xColumn, null,
                null, null, null, null);
        if (cr != null) {
            if (cr.moveToFirst()) {
                for (int xI = 0; xI < xCounts.length; xI++) {
                    xCounts[xI] = cr.getInt(xI);
                }
            }
        }
        cr.close();
        return xCounts;
    }

    /**
     * A FullWord passes through as the same instance. A plain Word is loaded from its row, with
     * the select index and appear stamp reset to 0. Null is returned when no row has that ID.
     */
    public FullWord FetchWord(Word xWord) {
        FullWord yTarget;
        if (xWord instanceof FullWord) {
            yTarget = (FullWord) xWord;
        } else {
            yTarget = null;
            Cursor cr = helper.Query(SqlHelper.WORD_TABLE, null,
                    "ID = " + xWord.getID(), null, null, null, null);
            if (cr != null) {
                if (cr.moveToFirst()) {
                    yTarget = this.GetLinsenMaster(cr);
                }
                cr.close();
            }
            if (yTarget != null) {
                yTarget.setSelectIndex(0);
                yTarget.setAppearNumber(0);
            }
        }
        return yTarget;
    }

    /**
     * Delegates to QueryRealWord, so callers get the lightweight six-column Word.
     */
    public ArrayList<Word> QueryWord(String queryString, String[] args,
                                     String orderString) {
        return this.QueryRealWord(queryString, args, orderString);
    }

    public ArrayList<FullWord> QueryListeningWord(String queryString,
                                                  String args[], String orderString) {
        ArrayList<FullWord> tList = new ArrayList<FullWord>();
        // GetLinsenMaster reads the row by position, so the query takes every column.
        String columns[] = null;
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, columns,
                queryString, args, null, null, orderString);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    FullWord xWord = this.GetLinsenMaster(cr);
                    tList.add(xWord);
                } while (cr.moveToNext());
            }
            cr.close();
        }
        return tList;
    }

    /**
     * Reads just the six progress columns into plain Word objects. Totallist therefore stays
     * small, and FetchWord loads the full row only when a word enters the pool or an option list.
     */
    public ArrayList<Word> QueryRealWord(String queryString, String[] args,
                                         String orderString) {
        ArrayList<Word> tList = new ArrayList<Word>();
        String columns[] = new String[6];
        columns[0] = "ID";
        columns[1] = "ReciteAbility";
        columns[2] = "ReciteTime";
        columns[3] = "ReciteCount";
        columns[4] = "Accuracy";
        columns[5] = "Hardness";
        Cursor cr = helper.Query(SqlHelper.WORD_TABLE, columns,
                queryString, args, null, null, orderString);
        if (cr != null) {
            if (cr.moveToFirst()) {
                do {
                    Word r = new Word();
                    r.setID(cr.getInt(0));
                    r.setAbility((short) (cr.getInt(1)));
                    r.setReciteTime(cr.getDouble(2));
                    r.setReciteCount((short) (cr.getInt(3)));
                    r.setAccuracy((byte) (cr.getInt(4)));
                    r.setHardness((byte) cr.getInt(5));
                    tList.add(r);
                } while (cr.moveToNext());
            }
            cr.close();
        }
        return tList;
    }

    /**
     * field is put into the update as a column name, so it must be a real column of the word
     * table.
     */
    public void UpdateWordField(String field, int value, Word xWord) {
        if (xWord != null) {
            ContentValues values = new ContentValues();
            values.put(field, value);
            helper.Update(SqlHelper.WORD_TABLE, values,
                    " ID = " + xWord.getID(), null);
        }
    }

    /**
     * Writes round, ability, time and count for the row with this ID. The callers in this class
     * always pass round 0.
     */
    public void UpdateWord(Word xWord, int Round, int ReciteAbility,
                           int ReciteCount, double ReciteTime) {
        ContentValues values = new ContentValues();
        values.put("ReciteRound", Round);
        values.put("ReciteAbility", ReciteAbility);
        values.put("ReciteTime", ReciteTime);
        values.put("ReciteCount", ReciteCount);
        helper.Update(SqlHelper.WORD_TABLE, values,
                " ID = " + xWord.getID(), null);
    }

    // 更新单词的例句
    public void UpdateWordExample(int xWordID, String xNewExample,
                                  String xNewTranslation) {
        // The update runs only for a positive ID and a non-empty sentence and translation. It
        // changes the dictionary entry for that WordID.
        if ((xWordID > 0 && xNewExample.length() > 0 && xNewTranslation
                .length() > 0)) {
            ContentValues values = new ContentValues();
            values.put("Sentence", xNewExample);
            values.put("Translation", xNewTranslation);
            helper.Update(SqlHelper.DICT_TABLE, values,
                    " WordID = " + xWordID, null);
        }
    }

    /**
     * Writes only ReciteCount and ReciteTime. The Round and ReciteAbility arguments are not
     * stored.
     */
    public void UpdateSentence(Word xWord, int Round, int ReciteCount,
                               int ReciteAbility, double ReciteTime) {
        ContentValues values = new ContentValues();
        values.put("ReciteCount", ReciteCount);
        values.put("ReciteTime", ReciteTime);
        helper.Update(SqlHelper.WORD_TABLE, values,
                " ID = " + xWord.getID(), null);
    }

    /**
     * Copies settings from a QueryNetBook row by column number, skipping columns 13 to 16. The
     * changes stay on the in-memory book.
     */
    public void UpdateBookReciteInfo(Cursor cr, LinsenaBook aNetBook) {
        aNetBook.setReciteType(cr.getInt(4));
        aNetBook.setGetWordType(cr.getInt(5));
        aNetBook.setMinRoundNum(cr.getInt(6));
        aNetBook.setMaxRoundNum(cr.getInt(7));
        aNetBook.setMinAbility(cr.getInt(8));
        aNetBook.setMaxAbility(cr.getInt(9));
        aNetBook.setTransType(cr.getInt(10));
        aNetBook.setFirstValue(cr.getInt(11));
        aNetBook.setSecondValue(cr.getInt(12));
        aNetBook.setSpeed(cr.getInt(17));
        aNetBook.setPronounceType(cr.getInt(18));
        aNetBook.setAcquaintedValue(cr.getInt(19));
        aNetBook.setOrderType(cr.getInt(20));
        aNetBook.setHashCode(cr.getString(21));
    }

    /**
     * Runs inside the caller's transaction. It matches WordID against the record's ID, which
     * QueryReciteInfoWord read from the WordID column. ReciteRound receives the accuracy, the same
     * mapping AppendReciteWord uses.
     */
    public void UpdateWordReciteInfo(SQLiteDatabase db, int BookID,
                                     ReciteInfoWord aWord) {
        ContentValues values = new ContentValues();
        String filterstring[] = new String[2];
        filterstring[0] = String.valueOf(BookID);
        filterstring[1] = String.valueOf(aWord.getID());
        values.put("ReciteAbility", aWord.getAbility());
        values.put("ReciteRound", aWord.getAccuracy());
        values.put("ReciteTime", aWord.getReciteTime());
        values.put("ReciteCount", aWord.getReciteCount());
        values.put("Hardness", aWord.getHardness());
        helper.UpdateReciteInfo(db, SqlHelper.WORD_TABLE, values,
                " StoreID = ? and WordID = ?", filterstring);
    }

    /**
     * Stores one int column on the book row whose StoreID matches the book's ID. A null book is
     * ignored.
     */
    public void UpdateBook(String field, int value, LinsenaBook xBook) {
        if (xBook != null) {
            ContentValues values = new ContentValues();
            values.put(field, value);
            helper.Update(SqlHelper.BOOK_TABLE, values, " StoreID = "
                    + xBook.getID(), null);
        }
    }

    // 清除已经记忆的单元
    public void ResetBook(int ID) {
        // Clears progress on every word of the book. Rounds, ability, hardness, accuracy and count
        // become 0, and ReciteTime is set to a fixed day value.
        ContentValues values = new ContentValues();
        values.put("ReciteRound", 0);
        values.put("ReciteAbility", 0);
        values.put("ReciteTime", 40544);
        values.put("Hardness", 0);
        values.put("Accuracy", 0);
        values.put("ReciteCount", 0);
        values.put("ReciteRound", 0);
        helper.Update(SqlHelper.WORD_TABLE, values,
                " StoreID = " + ID, null);
    }

    /**
     * Picks OptionCount distinct random positions in Totallist, which therefore needs at least
     * OptionCount entries. Each picked word is loaded with its dictionary details. When one has
     * the target's name, its slot becomes the target's test position. Otherwise the target
     * replaces a random slot.
     */
    public FullWord[] options(FullWord Target) {
        FullWord xOptions[] = new FullWord[OptionCount];
        int Index[] = new int[OptionCount];
        // 随机取出互不重复的选项
        for (int xIndex = 0; xIndex < OptionCount; xIndex++) {
            boolean xRepeated;
            do {
                Index[xIndex] = (int) (Math.random() * Totallist.size());
                xRepeated = false;
                for (int xPrev = 0; xPrev < xIndex; xPrev++) {
                    if (Index[xPrev] == Index[xIndex]) {
                        xRepeated = true;
                        break;
                    }
                }
            } while (xRepeated);
        }
        boolean Has = false;
        for (int xIndex = 0; xIndex < OptionCount; xIndex++) {
            xOptions[xIndex] = this.FetchWord(Totallist.get(Index[xIndex]));
            this.FecthWordOtherInfo(xOptions[xIndex]);
            if (xOptions[xIndex].getWordName().equals(Target.getWordName())) {
                Target.setTestPosition(xIndex);
                Has = true;
            }
        }
        if (!Has) {
            int xIndex = (int) (Math.random() * OptionCount);
            xOptions[xIndex] = Target;
            Target.setTestPosition(xIndex);
        }
        return xOptions;
    }

    /**
     * Returns -1 before the TextView has a layout. Otherwise it maps view-local touch coordinates
     * to a character offset.
     */
    public int getOffsetForPosition(TextView textView, float x, float y) {
        if (textView.getLayout() == null) {
            return -1;
        }
        final int line = getLineAtCoordinate(textView, y);
        final int offset = getOffsetAtCoordinate(textView, line, x);
        return offset;
    }

    /**
     * Clamps x into the text area and then adds the horizontal scroll. Example: a left padding of
     * 10 and a touch at x 5 give 0 before scrolling.
     */
    private float convertToLocalHorizontalCoordinate(TextView textView, float x) {
        // 把坐标限制在文本区域之内
        x = Math.max(0.0f, x - textView.getTotalPaddingLeft());
        x = Math.min(textView.getWidth() - textView.getTotalPaddingRight() - 1,
                x);
        x += textView.getScrollX();
        return x;
    }

    /**
     * Clamps y the same way between the top and bottom padding, then adds the vertical scroll
     * before asking the layout for the line.
     */
    private int getLineAtCoordinate(TextView textView, float y) {
        y = Math.max(0.0f, y - textView.getTotalPaddingTop());
        y = Math.min(textView.getHeight() - textView.getTotalPaddingBottom()
                - 1, y);
        y += textView.getScrollY();
        return textView.getLayout().getLineForVertical((int) y);
    }

    private int getOffsetAtCoordinate(TextView textView, int line, float x) {
        x = convertToLocalHorizontalCoordinate(textView, x);
        return textView.getLayout().getOffsetForHorizontal(line, x);
    }

    /**
     * For a RadioButton, the tag must be a ChoiceWord. If its word is unfinished, the tapped index
     * is recorded and false is returned, so the button's own handling still runs. A finished word,
     * or any other view, makes the listener consume the event.
     */
    public View.OnTouchListener GetOneListener(final Activity theAct) {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // 判断v是否为选项
                boolean gainFocus = false;
                if (v instanceof RadioButton) {
                    ChoiceWord xTag = (ChoiceWord) v.getTag();
                    if (xTag.getWord() != null) {
                        gainFocus = xTag.getWord().isFinished();
                        if (!gainFocus) {
                            xTag.getWord().setSelectIndex(xTag.getIndex());
                            return gainFocus;
                        }
                    }
                } else {
                    gainFocus = true;
                }
                // 监听触屏动作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        try {
                            // Records the start x and the word under the finger. The up event
                            // compares against both of these.
                            DownX = (int) event.getRawX();
                            if (v instanceof TextView) // 提取光标的单词
                            {
                                linsenaView = (TextView) v;
                                downWordName = "";
                                int xWordIndex = getOffsetForPosition(linsenaView,
                                        event.getX(), event.getY());
                                String xStr = linsenaView.getText().toString();
                                if (xWordIndex >= 0 && xWordIndex < xStr.length()) {
                                    downWordName = GetPickWordName(xStr, xWordIndex);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        try {
                            int mResultCode;
                            UpX = (int) event.getRawX();
                            // Example: down at raw x 300 and up at 220 is a left swipe (80
                            // pixels), which opens TouchMove with request 81. A right swipe uses
                            // 82. Both pass the sentence index from a LinsenaSentence tag, or -1
                            // for any other tag.
                            if (DownX - UpX >= 60) // 实现左滑动操作
                            {
                                Intent iStart4TouchMove;
                                Object tag = v.getTag();
                                if (tag instanceof LinsenaSentence) {
                                    mResultCode = ((LinsenaSentence) tag)
                                            .getIndex();
                                } else {
                                    mResultCode = -1;
                                }
                                iStart4TouchMove = new Intent(theAct,
                                        TouchMove.class);
                                iStart4TouchMove.putExtra("ResultCode",
                                        mResultCode);
                                theAct.startActivityForResult(iStart4TouchMove, 81);
                            } else if (UpX - DownX >= 60) // 实现右滑动
                            {
                                Intent iStart4TouchMove;
                                Object tag = v.getTag();
                                if (tag instanceof LinsenaSentence) {
                                    mResultCode = ((LinsenaSentence) tag)
                                            .getIndex();
                                } else {
                                    mResultCode = -1;
                                }
                                iStart4TouchMove = new Intent(
                                        theAct, TouchMove.class);
                                iStart4TouchMove.putExtra("ResultCode",
                                        mResultCode);
                                theAct.startActivityForResult(iStart4TouchMove, 82);
                            }
                            // 按下和抬起在同一单词上时查词
                            else if (v instanceof TextView) {
                                linsenaView = (TextView) v;
                                upWordName = "";
                                // A lookup needs the dictionary file to exist and the same word at
                                // down and up. SearchWord then receives the word and the raw y,
                                // and opens with request 19.
                                File sFile = new File(MainDoor.DICT_PATH);
                                int xIndex = getOffsetForPosition(linsenaView,
                                        event.getX(), event.getY());
                                String xStr = linsenaView.getText().toString();
                                if (sFile.exists() && xIndex >= 0
                                        && xIndex < xStr.length()) {
                                    upWordName = GetPickWordName(xStr,
                                            xIndex);
                                    if (upWordName.equals(downWordName)
                                            && !upWordName.equals("")) {
                                        Intent iStart = new Intent(theAct,
                                                SearchWord.class);
                                        iStart.putExtra("WordName", upWordName);
                                        iStart.putExtra("TopValue",
                                                (int) event.getRawY());
                                        theAct.startActivityForResult(iStart, 19);
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }

                return gainFocus;
            }
        };
    }

    // 处理查词界面返回的结果
    public void ExecuteActivityResult(int requestCode, int resultCode,
                                      String WordName, final Activity theAct) {
        // Handles only request 19. Result 19 opens SearchOneWord with request 19 again, so the
        // lookup chain can repeat. Result 20 opens ShowSearchWord without waiting for a result.
        if (requestCode == 19) {
            if (resultCode == 19) {
                Intent iStart = new Intent(theAct, SearchOneWord.class);
                iStart.putExtra("WordName", WordName);
                theAct.startActivityForResult(iStart, 19);
            }
            if (resultCode == 20) {
                Intent iStart = new Intent(theAct, ShowSearchWord.class);
                iStart.putExtra("WordName", WordName);
                theAct.startActivity(iStart);
            }
        }
    }

    /**
     * Sizes the buffer from available(), does a single read and decodes the bytes as UTF-8. An
     * IOException gives "".
     */
    public static String readString3(String filename) {
        File file = new File(filename);
        String string = "";
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            string = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    // 筛选单词的难度值
    public void ConfigHardnessRange(final Activity theAct) {
        // Each box starts checked when the matching book flag is 1 or more. AlertDialog writes
        // each toggle into the selected array, which is why the item listener is empty and the OK
        // handler reads the array.
        final String items[] = {"未定", "容易", "中等", "困难"};
        final boolean selected[] = {
                (this.GetActiveBook().getHardnessUnknown() >= 1),
                (this.GetActiveBook().getHardnessEasy() >= 1),
                (this.GetActiveBook().getHardnessMiddle() >= 1),
                (this.GetActiveBook().getHardnessHard() >= 1)};
        new AlertDialog.Builder(theAct)
                .setTitle("筛选难度")
                .setMultiChoiceItems(items, selected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (selected[0]) {
                                    GetActiveBook().setHardnessUnknown(1);
                                } else {
                                    GetActiveBook().setHardnessUnknown(0);
                                }
                                if (selected[1]) {
                                    GetActiveBook().setHardnessEasy(1);
                                } else {
                                    GetActiveBook().setHardnessEasy(0);
                                }
                                if (selected[2]) {
                                    GetActiveBook().setHardnessMiddle(1);
                                } else {
                                    GetActiveBook().setHardnessMiddle(0);
                                }
                                if (selected[3]) {
                                    GetActiveBook().setHardnessHard(1);
                                } else {
                                    GetActiveBook().setHardnessHard(0);
                                }

                                // After the flags are stored as 1 or 0, TouchMove is opened with
                                // request 83, so the caller knows the filter changed. Cancelling
                                // leaves the flags untouched.
                                Intent iStart4TouchMove = new Intent(
                                        theAct, TouchMove.class);
                                iStart4TouchMove
                                        .putExtra("ResultCode", -1);
                                theAct.startActivityForResult(iStart4TouchMove, 83);
                            }
                        }).show();
    }

    /**
     * Same flow as ConfigHardnessRange, with an extra first box for not-yet-listened items. That
     * box drives the -1 code in FilteListeningMaterial.
     */
    public void ConfigListeningHardnessRange(final Activity theAct) {
        final String items[] = {"未听", "未定", "容易", "中等", "困难"};
        final boolean selected[] = {
                (this.GetActiveBook().getHardnessUnListening() >= 1),
                (this.GetActiveBook().getHardnessUnknown() >= 1),
                (this.GetActiveBook().getHardnessEasy() >= 1),
                (this.GetActiveBook().getHardnessMiddle() >= 1),
                (this.GetActiveBook().getHardnessHard() >= 1)};
        new AlertDialog.Builder(theAct)
                .setTitle("筛选难度")
                .setMultiChoiceItems(items, selected,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                            }
                        })
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (selected[0]) {
                                    GetActiveBook().setHardnessUnListening(1);
                                } else {
                                    GetActiveBook().setHardnessUnListening(0);
                                }
                                if (selected[1]) {
                                    GetActiveBook().setHardnessUnknown(1);
                                } else {
                                    GetActiveBook().setHardnessUnknown(0);
                                }
                                if (selected[2]) {
                                    GetActiveBook().setHardnessEasy(1);
                                } else {
                                    GetActiveBook().setHardnessEasy(0);
                                }
                                if (selected[3]) {
                                    GetActiveBook().setHardnessMiddle(1);
                                } else {
                                    GetActiveBook().setHardnessMiddle(0);
                                }
                                if (selected[4]) {
                                    GetActiveBook().setHardnessHard(1);
                                } else {
                                    GetActiveBook().setHardnessHard(0);
                                }

                                Intent iStart4TouchMove = new Intent(
                                        theAct, TouchMove.class);
                                iStart4TouchMove
                                        .putExtra("ResultCode", -1);
                                theAct.startActivityForResult(iStart4TouchMove, 83);
                            }
                        }).show();
    }

    // 设置按钮的外观和点击事件
    public void InitialButton(Button xButton, String caption,
                              int textSize, int foreColor, int backGround,
                              View.OnClickListener listener) {
        // backGround is a drawable resource id, because it goes to setBackgroundResource.
        // setTextSize with a plain number uses sp units.
        xButton.setText(caption);
        xButton.setTextColor(foreColor);
        xButton.setTextSize(textSize);
        xButton.setBackgroundResource(backGround);
        xButton.setOnClickListener(listener);
    }

    /**
     * Sets colour, size and click listener, and leaves the background as it is.
     */
    public void InitialTextView(TextView xTextView, int xTextSize,
                                int ForeColor, View.OnClickListener listener) {
        xTextView.setTextColor(ForeColor);
        xTextView.setTextSize(xTextSize);
        xTextView.setOnClickListener(listener);
    }

    // 返回不同难度的值
    public String GetHardness(Word xWord) {
        // Hardness 1 to 3 gets a bracketed label. 0 and any other value give "".
        String xResult = "";
        switch (xWord.getHardness()) {
            case 0: // 未定
                xResult = "";
                break;
            case 1: // 容易
                xResult = "(容易)";
                break;
            case 2: // 中等
                xResult = "(中等)";
                break;
            case 3: // 困难
                xResult = "(困难)";
                break;
        }
        return xResult;
    }

    public String getPage(TextView linsenaContent, String xSeparator) {
        int xAllCount = linsenaContent.getLineCount();
        int xCount = getPageLineCount(linsenaContent);
        int obtLineIndex[];
        if (xCount == 0) {
            obtLineIndex = new int[1];
            obtLineIndex[0] = 0;
        } else {
            int xPageCount = (xAllCount + xCount - 1) / xCount;
            obtLineIndex = new int[xPageCount];
            for (int xIndex = 0; xIndex < xPageCount; xIndex++) {
                if (xIndex != xPageCount - 1) {
                    obtLineIndex[xIndex] = linsenaContent.getLayout().getLineEnd(
                            (xIndex + 1) * xCount - 1);
                } else {
                    obtLineIndex[xIndex] = linsenaContent.getLayout().getLineEnd(
                            xAllCount - 1);
                }
            }
        }
        String xResult = "";
        for (int i = 0; i < obtLineIndex.length; i++) {
            xResult += (xSeparator + String.valueOf(obtLineIndex[i]));
        }
        return xResult;
    }

    // 获取每页行数
    private int getPageLineCount(TextView textView) {
        // Lines per page: the view height minus top padding, less the first line, divided by the
        // second line's height, plus one for the first line. Example: 500 minus 40 is 460, 460 /
        // 36 is 12, plus 1 gives 13.
        int startY = textView.getTop(); // 获取可显示文本区域的上边框
        int endY = textView.getBottom(); // 获取可显示文本区域的下边框
        int paddingtop = textView.getPaddingTop(); // 获取上边距
        int pageSize = endY - startY - paddingtop; // 可显示文本区域的高度
        int lineHeight = getLineHeight(0, textView); // 获取文本第一行（即start行）的高度
        int nextLineHeight = getLineHeight(1, textView);
        if (nextLineHeight == 0) // 行高为0时无法分页
        {
            return 0;
        } else {
            return (pageSize - lineHeight) / nextLineHeight + 1; // 每页行数
        }
    }

    private int getLineHeight(int line, TextView textView) {
        // The line height is the bottom minus the top of the bounds that getLineBounds fills for
        // that line.
        Rect rect = new Rect();
        textView.getLineBounds(line, rect); // 获取该行的边界
        return rect.bottom - rect.top;
    }

    /**
     * Page i is the body text between break i−1 and break i, and the first page starts at 0. Each
     * page is trimmed with LinsenaUtil.Trim. xSeparator is a regular expression for String.split.
     * Every piece must parse as an int, or Integer.valueOf throws.
     */
    public void CreatePageContent(ArrayList<String> mPageContent, String mybody, String SeprateValue,
                                  String xSeparator) {
        mPageContent.clear();
        String xIndexList[] = SeprateValue.split(xSeparator);
        int[] obtLineIndex = new int[xIndexList.length];
        for (int xIndex = 0; xIndex < xIndexList.length; xIndex++) {
            obtLineIndex[xIndex] = Integer.valueOf(xIndexList[xIndex]);
        }
        for (int xIndex = 0; xIndex < obtLineIndex.length; xIndex++) {
            mPageContent.add(xIndex == obtLineIndex.length ? LinsenaUtil
                    .Trim(mybody.substring(obtLineIndex[xIndex - 1]))
                    : xIndex == 0 ? LinsenaUtil.Trim(mybody.substring(0,
                    obtLineIndex[0])) : LinsenaUtil.Trim(mybody
                    .substring(obtLineIndex[xIndex - 1], obtLineIndex[xIndex])));
        }
    }

    // 判断是否是字母
    private static boolean IsAlpha(char ch) {
        // Only ASCII letters count. Digits, apostrophes, hyphens and accented letters end a word,
        // so a tap on the "d" of "don't" gives "don".
        return ((ch >= 'a') && (ch <= 'z'))
                || ((ch >= 'A') && (ch <= 'Z'));
    }
}
