/*
 * One lyric line whose start time is set at construction. Its end time stays 0 until
 * LRCHandle.Read sets it to the next line's start.
 */
package valdalix.model;

/**
 * 一行歌词：内容及其开始、结束时间（毫秒）
 */
public class LyricContent {
	private String Lyric;
	private int StartTime;
	private int EndTime;

	public LyricContent(String lyric, int startTime) {
		Lyric = lyric;
		StartTime = startTime;
	}

	public String getLyric() {
		return Lyric;
	}

	public int getStartTime() {
		return StartTime;
	}

	public int getEndTime() {
		return EndTime;
	}

	public void setEndTime(int endTime) {
		EndTime = endTime;
	}
}
