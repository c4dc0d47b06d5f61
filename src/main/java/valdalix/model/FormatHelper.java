/*
 * Turns audio durations and titles into display strings.
 */
package valdalix.model;

public class FormatHelper {
	/**
	 * 格式化播放音频的时间
	 * */
	public static String formatDuration(int duration){
		// duration is in milliseconds. For 125000: second is 125, the seconds part is 05 and
		// minute is 2, giving 02:05. Minutes do not roll into hours, so 3600000 gives 60:00.
		int second = duration/1000;
		String strSecond = second%60<10? ("0"+second%60):second%60+"";
		int minute = second/60;
		String strMinute = minute<10? ("0"+minute):minute+"";
		StringBuilder sb = new StringBuilder(strMinute+":"+strSecond);
		return sb.toString();
	}
	
	/**
	 * 格式化音频标题
	 * */
	public static String formatTitle(String title,int length){
		// For Hello with length 3 the result is Hel... With length 10, length is cut to 5 and the
		// title comes back whole, without dots.
		if(title.length()<length)
			length = title.length();
		String strTitle = title.substring(0, length);
		if(length<title.length()){
			strTitle += "...";
		}
		return strTitle;
	}
}
