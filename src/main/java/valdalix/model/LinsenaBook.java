/*
 * Keeps one book's identity, type, active sequence and numeric settings, the settings as
 * LinsenaDataInfo entries in list. The list must be filled through ClearConfigValue and
 * AddConfigItem; until then every settings getter returns its default. Each settings setter goes
 * through SetConfigValue, which changes the matching entry and writes the same value to
 * SqlHelper.BOOK_CONFIG by StoreID and ItemIndex, so ID must be set first. setActiveSequence is
 * the only other method that writes, and it writes to SqlHelper.BOOK_TABLE.
 */
package valdalix.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;

import valdalix.database.SqlHelper;
import valdalix.database.StoreFile;

/**
 * Book settings live in list as (index, value) pairs. Each getter reads a fixed index and returns
 * its own default when that index is absent. Some indexes hold a different setting by book type:
 * 16 is a word book's trans type and a sentence book's study type; 25 is the "not listened"
 * filter of music and speaking books (types 7, 3) and 26 a word book's judge time, while books
 * with a material list keep their material order in 25 and 26.
 */
public class LinsenaBook {
    private SqlHelper Helper = null;
    private int ID;
    private String BookName;
    /**
     * Settings as (index, value) pairs; reads take the first entry found for an index.
     */
    private ArrayList<LinsenaDataInfo> list = new ArrayList<LinsenaDataInfo>();

    private int BookType;
    private int Sequence;
    private String HashCode;
    private int StoreVer;

    public LinsenaBook(SqlHelper helper) {
        this.Helper = helper;
    }

    public int getStoreVer() {
        return StoreVer;
    }

    public void setStoreVer(int storeVer) {
        this.StoreVer = storeVer;
    }

    public int getStudySentenceType() {
        return (int) GetConfigValue(16, 0);
    }

    public void setStudySentenceType(int value) {
        SetConfigValue(16, value);
    }

    public int getTransType() {
        return (int) GetConfigValue(16, 0);
    }

    public void setTransType(int value) {
        SetConfigValue(16, value);
    }

    public int getGetWordType() {
        return (int) GetConfigValue(8, 0);
    }

    public void setGetWordType(int value) {
        SetConfigValue(8, value);
    }

    public int getMinRoundNum() {
        return (int) GetConfigValue(9, 0);
    }

    public void setMinRoundNum(int value) {
        SetConfigValue(9, value);
    }

    public int getMaxRoundNum() {
        return (int) GetConfigValue(10, 0);
    }

    public void setMaxRoundNum(int value) {
        SetConfigValue(10, value);
    }

    public int getMinAbility() {
        return (int) GetConfigValue(11, 0);
    }

    public void setMinAbility(int value) {
        SetConfigValue(11, value);
    }

    public long getStartTime() {
        return GetConfigValue(18, 0);
    }

    public void setStartTime(long value) {
        SetConfigValue(18, value);
    }

    public long getEndTime() {
        // With no stored entry, the end defaults to now, converted by
        // StoreFile.javaTimeToDelphiTime and truncated to long. That default is recomputed on
        // every call.
        return GetConfigValue(19, (long) StoreFile.javaTimeToDelphiTime(new Date()));
    }

    public void setEndTime(long value) {
        SetConfigValue(19, value);
    }

    public int getMaxAbility() {
        return (int) GetConfigValue(12, 0);
    }

    public void setMaxAbility(int value) {
        SetConfigValue(12, value);
    }

    public int getOrderType() {
        return (int) GetConfigValue(15, 0);
    }

    public void setOrderType(int value) {
        SetConfigValue(15, value);
    }

    public int getAcquaintedValue() {
        return (int) GetConfigValue(7, 20);
    }

    public void setAcquaintedValue(int acquaintedValue) {
        SetConfigValue(7, acquaintedValue);
    }

    public int getPronounceType() {
        return (int) GetConfigValue(14, 0);
    }

    public void setPronounceType(int value) {
        SetConfigValue(14, value);
    }

    public int getSpeed() {
        return (int) GetConfigValue(6, 12);
    }

    public void setSpeed(int speed) {
        SetConfigValue(6, speed);
    }

    public int getActiveSequence() {
        return this.Sequence;
    }

    public void setSequence(int value) {
        this.Sequence = value;
    }

    /**
     * setSequence changes memory only. This also writes the Sequence column of the book row
     * matched by StoreID = ID.
     */
    public void setActiveSequence(int SId) {
        this.Sequence = SId;

        ContentValues values = new ContentValues();
        values.put("Sequence", SId);
        Helper.Update(SqlHelper.BOOK_TABLE, values, "StoreID = " + ID, null);
    }

    public int getReciteType() {
        return (int) GetConfigValue(13, 1);
    }

    public void setReciteType(int iValue) {
        SetConfigValue(13, iValue);
    }

    public int getFilterValue() {
        // Never below 30: a stored 10 reads as 30, and a stored 45 reads as 45.
        return Math.max((int) GetConfigValue(20, 30), 30);
    }

    public void setFilterValue(int value) {
        SetConfigValue(20, value);
    }

    public int getJudgeTimeValue() {
        int value = (int) GetConfigValue(26, 3000);
        // Zero or negative falls back to 3000, and positive values below 1000 are raised. For
        // example, 500 reads as 1000 and 2500 stays 2500.
        return value <= 0 ? 3000 : Math.max(value, 1000);
    }

    public int getReciteTimeValue() {
        // Same rule with a 4000 fallback: 0 reads as 4000 and 200 reads as 1000.
        int value = (int) GetConfigValue(27, 4000);
        return value <= 0 ? 4000 : Math.max(value, 1000);
    }

    public void setJudgeTimeValue(int iValue) {
        SetConfigValue(26, iValue);
    }

    public void setReciteTimeValue(int iValue) {
        SetConfigValue(27, iValue);
    }

    public int getFirstValue() {
        return (int) GetConfigValue(1, 8);
    }

    public void setFirstValue(int firstValue) {
        SetConfigValue(1, firstValue);
    }

    public int getSecondValue() {
        return (int) GetConfigValue(2, 3);
    }

    public void setSecondValue(int value) {
        SetConfigValue(2, value);
    }

    public int getTotalStudyTime() {
        return (int) GetConfigValue(17, 0);
    }

    public void setTotalStudyTime(int iTimeValue) {
        SetConfigValue(17, iTimeValue);
    }

    public int getWordInterval() {
        return (int) GetConfigValue(3, 8);
    }

    public void setWordInterval(int value) {
        SetConfigValue(3, value);
    }

    //单词等级难度
    public int getHardnessUnListening() {
        return (int) GetConfigValue(25, 0);
    }

    public int getHardnessUnknown() {
        return (int) GetConfigValue(21, 0);
    }

    public int getHardnessEasy() {
        return (int) GetConfigValue(22, 0);
    }

    public int getHardnessMiddle() {
        return (int) GetConfigValue(23, 0);
    }

    public int getHardnessHard() {
        return (int) GetConfigValue(24, 0);
    }

    public int getMaterialOrderIndex() {
        return (int) GetConfigValue(25, 0);
    }

    public void setMaterialOrderIndex(int iMaterialOrderIndex) {
        // Choosing the stored index again bumps the order type, and choosing a new one resets it.
        // For example, with index 2 and type 0, choosing 2 gives type 1, 2 again gives type 2, and
        // 3 gives type 0. The comparison must run before index 25 is overwritten. Nothing changes
        // when entries 25 and 26 are absent from list.
        if (iMaterialOrderIndex == getMaterialOrderIndex()) {
            setMaterialOrderType(getMaterialOrderType() + 1);
        } else {
            setMaterialOrderType(0);
        }
        SetConfigValue(25, iMaterialOrderIndex);
    }

    public int getMaterialOrderType() {
        return (int) GetConfigValue(26, 0);
    }

    public void setMaterialOrderType(int iMaterialOrderType) {
        SetConfigValue(26, iMaterialOrderType);
    }

    public void setHardnessUnListening(int value) {
        SetConfigValue(25, value);
    }

    public void setHardnessUnknown(int value) {
        SetConfigValue(21, value);
    }

    public void setHardnessEasy(int value) {
        SetConfigValue(22, value);
    }

    public void setHardnessMiddle(int value) {
        SetConfigValue(23, value);
    }

    public void setHardnessHard(int value) {
        SetConfigValue(24, value);
    }

    //练习抽词方面。
    public int getGroupWordCount()//每组单词的数量
    {
        // At least 5 words per group: a stored 3 reads as 5, and the default is 25.
        return Math.max((int) GetConfigValue(4, 25), 5);
    }

    public void setGroupWordCount(int iWordCount) {
        SetConfigValue(4, iWordCount);
    }

    public int getPoolFloorWordCount() {
        return (int) GetConfigValue(5, 20);
    }

    public void setPoolFloorWordCount(int iWordCount) {
        SetConfigValue(5, iWordCount);
    }

    public int getBookType() {
        return BookType;
    }

    public void setBookType(int bookType) {
        BookType = bookType;
    }

    /**
     * Clears memory only; no database rows are touched.
     */
    public void ClearConfigValue() {
        list.clear();
    }

    /**
     * Appends without checking for an existing index, so loading an index twice leaves a duplicate
     * whose first copy wins on reads.
     */
    public void AddConfigItem(int vidx, long value) {
        list.add(new LinsenaDataInfo(vidx, value));
    }

    /**
     * @param vidx         值索引
     * @param defaultValue 缺省值
     * @return 某项设置对应的值
     */
    public long GetConfigValue(int vidx, long defaultValue) {
        // Linear scan. The first entry with a matching index wins; otherwise the passed default is
        // returned unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIndex() == vidx) {
                defaultValue = list.get(i).getLongValue();
                break;
            }
        }
        return defaultValue;
    }

    public void SetConfigValue(int vidx, long value) {
        // Only existing entries are updated: an index missing from list stays missing, and nothing
        // is written to the database. The loop doesn't stop at the first match, so every duplicate
        // entry is updated and each one issues its own Helper.Update.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIndex() == vidx) {
                list.get(i).setValue(value);

                ContentValues values = new ContentValues();
                values.put("Value", value);
                Helper.Update(SqlHelper.BOOK_CONFIG, values, " (StoreID = " + ID + ")" +
                        " and (ItemIndex = " + vidx + ")", null);
            }
        }
    }

    public void setID(int sID) {
        ID = sID;
    }

    public int getID() {
        return ID;
    }

    public void setBookName(String sName) {
        BookName = sName;
    }

    public String getBookName() {
        return BookName;
    }

    public String getHashCode() {
        return HashCode;
    }

    public void setHashCode(String hashCode) {
        this.HashCode = hashCode;
    }

}
