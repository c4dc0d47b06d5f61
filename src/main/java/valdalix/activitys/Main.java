/*
 * Runs the main screen of one study area, picked by the TIME_FUNCTION_ID extra, which fixes the
 * database folder, the ini key naming the active database and the default database file name.
 * onCreate wires the views, then CheckDBFile makes sure the folder and a database file exist, and
 * ShowInformation opens that file as a StoreFile, shows a status text or the statistics list, and
 * enables the buttons. New_DB_FILE, bookFile and theBook are shared state set along that path and
 * read by every click handler. Child screens are started with request code 29, so returning from
 * any of them runs the same check-and-show sequence again; request codes 36 and 37 are the codes
 * given to the popup menu entries and are dispatched in onActivityResult.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.LinsenaBook;
import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;

/**
 * Buttons and the book caption all route to onClick, which tells them apart by object identity.
 */
public class Main extends Activity implements View.OnClickListener {
    public static final int MENU_SETTING = Menu.FIRST;
    public static final int MENU_ABOUT = Menu.FIRST + 1;
    public static final int MENU_CONTACT = Menu.FIRST + 2;

    /**
     * Status codes returned by Initialization and CheckDBFile and read by ShowInformation; only
     * INI_STATE_SUCCESS lets ShowInformation go on to open the database.
     */
    private static final int INI_STATE_SUCCESS = 0;
    private static final int INI_STATE_CARD_NOT_EXIST = 1;
    private static final int INI_STATE_CREATE_DIR_FAIL = 2;
    private static final int INI_STATE_DB_NOT_EXIST = 3;
    public static String BOOKNAME = "BOOKNAME";


    public static final String Location = "LinsenaRecite3";
    /**
     * Built once when the class loads, from the external storage root; it ends with a separator so
     * file or folder names can be appended directly.
     */
    public static final String APP_PATH = Environment.getExternalStorageDirectory() + File.separator + Location + File.separator;
    public static final String Download_Temp_PATH = APP_PATH + "Temp" + File.separator;

    public static final String BackGroundColorName = "BackGroundColor";
    public static final String BackGroundImageIndex = "BackGroundImage";
    public static final String ShowTranslation = "ShowTranslation";
    public static final String LinsenaTextSize = "LinsenaTextSize";
    public static final String LinsenaWhitColor = "LinsenaWhitColor";
    public static final String LinsenaWhitColorFactor = "LinsenaWhitColorFactor";

    public static final String ReciteInfoFileName = "ReciteInfo.mdb";
    public static final String OSSCloudDirName = "OSSCloudDir";
    public static final String ExampleFileName = "Example1.db";
    public static final String activeDBName1 = "DBName";

    RelativeLayout relativeLayout = null;

    private ImageButton resetBu;
    private Button learnBu, reviewBu, DownloadBu;
    private StoreFile bookFile;
    private LinsenaBook theBook;
    private TextView BookCaption, Title;
    private String sInfo = "";
    /**
     * Set from the intent in onCreate; LinsenaUtil turns it into the folder, default file name and
     * resource id used below.
     */
    private int iFunctionID = 0;
    /**
     * Always ends with a separator, so a bare file name is appended to form a full path.
     */
    private String theDBPath = "";
    /**
     * Per user and per area ini key, for example user "u" with area folder "Word" gives
     * "u_Word_DBName"; its value is a file name relative to theDBPath.
     */
    private String IniActiveDBName;
    /**
     * Full path of the database in use; set only by CheckDBFile and passed to every child screen
     * as "DBName".
     */
    private String New_DB_FILE;
    /**
     * Default database file name for the area, the area folder name plus ".db"; used when the ini
     * entry is empty or points to a missing file.
     */
    private String UndeleteFileName = "";
    private int Res_ID = 0;
    private List<String> items = new ArrayList<String>();
    ListView lvPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);  //控制该Activity上正在播放的音乐
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Bundle bundle = this.getIntent().getExtras();
        // Bundle.getInt gives 0 when the key is absent, so the launching screen must supply
        // TIME_FUNCTION_ID to select the right area.
        iFunctionID = bundle.getInt("TIME_FUNCTION_ID");
        theDBPath = LinsenaUtil.getUserDir() + LinsenaUtil.getFunDir(iFunctionID) + File.separator;
        IniActiveDBName = LinsenaUtil.getUserName() + "_" + LinsenaUtil.getFunDir(iFunctionID) + "_" + activeDBName1;
        UndeleteFileName = LinsenaUtil.getFunDir(iFunctionID) + ".db";
        Res_ID = LinsenaUtil.getResID(iFunctionID);
        InitialInterface();

        // With an empty name, theDBPath + "" names the folder itself, which exists, so the
        // isFileName test is what rejects it; both sides are evaluated because of the
        // non-short-circuit &.
        String ActiveDBName = LinsenaUtil.ReadIniString(this, IniActiveDBName, "");
        File dirDBFile = new File(theDBPath + ActiveDBName);
        boolean isFileName = !(ActiveDBName.isEmpty());
        if (dirDBFile.exists() & isFileName) {
            LinsenaUtil.WriteIniString(this, IniActiveDBName, ActiveDBName);
        }

        // Must follow InitialInterface, because ShowInformation writes to the views it looks up.
        int curentState = CheckDBFile();
        ShowInformation(curentState);
    }

    /**
     * The music service is stopped only when the application-wide PlayingMusic flag says it is
     * playing.
     */
    public void onDestroy() {
        if (MyApplication.PlayingMusic) {
            PlayService.stop();
        }
        super.onDestroy();
    }

    /**
     * Gives the three text buttons the night background and the text colour LinsenaUtil reads for
     * this context.
     */
    private void SetButtonResource() {
        int WhiteColor = LinsenaUtil.GetWhiteColor(this);

        learnBu.setBackgroundResource(R.drawable.night_button);
        reviewBu.setBackgroundResource(R.drawable.night_button);
        DownloadBu.setBackgroundResource(R.drawable.night_button);

        learnBu.setTextColor(WhiteColor);
        reviewBu.setTextColor(WhiteColor);
        DownloadBu.setTextColor(WhiteColor);

    }

    /**
     * mkdir creates only the last folder level; if a parent is missing it fails silently and the
     * second exists check reports INI_STATE_CREATE_DIR_FAIL.
     */
    private int Initialization() {
        File tf = new File(theDBPath);

        if (!tf.exists()) {
            Log.i("Card", "Create Path!");
            tf.mkdir();
        }
        ;

        tf = new File(theDBPath);
        if (!tf.exists()) {
            return INI_STATE_CREATE_DIR_FAIL;
        }
        ;
        return INI_STATE_SUCCESS;
    }

    /**
     * Tries three sources in order: the file named in the ini entry, then the default file, then a
     * new default file built from Res_ID. Each success sets New_DB_FILE, and the last two also
     * store the default name in the ini so the next call takes the first branch.
     */
    private int CheckDBFile() {
        int iState = Initialization();
        if (iState != INI_STATE_SUCCESS) {
            return iState;
        }
        ;

        String ActiveFileName = LinsenaUtil.ReadIniString(this, IniActiveDBName, "");

        File dirDBFile = new File(theDBPath + ActiveFileName);
        boolean isFileName = !(ActiveFileName.isEmpty());
        if (dirDBFile.exists() & isFileName) {
            New_DB_FILE = theDBPath + ActiveFileName;
            return INI_STATE_SUCCESS;
        } else {
            Log.i("Card", "!dirDBFile.exists()");
        }
        ;

        // Reached when the ini entry is empty or names a file that no longer exists.
        File UndeleteDBFile = new File(theDBPath + UndeleteFileName);
        if (UndeleteDBFile.exists()) {
            New_DB_FILE = theDBPath + UndeleteFileName;
            LinsenaUtil.WriteIniString(this, IniActiveDBName, UndeleteFileName);
        } else {
            try {
                // The ini entry and New_DB_FILE are set before the file is confirmed to exist. If
                // the file is still missing, or creation throws, the method falls through to
                // INI_STATE_DB_NOT_EXIST and ShowInformation stops before using New_DB_FILE.
                StoreFile.CreateNoteBook(theDBPath, UndeleteFileName, Res_ID);
                LinsenaUtil.WriteIniString(this, IniActiveDBName, UndeleteFileName);
                New_DB_FILE = theDBPath + UndeleteFileName;
                UndeleteDBFile = new File(theDBPath + UndeleteFileName);
                if (UndeleteDBFile.exists()) {
                    return INI_STATE_SUCCESS;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ;
            iState = INI_STATE_DB_NOT_EXIST;
        }
        ;
        return iState;
    }

    /**
     * Disables every control and clears the list first, so each early return leaves the screen
     * inert; controls are re-enabled only after a book has been loaded.
     */
    private void ShowInformation(int iState) {

        BookCaption.setEnabled(false);
        learnBu.setEnabled(false);
        resetBu.setEnabled(false);
        reviewBu.setEnabled(false);
        lvPerson.setAdapter(null);

        if (iState == INI_STATE_CARD_NOT_EXIST) {
            BookCaption.setText("请插入外部SD存储卡！");
            return;
        }
        ;
        if (iState == INI_STATE_CREATE_DIR_FAIL) {
            BookCaption.setText("创建软件主目录失败！");
            return;
        }
        ;
        if (iState == INI_STATE_DB_NOT_EXIST) {
            BookCaption.setText("导出预装数据库失败！");
            return;
        }
        ;

        try {
            // The StoreFile constructor may throw on an unreadable file, in which case bookFile
            // keeps its previous value but the buttons stay disabled.
            bookFile = new StoreFile(New_DB_FILE);
        } catch (Exception io) {
            BookCaption.setText("数据库错误！");
            return;
        }
        ;

        //如果数据库中没有词库，则提示用户
        if (bookFile.GetBookCount() == 0) {
            BookCaption.setText("对不起，当前数据库中没有词库。");
            return;
        }
        ;

        // theBook comes from the database's own active-book choice, which ChooseBook can change;
        // the reload after return picks that up.
        theBook = bookFile.GetActiveBook();
        Title.setText(theBook.getBookName());
        learnBu.setEnabled(true);
        resetBu.setEnabled(true);
        reviewBu.setEnabled(true);

        BookCaption.setEnabled(true);

        ShowBookInfo();
    }

    /**
     * Labels the learn button by book type: both exercise types share one label, and music books
     * reuse the listening label. Then it fills the list with five counts whose meaning depends on
     * the type.
     */
    private void ShowBookInfo() {
        if (theBook != null) {
            reviewBu.setText("查帮助");
            switch (theBook.getBookType()) {
                case StoreFile.BOOKTYPE_WORD:
                    learnBu.setText("背单词");
                    break;
                case StoreFile.BOOKTYPE_SENTENCE:
                    learnBu.setText("学句子");
                    break;
                case StoreFile.BOOKTYPE_LISTENING:
                    learnBu.setText("练听力");
                    break;
                case StoreFile.BOOKTYPE_READING:
                    learnBu.setText("读文章");
                    break;
                case StoreFile.BOOKTYPE_WRITING:
                    learnBu.setText("背作文");
                    break;
                case StoreFile.BOOKTYPE_EXERCISE:
                case StoreFile.BOOKTYPE_EXERCISE2:
                    learnBu.setText("做习题");
                    break;
                case StoreFile.BOOKTYPE_MUSIC:
                    learnBu.setText("练听力");
                    break;
                default:
                    learnBu.setText("背单词");
            }


            // Word books, and sentence books with translation type 0, get review statistics; every
            // other book gets a breakdown by Hardness.
            if ((theBook.getBookType() == StoreFile.BOOKTYPE_WORD) || ((theBook.getBookType() == StoreFile.BOOKTYPE_SENTENCE) && (theBook.getTransType() == 0))) {
                // The time is a Delphi-style day count with the time of day as the fraction, so
                // its integer part is today and the range [int, int + 1] covers today's records.
                double currenttime = StoreFile.javaTimeToDelphiTime(new Date());
                // Math.max keeps the interval factor at least 1, so a speed of 0 or below still
                // gives a positive wait.
                String[] BookInfo = new String[]{Integer.toString(theBook.getID()), "" + currenttime, Integer.toString(Math.max(1, theBook.getSpeed())),
                        Integer.toString(theBook.getFilterValue())};
                String[] FutureBookInfo = new String[]{Integer.toString(theBook.getID()), "" + (int) currenttime, "" + ((int) currenttime + 1)};
                String[] TodayBookInfo = new String[]{Integer.toString(theBook.getID()), "" + theBook.getFilterValue()};
                String[] RandomBookInfo = new String[]{Integer.toString(theBook.getID()), "" + theBook.getMinRoundNum(),
                        "" + theBook.getMaxRoundNum(), "" + theBook.getMinAbility(), "" + theBook.getMaxAbility()};
                Log.i("currenttime", "" + currenttime);
                // Five conditions, counted in this order: all, due, recited today, new today, and
                // ability at or above the filter value. With GetWordType 0 a record is due when
                // the days since ReciteTime reach speed × ability × 0.04167, about one hour per
                // unit; for example speed 2 and ability 3 need 0.25 days. Otherwise it is due when
                // ReciteCount and ReciteAbility lie within the book's min and max bounds.
                String[] sql = {
                        "StoreID = " + theBook.getID(),
                        ((theBook.getGetWordType() == 0) ? String.format("(StoreID = %s) and ((%s - ReciteTime) >= (%s * 0.04167 * ReciteAbility)) and (ReciteAbility < %s)", BookInfo[0], BookInfo[1], BookInfo[2], BookInfo[3])
                                : String.format("(StoreID = %s) and ((%s <= ReciteCount) and (ReciteCount <= %s) and (%s <= ReciteAbility) and (ReciteAbility <= %s))",
                                RandomBookInfo[0], RandomBookInfo[1], RandomBookInfo[2], RandomBookInfo[3], RandomBookInfo[4])),
                        String.format("(StoreID = %s) and (%s <= ReciteTime) and (ReciteTime <= %s)", FutureBookInfo[0], FutureBookInfo[1], FutureBookInfo[2]),
                        String.format("(StoreID = %s) and (%s <= ReciteTime) and (ReciteTime <= %s) and (ReciteCount = 1) ", FutureBookInfo[0], FutureBookInfo[1], FutureBookInfo[2]),
                        String.format("(StoreID = %s) and (ReciteAbility >= %s)", TodayBookInfo[0], TodayBookInfo[1])};
                // Returns one count per condition, in the same order; the loop below reads exactly
                // five entries.
                int[] counts = bookFile.GetTableCounts(sql);

                String[] counts_title = new String[]{"总词汇量:", "当前待记:", "今天已记:", "今天新记:", "牢记数量:"};

                items.clear();
                for (int i = 0; i < 5; i++) {
                    // Pads each count to five digits, for example 42 becomes "00042".
                    sInfo = counts_title[i] + String.format("%05d", counts[i]);
                    items.add(sInfo);

                }
                ;

                MyArrayAdapter3 adapter = new MyArrayAdapter3(this,
                        R.layout.localdb_item, items);
                adapter.setForeColor(Color.BLACK);
                lvPerson.setAdapter(adapter);

            } else {
                // Total, then one count for each Hardness value 0 to 3, matching the five titles
                // below.
                String[] Hardness_range = {"StoreID = " + theBook.getID(), String.format("(StoreID = %s) and (Hardness  = 0)", Integer.toString(theBook.getID())),
                        String.format("(StoreID = %s) and (Hardness  = 1)", Integer.toString(theBook.getID())),
                        String.format("(StoreID = %s) and (Hardness  = 2)", Integer.toString(theBook.getID())),
                        String.format("(StoreID = %s) and (Hardness  = 3)", Integer.toString(theBook.getID()))};
                int[] hardness_counts = bookFile.GetTableCounts(Hardness_range);

                String[] hardness_title = new String[]{"总条目数:", "未定数量:", "容易数量:", "中等数量:", "困难数量:"};

                items.clear();
                for (int i = 0; i < 5; i++) {
                    sInfo = hardness_title[i] + String.format("%05d", hardness_counts[i]);
                    items.add(sInfo);
                }
                ;

                MyArrayAdapter3 adapter = new MyArrayAdapter3(this,
                        R.layout.localdb_item, items);
                adapter.setForeColor(Color.BLACK);
                lvPerson.setAdapter(adapter);
            }
        }

        ;

    }

    //Initialize the main interface
    private void InitialInterface() {

        // Must run before any other method, since every later step dereferences these view fields.
        learnBu = (Button) findViewById(R.id.learn);
        learnBu.setOnClickListener(this);

        resetBu = (ImageButton) findViewById(R.id.right_btn6);
        resetBu.setOnClickListener(this);

        reviewBu = (Button) findViewById(R.id.review);
        reviewBu.setOnClickListener(this);

        DownloadBu = (Button) findViewById(R.id.test);
        DownloadBu.setOnClickListener(this);

        reviewBu.setTextSize(16);
        learnBu.setTextSize(16);
        DownloadBu.setTextSize(16);
        // The help button is hidden here, though ShowBookInfo still sets its text.
        reviewBu.setVisibility(View.GONE);

        BookCaption = (TextView) findViewById(R.id.BookCaption);
        Title = (TextView) findViewById(R.id.title1);
        BookCaption.setTextSize(18);
        BookCaption.setTextColor(Color.rgb(0, 136, 221));
        // The caption doubles as a button that opens ChooseBook; ShowInformation enables it only
        // after a book is loaded.
        BookCaption.setOnClickListener(this);

        lvPerson = (ListView) findViewById(R.id.lvPerson);
        lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
        lvPerson.setDividerHeight(0);

        SetButtonResource();
    }

    /**
     * Asks for confirmation; on OK it clears the current book's recite records and reloads through
     * CheckDBFile, so the counts are refreshed. Cancel does nothing.
     */
    void ResetBook() {
        new AlertDialog.Builder(Main.this).setIcon(R.drawable.dialog_icon)
                .setTitle("重置词库信息").setMessage("确定要清空这个词库的背记信息吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // theBook and bookFile are non-null here, because this path starts from
                        // the reset button, which is enabled only after a successful load.
                        bookFile.ResetBook(theBook.getID());
                        LinsenaUtil.DisplayToastShort(Main.this, "该词库背记信息已被初始化!");
                        ShowInformation(CheckDBFile());


                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();

    }

    /**
     * activeDBName1 holds "DBName", the same key the other child screens receive. Request code 29
     * makes the screen reload when the settings screen returns.
     */
    void Setting() {
        Intent intent = new Intent();
        intent.setClass(Main.this, SentenceSetting.class);
        intent.putExtra(activeDBName1, New_DB_FILE);
        startActivityForResult(intent, 29);
    }

    /**
     * Any return with code 29 reloads, whatever the result code, since a child may have changed
     * the active database or book.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 29) {
            int curentState = CheckDBFile();
            ShowInformation(curentState);
        }
        ;


        // 36 and 37 are the codes given to the popup menu entries in onClick, which land here and
        // run the reset or the settings screen.
        switch (requestCode) {
            case 36:
                ResetBook();
                break;
            case 37:
                Setting();
                break;
        }
        ;

    }

    /**
     * Word books pick a screen by recite type: 5 or 6 open the timed study, 4 opens the test, and
     * anything else opens plain word study. Both exercise types open the same exercise list with
     * no article selected.
     */
    private void ShowBook() {
        if (theBook != null) {
            Intent intent = new Intent();

            switch (theBook.getBookType()) {
                case StoreFile.BOOKTYPE_WORD:
                    if (theBook.getReciteType() == 5 || theBook.getReciteType() == 6) {
                        intent.setClass(this, StudyWordTimer.class);
                    } else if (theBook.getReciteType() == 4) {
                        intent.setClass(this, Test.class);
                    } else {
                        intent.setClass(this, studyWord.class);
                    }
                    break;
                case StoreFile.BOOKTYPE_SENTENCE:
                    intent.setClass(this, studySentence.class);
                    break;
                case StoreFile.BOOKTYPE_LISTENING:
                    intent.setClass(this, Mp3Player.class);
                    break;
                case StoreFile.BOOKTYPE_READING:
                    intent.setClass(this, Reading.class);
                    break;
                case StoreFile.BOOKTYPE_WRITING:
                    intent.setClass(this, Writing.class);
                    break;
                case StoreFile.BOOKTYPE_EXERCISE:
                    intent.setClass(this, MaterialList.class);
                    intent.putExtra("ArticleID", (-1));
                    intent.putExtra("MaterialType", 2);
                    intent.putExtra("Title", "习题列表");
                    break;
                case StoreFile.BOOKTYPE_EXERCISE2:
                    intent.setClass(this, MaterialList.class);
                    intent.putExtra("ArticleID", (-1));
                    intent.putExtra("MaterialType", 2);
                    intent.putExtra("Title", "习题列表");
                    break;
                case StoreFile.BOOKTYPE_MUSIC:
                    intent.setClass(this, LinsenaListening.class);
                    break;
                default:
                    intent.setClass(this, studyWord.class);
            }
            ;
            // Every destination gets the current database path and request code 29, so returning
            // refreshes this screen.
            intent.putExtra("DBName", New_DB_FILE);
            startActivityForResult(intent, 29);
        }
        ;
    }

    /**
     * Independent checks rather than else-if, so at most one branch matches because the views are
     * distinct objects.
     */
    public void onClick(View v) {
        if (v == reviewBu) {
            Intent intent = new Intent();
            intent.setClass(this, Help.class);
            intent.putExtra("Category", "Main");
            startActivityForResult(intent, 29);
        }

        ;

        if (v == DownloadBu) {
            Intent intent = new Intent();
            intent.putExtra("DBName", New_DB_FILE);
            intent.putExtra("TIME_FUNCTION_ID", iFunctionID);
            intent.setClass(this, localdb.class);
            startActivityForResult(intent, 29);
        }
        ;

        if (v == learnBu) {
            ShowBook();
        }
        ;
        // Builds a popup menu on bookFile: the clear-records entry (code 36) is always added, and
        // the settings entry (code 37) only for word and sentence books. It relies on bookFile and
        // theBook set by an earlier successful ShowInformation, the only case in which resetBu is
        // enabled.
        if (v == resetBu) {
            bookFile.AddMenu(true, "当前内容库记忆信息清零", 36);
            if (theBook.getBookType() == StoreFile.BOOKTYPE_WORD) {
                bookFile.AddMenu(false, "设置当前内容库", 37);
            }
            ;
            if (theBook.getBookType() == StoreFile.BOOKTYPE_SENTENCE) {
                bookFile.AddMenu(false, "设置当前内容库", 37);
            }
            if (theBook.getBookType() == StoreFile.BOOKTYPE_SENTENCE) {
                if (bookFile.IsNoteBook)
                    ;
            }
            ;
            bookFile.ShowPopupMenu(this, v);
        }
        ;


        // Opens the book chooser on the current database; request code 29 reloads the newly chosen
        // active book on return.
        if (v == BookCaption) {
            Intent intent = new Intent();
            intent.setClass(this, ChooseBook.class);
            intent.putExtra("DBName", New_DB_FILE);
            startActivityForResult(intent, 29);
        }
        ;

    }

}
