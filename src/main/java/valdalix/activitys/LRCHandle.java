/*
 * Parses a UTF-8 .lrc file into LyricContent entries. Read scans each line for leading time tags
 * and turns each tag into milliseconds. It adds one entry per tag, all sharing that line's text,
 * then sorts every entry by start time and chains the end times. GetLyricContent returns the list
 * that the most recent Read built; before any Read it is empty.
 */
package valdalix.activitys;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import valdalix.model.LyricContent;

/**
 * 读取 .lrc 歌词文件：每个 [分:秒.百分秒] 时间标签对应一行，按时间排序，
 * 每行的结束时间是下一行的开始时间，最后一行持续到结束
 */
public class LRCHandle {
	/**
	 * Matches minutes and seconds, then an optional fraction after '.' or ':'. For example,
	 * [01:02.5] gives the groups 01, 02 and 5.
	 */
	private static final Pattern TimeTag = Pattern
			.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	private List<LyricContent> LyricList = new ArrayList<LyricContent>();

	public void Read(String FileName) throws FileNotFoundException, IOException {
		// Each Read starts a fresh list, so a list returned earlier by GetLyricContent is not
		// changed by a later Read.
		LyricList = new ArrayList<LyricContent>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(FileName), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = TimeTag.matcher(line);
				List<Integer> times = new ArrayList<Integer>();
				// textStart is where the next tag must begin. A tag found after lyric text fails
				// the m.start() == textStart test, which ends the loop, and that tag stays inside
				// the text.
				int textStart = 0;
				// 一行可以有多个时间标签，歌词在最后一个标签之后
				while (m.find() && m.start() == textStart) {
					int ms = (Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000;
					if (m.group(3) != null) {
						// The fraction is padded or cut to three digits and read as milliseconds:
						// 5 becomes 500, 45 becomes 450 and 1234 becomes 123. So [01:02.45] gives
						// (60 + 2) * 1000 + 450 = 62450.
						String fraction = (m.group(3) + "00").substring(0, 3);
						ms += Integer.parseInt(fraction);
					}
					times.add(ms);
					textStart = m.end();
				}
				// A line with no tags still yields text, but times is empty, so nothing is added
				// for it.
				String text = line.substring(textStart).trim();
				for (int time : times)
					LyricList.add(new LyricContent(text, time));
			}
		} finally {
			reader.close();
		}
		Collections.sort(LyricList, new Comparator<LyricContent>() {
			public int compare(LyricContent a, LyricContent b) {
				return a.getStartTime() - b.getStartTime();
			}
		});
		// Each sorted entry ends where the next one starts, and the last ends at
		// Integer.MAX_VALUE. Two tags with the same time give an entry whose end equals its start.
		for (int i = 0; i < LyricList.size(); i++) {
			LyricList.get(i).setEndTime(i + 1 < LyricList.size() ? LyricList.get(i + 1)
					.getStartTime() : Integer.MAX_VALUE);
		}
	}

	public List<LyricContent> GetLyricContent() {
		return LyricList;
	}
}
