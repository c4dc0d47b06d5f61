/*
 * Encrypts and decrypts byte arrays with DES. Each call builds its own key from the password's
 * bytes through DESKeySpec and a SecretKeyFactory, so the two methods share no state. main runs a
 * round trip: it encrypts a sample string, prints the result as a String, then decrypts it with
 * the same password and prints that.
 */
package valdalix.database;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Des {

    public static void main(String args[]) throws UnsupportedEncodingException {

        byte[] encryptokens = desCrypto("我是中国人".getBytes(),"changeme");
        System.out.println("加密后内容为：" + new String(encryptokens));

        try {
            // If desCrypto returned null, decrypt throws here and the catch below prints the stack
            // trace.
            byte[] decrypttokens = decrypt(encryptokens,"changeme");
            System.out.println("加密前内容为：" + new String(decrypttokens));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the doFinal result, or prints the failure and returns null; DESKeySpec throws for a
     * password shorter than eight bytes, which also ends in null.
     */
    public static byte[] desCrypto(byte[] datasource,String password){
        try{
            SecureRandom random = new SecureRandom();
            DESKeySpec desKey =new DESKeySpec(password.getBytes());

            //创建一个密匙工厂，然后用它把DESKeySpec转换成SecretKey对象
            SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
            SecretKey securekey = keyFactory.generateSecret(desKey);
            //Cipher对象实际完成加密操作
            Cipher cipher=Cipher.getInstance("DES");
            //用密匙初始化Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE,securekey,random);
            //正式执行加密操作
            return cipher.doFinal(datasource);

        }catch(Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike desCrypto, failures reach the caller as exceptions. With NoPadding, doFinal expects
     * input whose length is a multiple of the eight-byte DES block.
     */
    public static byte[] decrypt(byte[] datasource,String password) throws Exception{
        //DES算法要求有一个可信任的随机数源
        SecureRandom random = new SecureRandom();
        //创建一个DESKeySpec对象
        DESKeySpec desKey=new DESKeySpec(password.getBytes());
        //创建一个密匙工厂
        SecretKeyFactory keyFactory=SecretKeyFactory.getInstance("DES");
        //DESKeySpec转换成一个SecretKey对象
        SecretKey securekey=keyFactory.generateSecret(desKey);
        //Cipher对象实际完成解密操作
        Cipher cipher=Cipher.getInstance("DES/ECB/NoPadding");
        //用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE,securekey,random);
        //正式执行解密操作
        return cipher.doFinal(datasource);

    }


}
