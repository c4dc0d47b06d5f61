/*
 * Static helpers used across the app. The core is reading and writing the "LinsenaShare"
 * preferences, either from an Activity or from the application context through MyApplication. On
 * top of that it stores JSON there and derives the current user's id, name and directory from a
 * stored user record. It also covers toasts, file operations, time stamps, a confirm dialog, a
 * network check, and mappings from a function type to a data folder or raw resource.
 * User-dependent settings prefix their keys with getUserName(), so each user keeps separate text
 * size and background values.
 */
package valdalix.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import valdalix.activitys.Main;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>Linsena工具类</h1>
 * 相关工具方法集合
 * 
 *
 */
public class LinsenaUtil
{
	/**
	 * Default greys: white is rgb(222,222,222), and the divider is 36 darker, rgb(186,186,186).
	 */
	private static int WhiteColorFactor = 222;
	private static int DividerColorFactor = 36;
	/**
	 * All preference helpers share the "LinsenaShare" file in private mode. commit() writes
	 * synchronously, so each call blocks the calling thread on disk I/O.
	 */
	public static void WriteIniLong(Activity activity, String Key, long value)
	{
		SharedPreferences sp = activity.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(Key, value);
		editor.commit();
	}

	/**
	 * Same write as the Activity overload but through the application context, so it works without
	 * an Activity; both reach the same preferences file.
	 */
	public static void WriteIniLong(String Key, long value)
	{
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(Key, value);
		editor.commit();
	}
	
	public static void WriteIniInt(Activity activity, String Key, int value)
	{
		SharedPreferences sp = activity.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(Key, value);
		editor.commit();
	}
	
	public static void WriteIniString(Activity activity, String Key, String value)
	{
		SharedPreferences sp = activity.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Key, value);
		editor.commit();
	}

	/**
	 * String.valueOf stores the text "null" for a null object, which ReadJson later fails to parse
	 * and returns as null.
	 */
	public static void WriteJson(String Key, JSONObject json)
	{
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Key, String.valueOf(json));
		editor.commit();
	}

	public static void WriteJsonArray(String Key, JSONArray jsonArray)
	{
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Key, String.valueOf(jsonArray));
		editor.commit();
	}

	/**
	 * Returns null when the key is missing, holds an empty string or holds text that is not a JSON
	 * object; parse errors are swallowed, so callers must check for null.
	 */
	public static JSONObject ReadJson(String Key)
	{
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		String value =sp.getString(Key,"");
		JSONObject jsonObject = null;
		if(value != null && !value.isEmpty()) {
			try {
				jsonObject = new JSONObject(value);
			} catch (Exception e) {

			}
		}
		return jsonObject;
	}
	public static JSONArray ReadJsonArray(String Key)
	{
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		String value =sp.getString(Key,"");
		JSONArray jsonArray = null;
		if(value != null && !value.isEmpty()) {
			try {
				jsonArray = new JSONArray(value);
			} catch (Exception e) {

			}
		}
		return jsonArray;
	}

	/**
	 * Falls back to 10000 when no user record is stored or the record has no usable User_ID.
	 */
	public static int getUserID(){
		int User_ID = 10000;
		JSONObject TheUserJson = ReadJson("LinsenaUserJsonItem");
		if (TheUserJson != null){
			try {
				User_ID = TheUserJson.getInt("User_ID");
			} catch (Exception e) {

			}
		}
		return User_ID;
	}

	/**
	 * There are three outcomes. No stored record gives "linsena". A record without User_Phone
	 * gives an empty string, because phone is cleared before the lookup. One fixed phone value is
	 * mapped back to "linsena", so it shares that user's keys and directory.
	 */
	public static String getUserName(){
		String phone = "linsena";
		JSONObject TheUserJson = ReadJson("LinsenaUserJsonItem");
		if (TheUserJson !=null){
			phone = "";
			try {
				phone = TheUserJson.getString("User_Phone");
			} catch (Exception e) {

			}
			if (phone.equals("8613600000000"))
				phone = "linsena";
		}
		return phone;
	}

	/**
	 * Joins Main.APP_PATH, the user name and a separator; with an empty user name the result is
	 * APP_PATH followed by a bare separator.
	 */
	public static String getUserDir(){
		return Main.APP_PATH+getUserName()+File.separator;
	}

	public static void WriteIniString(String Key, String value)
	{
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Key, value);
		editor.commit();
	}
	
	public static void WriteIniBoolean(Activity activity, String Key, boolean value)
	{
		SharedPreferences sp = activity.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(Key, value);
		editor.commit();
	}
	
	public static long ReadIniLong(Activity activity, String Key,long defValue){
		SharedPreferences sp = activity.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		return sp.getLong(Key, defValue);
	}
	
	public static int ReadIniInt(Activity activity, String Key,int defValue){
		SharedPreferences sp = activity.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		return sp.getInt(Key, defValue);
	}
	
	public static boolean ReadIniBoolean(Activity activity, String Key,boolean defValue){
		SharedPreferences sp = activity.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		return sp.getBoolean(Key, defValue);
	}
	public static String ReadIniString(Activity activity, String Key,String defValue){
		SharedPreferences sp = activity.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		return sp.getString(Key, defValue);
	}

	public static String ReadIniString(String Key,String defValue){
		SharedPreferences sp = MyApplication.getAppContext().getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
		return sp.getString(Key, defValue);
	}

	//计算文件大小（MB，向上取整）
	public static String getMCountString(long FileSize){
		// Adding 1048575 before dividing rounds up: 0 gives "0", 1 and 1048576 give "1", and
		// 1048577 gives "2".
		return String.valueOf(
			(FileSize + 1024 * 1024 - 1)/ (1024 * 1024));
	}

	public static void DisplayToastShort(Activity theActivity , String TheInfo){
        Toast.makeText(theActivity, TheInfo, Toast.LENGTH_SHORT).show();
    }

    public static void DisplayToastShort(String TheInfo){
        Toast.makeText(MyApplication.getAppContext(), TheInfo, Toast.LENGTH_SHORT).show();
    }

	/**
	 * mkdir creates only the last path level, so the parent must already exist; its result is not
	 * checked, and null or empty paths are ignored.
	 */
	public static void CreateDir(String Dir){
		if(Dir == null || Dir.isEmpty())
			return;
		File MyDir= new File(Dir);
		if(!MyDir.exists())
		{
			MyDir.mkdir(); //创建文件夹				
		}
	}

	public static boolean FileExist(String Dir){
		if(Dir == null || Dir.isEmpty())
			return false;
		File MyDir = new File(Dir);
		return MyDir.exists();
	}

    public static void DisplayToastLong(Activity theActivity, String TheInfo){
        Toast.makeText(theActivity, TheInfo, Toast.LENGTH_LONG).show();
    }

    public static void DisplayToastLong(String TheInfo){
        Toast.makeText(MyApplication.getAppContext(), TheInfo, Toast.LENGTH_LONG).show();
    }

	/**
	 * Defaults to true when the setting has never been written.
	 */
	public static boolean IsShowTranslationMode(Activity MyActivity)
	{
    	SharedPreferences mySharedPreferences = MyActivity.getSharedPreferences("LinsenaShare", 
    			Context.MODE_PRIVATE); 
    	boolean value = mySharedPreferences.getBoolean("ShowTranslation", true);
    	return value;
	}
	
	/**
	 * Reads the same key as GetWhiteColor, so once that key is stored both methods return the same
	 * value; only the defaults differ (grey 186 versus 222).
	 */
	public static int GetDividerColor(Activity MyActivity)
	{
    	SharedPreferences mySharedPreferences = MyActivity.getSharedPreferences("LinsenaShare", 
    			Context.MODE_PRIVATE); 
    	int value = mySharedPreferences.getInt("LinsenaWhitColor", 
    			Color.rgb(WhiteColorFactor-DividerColorFactor, WhiteColorFactor-DividerColorFactor, WhiteColorFactor-DividerColorFactor));
    	return value;
	}

	public static int GetWhiteColor(Activity MyActivity)
	{
    	SharedPreferences mySharedPreferences = MyActivity.getSharedPreferences("LinsenaShare", 
    			Context.MODE_PRIVATE); 
    	int value = mySharedPreferences.getInt("LinsenaWhitColor", 
    			Color.rgb(WhiteColorFactor, WhiteColorFactor, WhiteColorFactor));
    	return value;
	}
	
	/**
	 * The key is per user, for example "linsena_LinsenaTextSize" for the default user; the value
	 * is 22 when unset.
	 */
	public static int GetTextSize(Activity MyActivity)
	{
    	int value = ReadIniInt(MyActivity,getUserName()+"_LinsenaTextSize",22);
		return value;
	}

	/**
	 * Clamps a stored index above the last entry of Constant.BackgroundImage down to that entry;
	 * for example, a stored 9 with five images gives 4. Negative values are not raised.
	 */
	public static int GetBackGroundImageIndex(Activity MyActivity)
	{
    	int value = ReadIniInt(MyActivity,getUserName()+"_BackGroundImage",0);
		return Math.min(value, Constant.BackgroundImage.length - 1);
	}
	
	/**
	 * Unlike text size and background image, this key has no user-name prefix, so all users share
	 * it.
	 */
	public static int GetBackGroundColor(Activity MyActivity)
	{
    	int value = ReadIniInt(MyActivity,"BackGroundColor",0);
		return value;
	}	

		//去除字符串两端空格
		public static String Trim(String Source){
			// Maps null to an empty string, so callers never get null back.
			if (Source != null)
				return Source.trim();
			else
				return "";
		}

	/**
	 * True only when an active network exists, reports connected and is in the CONNECTED state; a
	 * missing ConnectivityManager counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected())
			{
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Formats the current time in the default locale and time zone as 12 digits (two-digit year
	 * through seconds) plus a trailing underscore.
	 */
	public static String getFormatTime()
	{
		long time=System.currentTimeMillis();
		SimpleDateFormat format =  new SimpleDateFormat("yyMMddHHmmss_");

		Date d1=new Date(time);
		String t1=format.format(d1);

		return t1;
	}
	/**
	 * Same as getFormatTime without seconds: 10 digits plus an underscore.
	 */
	public static String getSimpleFormatTime()
	{
		long time=System.currentTimeMillis();
		SimpleDateFormat format =  new SimpleDateFormat("yyMMddHHmm_");

		Date d1=new Date(time);
		String t1=format.format(d1);

		return t1;
	}

	/**
	 * Cuts at the last dot, even one in a directory part. So "a.b.txt" gives "a.b", ".cfg" gives
	 * "" and "d.x/f" gives "d". A name without a dot comes back unchanged, as does null or empty
	 * input.
	 */
	public static String getFileNameNoEx(String filename) {
		if ((filename != null) && (filename.length() > 0)) {
			int dot = filename.lastIndexOf('.');
			if ((dot >-1) && (dot < (filename.length()))) {
				return filename.substring(0, dot);
			}
		}
		return filename;
	}

	//弹出确认对话框
	public static void ShowConfirm(Context context, String message, final String FileName, final long FileSize, final LinsenaCallback callback){
		// Confirm cancels the dialog and then passes FileName and FileSize to
		// callback.downloadCloudFile; Cancel has an empty listener, so the dialog just closes with
		// no callback.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.dialog_icon);
		builder.setTitle("提示").setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        dialog.cancel();
				callback.downloadCloudFile(FileName, FileSize);

		    }
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
		    @Override
			public void onClick(DialogInterface dialog, int which){
		    }
		}).create();
		builder.show();
	}

	//从jsonArray中删除一项
	public static JSONArray removeFromJsonArray(JSONArray jsa, int val) throws JSONException {
        // Copies every element except index val into a new array; for example, length 3 with val 1
        // gives elements 0 and 2. A val equal to the length removes nothing, while a negative or
        // larger val returns an empty array. Non-object elements make getJSONObject throw.
        JSONArray out = new JSONArray();
        if (val < 0) {
            return out;
        }
        if (val > jsa.length()) {
            return out;
        }

        for (int i = 0; i < val; i++) {
            out.put(jsa.getJSONObject(i));
        }
        int len = jsa.length();
        for (int i = val + 1; i < len; i++) {
            out.put(jsa.getJSONObject(i));
        }
        return out;
    }

    /**
     * Accepts only unsigned ASCII digits. Null and blank input are false, and because the regex
     * checks the untrimmed value, " 12" and "-3" are false too.
     */
    public static boolean isInteger(String value) {
        if( value == null || "".equals(value.trim())){
            return false;
        }else{
            return value.matches("^[0-9]*$");
        }
    }

   /**
    * Deletes any existing target first so the rename can replace it. Returns false only when the
    * source is missing, and true whenever it existed, whatever renameTo returns.
    */
   public static boolean ChangeFileName(String FileName,String NewFileName){
	    File from = new File(FileName);
	    

	    File to = new File(NewFileName);
	    if (!from.exists()) {
	    	return false;
		}
		to.delete();
	    from.renameTo(to);
	    return true;
	}


	//将Bitmap 转换成byte[]
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. The bitmap is recycled only
        // after compress has written its bytes, and the caller must not use it again when
        // needRecycle is true.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

	//根据选择的功能，确定存贮数据目录
    public static String getFunDir(int FunType){
        // Types 0, 6, 7 and 9 have their own folders; every other type, including 8, uses
        // "Sentence".
        String DataSubDir="Sentence";
        switch (FunType){
            case 0://Words
                DataSubDir = "Word";
                break;
            case 6://Listening
                DataSubDir = "Reading";
                break;
            case 7://Writing
                DataSubDir = "Writing";
                break;
            case 9://Exercise
                DataSubDir = "Exercise";
                break;
            default://Sentence
                break;
        }
        return DataSubDir;
    }

	//根据选择的功能，确定引用哪个资源列表
    public static int getResID(int FunType){
        // Types 6 to 9 each select their own raw resource; any other type, including 0, uses
        // linsena1.
        int ResID = R.raw.linsena1;

        switch (FunType){
            case 6://Listening
                ResID = R.raw.reading;
                break;
            case 7:
                ResID = R.raw.cet4;
                break;
            case 8://Sentence
                ResID = R.raw.sentence;
                break;
            case 9://Exercise
                ResID = R.raw.exercise;
                break;
            default:
                break;
        }
        return ResID;
    }

}
