/*
 * Describes one data item: a file name plus size, dates, version, price and rental values. When
 * the data type is 5 or 6, the first constructor parses most of these values out of an
 * underscore-separated name. Several fields are read through more than one accessor, so Index,
 * FileSize, LastModified, SimpleFile and Enabled each serve different callers under different
 * names. Hashcode is written by three paths (parsing, the MD5 of SimpleFile, and setPassWord's
 * FullWord encryption), and whichever runs last wins. The class is also its own Comparator,
 * ordering items by file name.
 */
package valdalix.model;

import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.Random;

public class LinsenaDataInfo implements Comparator<LinsenaDataInfo> {
	
	/**
	 * Also read as study count, ID and colour. GetColor overwrites it while it still holds
	 * Color.BLACK.
	 */
	private int Index;//下列列表号
	private String FileName;//单词本名
	private String SimpleFile;
	private boolean Enabled;//是否支持
	private String Hashcode;//MD5 密码
	private long FileSize;//文件大小
	
	/**
	 * These initial values remain whenever a constructor does not overwrite them, for example for
	 * every data type other than 5 or 6 in the first constructor.
	 */
	private long LastModified = 40544;//最后修改日期
	private byte Hardness = -1;//听力等级
	private long Price = -1;//价格
	private int MajorVer = 3;
	private int MinorVer = 0;
	private byte DataType = 0;
	private long ExpireDate = 43466;//截至日期
	private long LimitDate = 44197;//限制最后使用日期
	private int RentValue = 5;//每天的租金

	
	public long getPrice() {
		return Price;
	}

	public void setPrice(long Price) {
		this.Price=Price;
	}
	public long getExpireDate() {
		return ExpireDate;
	}

	public void setExpireDate(long ExpireDate) {
		this.ExpireDate=ExpireDate;
	}
	
	public long getLimitDate() {
		return LimitDate;
	}

	public void setLimitDate(long LimitDate) {
		this.LimitDate=LimitDate;
	}
	public int getRentValue() {
		return RentValue;
	}
	public void setRentValue(int RentValue) {
		this.RentValue=RentValue;
	}
	public int getMajorVer() {
		return MajorVer;
	}
	public int getMinorVer() {
		return MinorVer;
	}
	
	public byte getDataType() {
		return this.DataType;
	}
	public void setDataType(byte DataType)
	{
		this.DataType =DataType;
	}
	
	public String getHashcode() {
		return this.Hashcode;
	}
	/**
	 * Returns an empty string for a missing or empty Hashcode instead of passing it to
	 * FullWord.DecryptString; otherwise it decrypts with the same fixed key that setPassWord
	 * encrypts with.
	 */
	public String GetUserKey() {
		if (Hashcode==null || Hashcode.isEmpty())
			return "";
		return FullWord.DecryptString(Hashcode, "OneDream");
	}

	public String GetPassWord()
	{
		return Hashcode;
	}
	
	
	public byte getHardness() {
		return this.Hardness;
	}
	public String getHardnessValue() {
		return String.valueOf(this.Hardness);
	}
	/**
	 * Values -1 to 3 each have their own label. Since the switch has no default, any other byte
	 * keeps the initial value of ret, the same label as 0.
	 */
	public String getHardnessString() {
		String ret="未定";
		switch(getHardness()){
		case -1:ret="未听";break;
		case 0:ret="未定";break;
		case 1:ret="容易";break;
		case 2:ret="中等";break;
		case 3:ret="困难";break;
		}
		return ret;
	}

	public void setHardness(byte Hardness) {
		this.Hardness=Hardness;
	}

	public String getSimpleFile() {
		return SimpleFile;
	}
	/**
	 * Overwrites Hashcode, so a later setSimpleFile call replaces the stored password with an MD5
	 * of the name, and the reverse order does the opposite.
	 */
	public void setPassWord(String PassWord) {
		Hashcode = FullWord.EncryptString(PassWord, "OneDream");
	}

	public void setSimpleFile(String SimpleFile) {
		this.SimpleFile = SimpleFile;
		// Hashcode is recomputed from the new name; a null name makes stringToMD5 throw
		// NullPointerException.
		Hashcode = stringToMD5(this.SimpleFile);
	}
	
    /**
     * Digests the UTF-8 bytes and formats them through FullWord.PrintArray; if either checked
     * exception occurs, the stack trace is printed and an empty string is returned.
     */
    public static String stringToMD5(String plainText) {  
        try {
			MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(plainText.getBytes("UTF-8"));
	        byte b[] = md.digest();  
	        return FullWord.PrintArray(b);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
        return "";
    }

	public LinsenaDataInfo(String FileName, boolean Enabled,byte DataType){
		this.FileName=FileName;
		this.Enabled= Enabled;
		this.DataType =DataType;
		// Type 5 layout is part 0 name, 1 index, 2 size, 3 hash, 5 expire date; part 4 and
		// anything after part 8 are not read. For example "Book_3_2048_ab_x_900_a_b_c" gives
		// SimpleFile "Book", Index 3, FileSize 2048, Hashcode "ab" and ExpireDate 900. With fewer
		// than nine parts the defaults stay, and a non-numeric value in a numeric part throws
		// NumberFormatException.
		if (DataType == 5){
			String TheFiles[]=this.FileName.split("_");
			if (TheFiles.length >= 9){
				this.SimpleFile=TheFiles[0];
				this.Index = Integer.valueOf(TheFiles[1]);
				this.FileSize = Long.valueOf(TheFiles[2]);
				this.Hashcode = TheFiles[3];
				this.ExpireDate = Long.valueOf(TheFiles[5]);
			}
		}

		// Type 6 needs ten parts and follows the layout in the comment below. Price is parsed as
		// an int and widened, so it must fit the int range; unlike type 5, Hashcode is not set
		// here.
		if (DataType == 6){
			String TheFiles[]=this.FileName.split("_");
			if (TheFiles.length >= 10){
				this.SimpleFile=TheFiles[0];
				this.Index = Integer.valueOf(TheFiles[1]);
				this.Price = Integer.valueOf(TheFiles[2]);
				this.LastModified = Long.valueOf(TheFiles[3]);
				this.MajorVer = Integer.valueOf(TheFiles[4]);
				this.MinorVer = Integer.valueOf(TheFiles[5]);
				this.FileSize = Long.valueOf(TheFiles[6]);
				//Name_DataID_Price_LastModify_MajorVer_MinorVer_Size_ExpireDate_LimitDate_Rent_...
				this.ExpireDate = Long.valueOf(TheFiles[7]);
				this.LimitDate = Long.valueOf(TheFiles[8]);
				this.RentValue = Integer.valueOf(TheFiles[9]);					
			}
		}
	}	
 
	/**
	 * Hashcode is derived from SimpleFile here, so SimpleFile must not be null; FileSize is
	 * auto-unboxed, so a null Long throws.
	 */
	public LinsenaDataInfo(String FileName, Long FileSize,String SimpleFile,byte DataType){
		this.FileName=FileName;
		this.FileSize=FileSize;
		this.SimpleFile = SimpleFile;
		Hashcode = stringToMD5(this.SimpleFile);
		this.DataType = DataType;
	}

	public LinsenaDataInfo(String FileName, Long FileSize,long LastModified,byte DataType){
		this.FileName=FileName;
		this.FileSize=FileSize;
		this.LastModified=LastModified;
		this.DataType = DataType;
		this.Index=Color.BLACK;//GetColor 据此生成随机颜色
	}
	
	/**
	 * Only Index and FileName are set: FileSize stays 0, Hashcode null, and the other fields keep
	 * their initial values.
	 */
	public LinsenaDataInfo(int Index, String FileName) {
		this.Index=Index;
		this.FileName=FileName;
	}	
	
	/**
	 * FileName and Hashcode stay null; FileSize is unboxed, so a null Long throws.
	 */
	public LinsenaDataInfo(int Index, Long FileSize) {
		this.Index=Index;
		this.FileSize=FileSize;
	}	

	
	public boolean isEnabled() {
		return Enabled;
	}
	public void setEnabled(boolean Enabled) {
		this.Enabled=Enabled;
	}
	public int getIndex() {
		return this.Index;
	}
	
	public int getStudyCount() {
		return this.Index;
	}

	public void setStudyCount(int StudyCount) {
		this.Index=StudyCount;
	}

	
	/**
	 * setValue, getLongValue, getIntValue and GetFluentValue all use FileSize; getIntValue returns
	 * the full long without narrowing.
	 */
	public void setValue(long BusinessValue) {
		FileSize=BusinessValue;
	}
	public long getLongValue() {
		return FileSize;
	}

	public long getIntValue() {
		return FileSize;
	}

	public void setIndex(int Index) {
		this.Index=Index;
	}
	public long getLastModified() {
		return LastModified;
	}
	public void setLastModified(long lastModified) {
		LastModified = lastModified;
	}
	public String getFileName() {
		return FileName;
	}
	public void setFileName(String FileName) {
		this.FileName=FileName;
	}
	public long getFileSize() {
		return FileSize;
	}
	public void setFileSize(long FileSize) {
		this.FileSize=FileSize;
	}
	/**
	 * The random colour has red 0–254 and green and blue 0–209. Because it is stored in Index,
	 * later calls return the same colour, and getIndex, getID and getStudyCount then read that
	 * colour value.
	 */
	public int GetColor()
	{
		if (Index==Color.BLACK)
		{
			Random random = new Random();
			Index=Color.rgb(random.nextInt(255), random.nextInt(210), random.nextInt(210));
		}
		return Index;
	}
	
	/**
	 * IsSuccess reads the same flag as isEnabled, GetUserName reads SimpleFile, and
	 * GetInitialFluent reads LastModified.
	 */
	public boolean IsSuccess()
	{
		return Enabled;
	}
	public String GetUserName()
	{
		return SimpleFile;
	}
	
	public long GetFluentValue()
	{
		return FileSize;
	}

	public long GetInitialFluent()
	{
		return LastModified;
	}
	
	public int getID()
	{
		return Index;
	}
	public String GetName()
	{
		return FileName;
	}

	
	/**
	 * Null items sort before non-null ones, and two nulls are equal. Otherwise file names are
	 * compared with String.compareTo, which is case-sensitive and goes by UTF-16 code unit.
	 */
	@Override
	public int compare(LinsenaDataInfo lhs, LinsenaDataInfo rhs) {
		if (lhs==null){
			if(rhs==null)
				return 0;
			return -1;
		}else{
			if(rhs==null)
				return 1;			
		}
		return lhs.getFileName().compareTo(rhs.getFileName());
	}
}
