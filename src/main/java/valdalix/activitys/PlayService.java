/*
 * Plays audio files from the static list in MyApplication through one shared static MediaPlayer.
 * Every field and method is static, so activities call play, pause, goon, stop and playNext
 * directly, and all of them keep MyApplication.playStatus in step with the player. onCreate must
 * run first: it opens the notebook database that play writes play counts to, and it sets the
 * completion listener that moves on with playNext(1). Mp3Dir must be set before any play, because
 * file paths are built by joining it with the item's file name. play also loads any matching .lrc
 * lyrics into LyricList for display elsewhere.
 */
package valdalix.activitys;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.LyricContent;
import valdalix.model.MyApplication;

public class PlayService extends Service {
	public static String FileName;
	public static String Mp3Dir;
	public static MediaPlayer player = new MediaPlayer();
	public static List<LyricContent> LyricList = new ArrayList<LyricContent>();
	public static boolean LrcExist = false;
	public static boolean txtExist = false;
	public static boolean ShowLrc = true;
	public static boolean Mp3HaveChanged = false;
	/**
	 * Null until onCreate, so plays started before the service is created are not recorded in the
	 * notebook.
	 */
	private static StoreFile data1 = null;

	/*MediaPlayer可以用多种不同的形式进行作，这可以用一个状态机图来显示。取它的状态机之间的转移动作，要么是用无效的状态调用是作为错误的，或者在一个未知的状态产生的结果是不确定的。实际的识别一个异步操作的完成，一种机制，必须看有关的监听器的接口声明。监听配置listener的MediaPlayer实例提供各种各样的声明来管理操作完成和错误。
	某些方法拥有两种形式：一种是丢出IllegalStateException异常表示在这个方法来早错误状态 这个方法调用；一种是以int值或布尔值的形式返回一个错误值，无论在什么状态下都不会导致一个未处理的异常。推荐使用异常版本，也许可以抓住作错误。因为这些方法，最初返回的错误的值不正确的状态operations只能指示有问题的决定而无法告诉问题的所在，或者不返回任何错误值，在某些情况下，究竟发生了什么错误是有二义性的。
	如果一个方法接受的值是一个实际的值的范围，文档1再一次证明，如果它提供了一个异常异常和错却没有和返回值一起使用。
	MediaPlayer操作状态未注明的任何方法意味着这种方法能操作在任何状态下，当MediaPlayer处于错误状态、操作抛出MediaPlayer.OnErrorListener中的错误异常。

	 1. Public MediaPlayer() //创建一个MediaPlayer对象  Idle 状态
	 2. public void setDataSource(String path)  :设置播放文件的路径名   Idle---->Initialized
	 3. public void prepare()/public void prepareAsync()   Initialized--------》Prepared
	 4. public void start()
	 5. public void pause() Started or 暂停或 Stopped--->Paused
	 6. public void stop()      Started/Paused/Stopped/PlaybackCompleted--->Stopped
	 7. public void reset()
	 8. 播放状态 --->Idle
	 9. public void  release() 播放状态--->End
	*/

	@Override
	public void onCreate() {
		// Moves on when a track finishes, following the current PlayMode.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				playNext(1);
			}
		});
		data1 = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");
		MyApplication.PlayingMusic = true;
		super.onCreate();
	}

	/**
	 * Plays the list entry at theIndex. An index outside the list, or a file missing under Mp3Dir,
	 * does nothing, and any exception from play is swallowed.
	 */
	public static void playMusic(int theIndex) {
		if (theIndex < 0 || theIndex >= MyApplication.getPlayMusicList().size())
			return;
		LinsenaDataInfo bean = MyApplication.getPlayMusicList().get(theIndex);
		// A request for the file already in FileName is ignored only while playStatus is STOP. A
		// different file, or any request while playing or paused, goes on to play.
		if (!bean.getSimpleFile().equals(FileName) || MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
			String NewFileName = bean.getSimpleFile();
			if (new File(Mp3Dir + NewFileName).exists()) {
				try {
					play(bean);
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Looks for a lyric file and a text file with the same base name as the track in Mp3Dir; for
	 * example "a.mp3" maps to "a.lrc" and "a.txt". List and flags are reset first, so a track with
	 * no lyrics never shows the previous track's lines.
	 */
	private static void loadLrc(String FileName) {
		String LrcName = Mp3Dir + LinsenaUtil.getFileNameNoEx(FileName) + ".lrc";
		String txtName = Mp3Dir + LinsenaUtil.getFileNameNoEx(FileName) + ".txt";
		LyricList.clear();
		LrcExist = false;
		txtExist = false;
		File LrcFile = new File(LrcName);
		LRCHandle lh = new LRCHandle();
		if (LrcFile.exists()) {
			LrcExist = true;
			try {
				lh.Read(LrcName);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			// Taken even when reading failed, so LyricList then holds whatever the handler
			// collected before the error.
			LyricList = lh.GetLyricContent();
		}
		// 判断文件是否存在
		File txtFile = new File(txtName);
		txtExist = txtFile.exists();
	}

	/**
	 * Chooses the next list position from PlayMode and plays it. direct is +1 for forward and -1
	 * for back, and it is used only in all-loop mode.
	 */
	public static void playNext(int direct) {
		// The player is reset and the status set to STOP before choosing, so a failure below
		// leaves playback stopped rather than half-prepared.
		player.reset();
		MyApplication.playStatus = MyApplication.PLAY_STATUS_STOP;
		// 0:按顺序播放,1:单曲播放,2:随机播放
		switch (MyApplication.PlayMode) {
			case MyApplication.MODE_ALL_LOOP:
				// 直接顺序播放

				if (MyApplication.getPlayMusicList().size() > 0) {
					// Adding the list size keeps the result non-negative when stepping back; for
					// example at position 0 with direct -1 and 5 items, (0 - 1 + 5) % 5 = 4, which
					// wraps to the last track.
					MyApplication.musicPosition = (MyApplication.musicPosition + direct + MyApplication.getPlayMusicList().size())
							% MyApplication.getPlayMusicList().size();
				}
				break;
			case MyApplication.MODE_ONE_LOOP:
				break;
			case MyApplication.MODE_RANDOM:
				// Picks from 0 to size-1. On an empty list it gives 0, which the range check below
				// rejects.
				MyApplication.musicPosition = (int) (Math.random() * MyApplication.getPlayMusicList().size());
				break;
		}
		if (MyApplication.musicPosition < 0 || MyApplication.musicPosition >= MyApplication.getPlayMusicList().size())
			return;
		LinsenaDataInfo bean = MyApplication.getPlayMusicList().get(MyApplication.musicPosition);
		try {
			play(bean);
		}
		catch (Exception e) {
			System.out.println("播放有错误！");
		}
	}

	// 当前播放
	public static void play(LinsenaDataInfo bean) throws IllegalArgumentException, IllegalStateException, IOException {
		FileName = bean.getSimpleFile();
		// stop() acts only when the status is not already STOP, and it leaves the status as STOP
		// until preparation finishes.
		stop();
		player.reset();
		bean.setStudyCount(bean.getStudyCount() + 1);
		bean.setLastModified((long) StoreFile.javaTimeToDelphiTime(new Date()));
		if (data1 != null) {
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), bean);

		}

		player.setDataSource(Mp3Dir + FileName);
		loadLrc(FileName);
		// Flags for other screens: a new track has started and lyrics should be shown again.
		Mp3HaveChanged = true;

		ShowLrc = true;
		player.prepareAsync();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				if (player != null) {
					player.start();
					MyApplication.playStatus = MyApplication.PLAY_STATUS_PLAYING;
					// Makes musicPosition follow tracks started through play directly, by locating
					// FileName in the list. If the name is not found, the position is left
					// unchanged.
					for (int i = 0; i < MyApplication.getPlayMusicList().size(); i++) {
						if (FileName.equals(MyApplication.getPlayMusicList().get(i).getSimpleFile())) {
							MyApplication.musicPosition = i;
							break;
						}
					}
					MyApplication.playStatus = MyApplication.PLAY_STATUS_PLAYING;
				}
		
			}
		});
	}

	// 向后退六秒
	public static void playPrior6s() {
		if (MyApplication.playStatus == MyApplication.PLAY_STATUS_STOP)
			return;
		int currentPosition = player.getCurrentPosition() - 6000;
		player.seekTo(Math.max(currentPosition, 0));
		player.start();
		MyApplication.playStatus = MyApplication.PLAY_STATUS_PLAYING;
	}

	// 暂停
	public static void pause() {
		// Only a playing track is paused, so calling this when paused or stopped leaves the status
		// untouched.
		if (MyApplication.playStatus != MyApplication.PLAY_STATUS_PLAYING)
			return;
		// 判断是否在播放，如果是正在播放的话，就暂停

		player.pause();
		MyApplication.playStatus = MyApplication.PLAY_STATUS_PAUSE;
	}

	// 重新开始
	public static void goon() {
		// Resumes from pause and does nothing while stopped, because a stopped MediaPlayer must be
		// prepared again before start.
		if (MyApplication.playStatus == MyApplication.PLAY_STATUS_STOP)
			return;
		player.start();
		MyApplication.playStatus = MyApplication.PLAY_STATUS_PLAYING;
	}

	// 停止
	public static void stop() {
		if (MyApplication.playStatus == MyApplication.PLAY_STATUS_STOP)
			return;
		player.stop();
		MyApplication.playStatus = MyApplication.PLAY_STATUS_STOP;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
