/*
 * Holds one word or short sentence of a resource package, extending Word with its text fields and
 * quiz state. Several text fields are read as hex strings of DES ciphertext. Their decrypting
 * getters run DecryptString, which turns hex pairs back into bytes and hands them to Des.decrypt.
 * EncryptString goes the other way: it pads the text with spaces and hex-encodes the Des.desCrypto
 * output. Most setters change memory only. A handful also write one column of this word's row in
 * SqlHelper.WORD_TABLE, through the helper given to the constructor and keyed by getID() from
 * Word.
 */
package valdalix.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;

import valdalix.database.Des;
import valdalix.database.SqlHelper;

/**
 * 一个资源包中的一个单词或短句
 */
public class FullWord extends Word {

    private int Versatile;//多功能指数
    /**
     * WordName, Sentence and WordTrans are decrypted on read only by getWordName and the
     * getExercise getters; the plain getters return them as stored.
     */
    private String WordName = "",//单词名称
            WordSymbol = "",//音标
            WordTrans = "",//释义
            BookTrans = "",
            Sentence = "",//单词例句
            Translation = "";//单词例句翻译
    private boolean finished = false;//单词是否已掌握
    private int SelectIndex;//选题的序号
    private int TestPosition;//测验位置
    /**
     * Stored as is; getExerciseExplain decrypts it with the same key as the word name.
     */
    private String Explain = "";
    /**
     * Synonymy and Antonym are decrypted by their own getters, with a key different from the one
     * the other fields use.
     */
    private String Synonymy = "";
    private String Antonym = "";
    private String Analopy = "";
    private String GREAntonym = "";
    private String Aids = "";
    /**
     * Every persisting setter calls Helper.Update directly, so the helper passed in must be
     * non-null before any of them runs.
     */
    private SqlHelper Helper = null;
    private int BookID;//每一个单词是属于一个书本的。
    private int WordID;
    private int QuestionType;

    private String hashCode = "";
    private int AppearNumber;//做题累计出现次数
    /**
     * Stays null until setChoiceList is called.
     */
    private ArrayList<String> ChoiceList = null;
    private boolean ShowTranslation = true;
    private int ReciteRound;//背诵轮数
    /**
     * Doubles as the font size. setFontSize writes it to memory and to the database, getFontSize
     * reads it, and setKeyIndex changes memory only.
     */
    private int KeyIndex;

    /**
     * 构造函数
     */
    public FullWord(SqlHelper helper) {
        this.Helper = helper;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * The page index is the ReciteCount inherited from Word, so paging and recite count share one
     * value.
     */
    public int getPageIndex() {
        return getReciteCount();
    }

    public void setPageIndex(int pageIndex) {
        // Cast to short for the in-memory copy, then persisted to the ReciteCount column of the
        // row matched by getID().
        super.setReciteCount((short) pageIndex);

        ContentValues values = new ContentValues();
        values.put("ReciteCount", pageIndex);
        Helper.Update(SqlHelper.WORD_TABLE, values, "ID = " + getID(), null);
    }

    public String getBookTrans() {
        return BookTrans;
    }

    public void setBookTrans(String bookTrans) {
        BookTrans = bookTrans;
    }

    public int getReciteRound() {//测验出现的轮数
        return ReciteRound;
    }

    /**
     * Returns the same ReciteRound as getReciteRound; no separate field backs it.
     */
    public int getShowQuestionType() {//显示测验的轮数
        return ReciteRound;
    }

    public void setReciteRound(int ReciteRound) {
        this.ReciteRound = ReciteRound;
    }

    public int getSelectIndex() {
        return SelectIndex;
    }

    public void setSelectIndex(int SelectIndex) {
        this.SelectIndex = SelectIndex;
    }

    public ArrayList<String> getChoiceList() {
        return ChoiceList;
    }

    public void setChoiceList(ArrayList<String> ChoiceList) {
        this.ChoiceList = ChoiceList;
    }

    public int getQuestionType() {
        return QuestionType;
    }

    public void setQuestionType(int QuestionType) {
        this.QuestionType = QuestionType;
    }

    public int getKeyIndex() {
        return KeyIndex;
    }

    public void setKeyIndex(int iKey) {
        this.KeyIndex = iKey;
    }

    public int getVersatile() {
        return Versatile;
    }

    /**
     * Updates KeyIndex in memory and in the KeyIndex column of this word's row. The row is matched
     * by getID(), so the Word ID must already be set.
     */
    public void setFontSize(int iValue) {
        this.KeyIndex = iValue;

        ContentValues values = new ContentValues();
        values.put("KeyIndex", iValue);
        Helper.Update(SqlHelper.WORD_TABLE, values, "ID = " + getID(), null);
    }

    public int getFontSize() {
        return this.KeyIndex;
    }

    /**
     * Sets the hardness kept by Word, then stores the same value in the Hardness column.
     */
    public void setMaterialHardness(byte iHardness) {
        setHardness(iHardness);

        ContentValues values = new ContentValues();
        values.put("Hardness", iHardness);
        Helper.Update(SqlHelper.WORD_TABLE, values, "ID = " + getID(), null);
    }

    public void setVersatile(int versatile) {
        this.Versatile = versatile;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public boolean isShowTranslation() {
        return ShowTranslation;
    }

    public void setShowTranslation(boolean ShowTranslation) {
        this.ShowTranslation = ShowTranslation;
    }

    public int getAppearNumber() {
        return AppearNumber;
    }

    public void setAppearNumber(int AppearNumber) {
        this.AppearNumber = AppearNumber;
    }

    public int getBookID() {
        return BookID;
    }

    public void setBookID(int BookID) {
        this.BookID = BookID;
    }

    public int getWordID() {
        return WordID;
    }

    public void setWordID(int WordID) {
        this.WordID = WordID;
    }

    public String getSentence() {
        return Sentence;
    }

    /**
     * Decrypts the stored example sentence; getSentence returns it still encrypted.
     */
    public String getExerciseSentence() {
        return DecryptString(Sentence, "OneDream");
    }

    /**
     * Decrypts WordTrans, which getWordTrans and getArticlePageInfo return undecrypted.
     */
    public String getExerciseTrans() {
        return DecryptString(WordTrans, "OneDream");
    }

    public void setSentence(String Sentence) {
        this.Sentence = Sentence;
    }

    public String getTranslation() {
        return Translation;
    }

    public void setTranslation(String Translation) {
        this.Translation = Translation;
    }

    public void setTestPosition(int iValue) {
        this.TestPosition = iValue;
    }

    public int getTestPosition() {
        return TestPosition;
    }

    public void setWordName(String Name) {
        WordName = Name;
    }

    /**
     * Maps one uppercase hex digit to 0..15; for example 'C' gives 12 and '7' gives 7. Lowercase
     * letters and any other byte yield -1, which DecryptString treats as invalid input. Both the
     * input and the result are written to the Android log.
     */
    private static byte Exchange(byte input) {
        byte temp = -1;
        Log.i("Des7", input + "");

        if ('A' <= input && input <= 'F')//A - F
        {
            temp = (byte) (input - 'A' + 10);
        } else if ('0' <= input && input <= '9')//0 - 9
        {
            temp = (byte) (input - '0');
        }
        Log.i("Des6", temp + "");
        return temp;
    }

    /**
     * Builds count copies of tmpChar by repeated concatenation; a count of zero or less returns an
     * empty string.
     */
    public static final String StringOfChar(int count, char tmpChar) {
        String result = "";
        int i;
        for (i = 1; i <= count; i++)
            result += tmpChar;
        return result;
    }

    /**
     * Encodes each byte as two uppercase hex digits, high nibble first. The & 0x0F after the shift
     * drops the sign extension, so byte -1 (0xFF) gives "FF" rather than a negative index.
     */
    public static final String PrintArray(byte[] arrByte) {
        char[] arrHex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        String result = "";
        for (int i = 0; i < arrByte.length; i++) {
            result += arrHex[arrByte[i] >> 4 & 0x0F];
            result += arrHex[arrByte[i] & 0x0F];
        }
        return result;
    }

    /**
     * Null or empty input returns an empty string. A failure in Des.desCrypto is printed and also
     * yields an empty string, so callers see the same result in both cases.
     */
    public static final String EncryptString(String input, String passwd) {
        if (null != input && !input.isEmpty()) {
            // 用空格补齐到8的整数倍
            int count = (int) Math.ceil(input.length() / 8.0) * 8;
            input += StringOfChar(count - input.length(), ' ');
            // Converted with the platform default charset.
            byte[] tmpList = input.getBytes();
            String result = "";

            try {
                result = PrintArray(Des.desCrypto(tmpList, passwd));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
        return "";
    }

    /**
     * Reverses EncryptString: it reads the input as pairs of uppercase hex digits, rebuilds the
     * bytes and decrypts them with Des.decrypt. Null, empty or undecryptable input returns an
     * empty string.
     */
    public static final String DecryptString(String input, String passwd) {
        String result = "";
        if (null != input && !input.isEmpty()) {
            int size = input.length();
            // An odd-length input leaves its last character unused, because size / 2 rounds down
            // and a pair is only completed at an odd i.
            byte[] source = new byte[size / 2];
            byte[] temp = input.getBytes();
            for (int i = 0; i < size; i++) {
                try {
                    // Each pair is assembled when i reaches its second character; for example,
                    // "4A" puts 4 * 16 + 10 = 74 into source[0].
                    if ((i % 2) == 1) {
                        byte hValue = Exchange(temp[i - 1]);
                        byte lValue = Exchange(temp[i]);
                        // A single non-hex character makes the whole result empty.
                        if ((-1 == hValue) || (-1 == lValue)) {
                            return "";
                        } else {
                            source[i / 2] = (byte) (hValue * 16 + lValue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            try {
                temp = Des.decrypt(source, passwd);
                // The two appended spaces make result non-empty, so the final trim runs. It strips
                // them along with the space padding EncryptString added; an empty plaintext ends
                // up as "".
                result = (new String(temp)) + "  ";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result.isEmpty() ? result : result.trim();
    }

    /**
     * Decrypts the stored name; GetWordSentence returns it still encrypted.
     */
    public String getWordName() {
        return DecryptString(WordName, "OneDream");
    }

    public String GetWordSentence() {
        return WordName;
    }

    public void setWordTrans(String WordTrans) {
        this.WordTrans = WordTrans;
    }

    /**
     * @param info 文章页面内容
     */
    public void setArticlePageInfo(String info) {
        // Article page text reuses the WordTrans field and column, so it replaces any translation
        // held there.
        WordTrans = info;

        ContentValues values = new ContentValues();
        values.put("WordTrans", info);
        Helper.Update(SqlHelper.WORD_TABLE, values, "ID = " + getID(), null);
    }

    public void setStudyMaterialTime(double studyTime) {
        // Stores the time through Word and in the ReciteTime column of this word's row.
        setReciteTime(studyTime);

        ContentValues values = new ContentValues();
        values.put("ReciteTime", studyTime);
        Helper.Update(SqlHelper.WORD_TABLE, values, "ID = " + getID(), null);
    }

    public String getArticlePageInfo() {
        return WordTrans;
    }

    public String getWordTrans() {
        return WordTrans;
    }

    public void setWordSymbol(String WordSymbol) {
        this.WordSymbol = WordSymbol;
    }

    public String getWordSymbol() {
        return WordSymbol;
    }

    public String getExplain() {
        return Explain;
    }

    public String getExerciseExplain() {
        return DecryptString(Explain, "OneDream");
    }

    public void setExplain(String Explain) {
        this.Explain = Explain;
    }

    public String getSynonymy() {
        return DecryptString(Synonymy, "TwoHorse");
    }

    public void setSynonymy(String Synonymy) {
        this.Synonymy = Synonymy;
    }

    public String getAntonym() {
        return DecryptString(Antonym, "TwoHorse");
    }

    public void setAntonym(String Antonym) {
        this.Antonym = Antonym;
    }

    public String getAnalopy() {
        return Analopy;
    }

    public void setAnalopy(String Analopy) {
        this.Analopy = Analopy;
    }

    public String getGREAntonym() {
        return GREAntonym;
    }

    public void setGREAntonym(String GREAntonym) {
        this.GREAntonym = GREAntonym;
    }

    public String getAids() {
        return Aids;
    }

    public void setAids(String Aids) {
        this.Aids = Aids;
    }

}
