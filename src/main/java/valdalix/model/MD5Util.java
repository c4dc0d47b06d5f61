/*
 * Computes the MD5 digest of a string and returns it as 32 lowercase hex characters, two per byte.
 * The bytes come from the given charset, or from the platform default when the charset is null or
 * empty. A null plainText throws inside the try, so the result stays null.
 */
package valdalix.model;

import java.security.MessageDigest;

public class MD5Util
{  
	 /**  
		* 全局数组  
		*/   
	private final static String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};  

	/**  
		* 返回字节的两位16进制字串  
		* @param bByte  
		* @return  
		*/   
	private static String byteToArrayString(byte bByte){  
		int iRet = bByte;   
		// Adding 256 turns a signed byte into 0–255: -1 becomes 255 and prints "ff", while 10
		// prints "0a".
		if (iRet < 0){
			iRet += 256;
		}
		int iD1 = iRet / 16;   
		int iD2 = iRet % 16;  
		return hexDigits[iD1] + hexDigits[iD2]; 
	}  

	/**  
		* 转换字节数组为16进制字串  
		* @param bByte  
		* @return  
		*/   
	private static String byteArrayToHexString(byte[] bByte){  
		StringBuffer sBuffer = new StringBuffer();   
		for (int i = 0; i < bByte.length; i++) { 
			sBuffer.append(byteToArrayString(bByte[i]));  
		}  
		return sBuffer.toString();  
	}  

	/** 
		* MD5编码 
		* @param plainText 原始字符串
		* @param charset 编码
		* @return  
		*/  
	public static String MD5Encode(String plainText,String charset) {
		String sl = null;
		try {
			sl = new String(plainText);
			MessageDigest md = MessageDigest.getInstance("MD5");
			if(charset == null || "".equals(charset)){
				sl=byteArrayToHexString(md.digest(sl.getBytes() ));				
			}else{
				sl=byteArrayToHexString(md.digest(sl.getBytes(charset) ));				
			}
		} catch (Exception ex) { 
		} 
		return sl;
	}  

}
