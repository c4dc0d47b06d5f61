/*
 * Holds process-wide static state: the stored application context, the current play list, play
 * mode and status, and purchase counters. The static helpers read account data through
 * LinsenaUtil, fetch license or system data lists from cloud storage, creating a user license from
 * the system template when none exists, and start single-file playback through PlayService.
 * getAppContext returns null until onCreate has run.
 */
package valdalix.model;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import valdalix.activitys.PlayService;
import valdalix.datasource.ProcessCloudFile;

import org.json.JSONObject;

public class MyApplication extends Application {
	public static final int MODE_ALL_LOOP = 0;
	public static final int MODE_ONE_LOOP = 1;
	public static final int MODE_RANDOM = 2;

	private static Context context;
	private static List<LinsenaDataInfo> playMusicList = new ArrayList<LinsenaDataInfo>();
	public static List<LinsenaDataInfo> UserList;
	public static int musicPosition;
	public static int LinsenaBuyFluentCount;
	public static int LinsenaBuyMonthCount;
	public static String linsenaFluentInfo, BuyFluentResult;

	public static List<LinsenaDataInfo> getPlayMusicList() {
		return playMusicList;
	}

	public static int PlayMode = MODE_ALL_LOOP;
	public static boolean PlayingMusic = false;
	public static final int PLAY_STATUS_STOP = 0;
	public static final int PLAY_STATUS_PLAYING = 1;
	public static final int PLAY_STATUS_PAUSE = 2;
	public static int playStatus = PLAY_STATUS_STOP;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored statically so helpers without a Context of their own, such as RealSpeak, can
		// reach it.
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return MyApplication.context;
	}

	public static String GetUserCloudDir() {
		String dir = LinsenaUtil.ReadIniString("OSSCloudDir", "10000000000");
		dir += "/";
		return dir;
	}

	/**
	 * Returns the User_Phone value of the stored user JSON, or an empty string when the JSON is
	 * absent or lacks that key.
	 */
	public static String getAccountID() {
		JSONObject userJson = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
		if (userJson != null) {
			try {
				return userJson.getString("User_Phone");
			} catch (Exception e) {
			}
		}
		return "";
	}

	/**
	 * Joins the fields with underscores and appends three _-1 fields; e.g. (UserLicense/abc, 42,
	 * 104857600, P, Time, 5) gives UserLicense/abc_0000042_104857600_P_Time_5_-1_-1_-1.
	 */
	public static String produceUserInfo(String cloudDir, int fileCount,
			long fluentTotalSize, String passwordString, String VersionType,
			long ExpireDate) {
		String s = cloudDir + "_"
				+ String.format("%07d", fileCount) + "_" + fluentTotalSize
				+ "_" + passwordString + "_" + VersionType + "_" + ExpireDate;
		for (int i = 0; i < 3; i++) {
			s += "_-1";
		}
		return s;
	}

	public static List<LinsenaDataInfo> GetLinsenaInfoList(
			ProcessCloudFile processCloudFile, byte datatype) {
		// Starts with a single unsuccessful placeholder entry, which is what the caller gets back
		// if the fetch throws or the license creation fails.
		List<LinsenaDataInfo> datalist1 = new ArrayList<LinsenaDataInfo>();
		LinsenaDataInfo info1 = new LinsenaDataInfo("网络不畅。请重试！", false,
				datatype);
		datalist1.add(info1);

		String cloudDir = "UserLicense/" + getAccountID();
		if (datatype == 6)
			cloudDir = "LinsenaData/System/";

		try {
			List<LinsenaDataInfo> datalist2 = processCloudFile
					.GetCloudFileList("linsenadata1", cloudDir, datatype);
			if (datalist2.size() == 0 && datatype == 5) {
				// No user license yet: create one from the system template
				datalist2 = GetLinsenaInfoList(processCloudFile, (byte) 6);
				// Reading index 0 is safe because the recursive call returns at least its
				// placeholder.
				boolean flag1 = datalist2.get(0).IsSuccess();
				if (flag1) {
					cloudDir = "UserLicense/" + getAccountID();
					// nextInt(99999999) yields 0 to 99999998, padded to eight digits before
					// encryption.
					String passwordString = FullWord.EncryptString(String
							.format("%08d", new SecureRandom().nextInt(99999999)),
							"OneDream");
					LinsenaDataInfo info2 = datalist2.get(0);
					// The template's initial fluent value is in megabytes; e.g. 100 gives
					// 104,857,600 bytes.
					long fluentTotalSize = info2.GetInitialFluent() * 1024L
							* 1024;
					String fileName = produceUserInfo(cloudDir, 9999999,
							fluentTotalSize, passwordString, "Time",
							info2.getExpireDate());
					flag1 = processCloudFile.CopyFile("linsenadata1",
							"LinsenaData/FluentInfo", "linsenadata1", fileName);
					if (flag1) {
						LinsenaDataInfo info = new LinsenaDataInfo(fileName,
								true, (byte) 5);
						info.setPrice(datalist2.get(0).getPrice());
						info.setRentValue(datalist2.get(0).getRentValue());
						info.setLimitDate(datalist2.get(0).getLimitDate());
						datalist1.clear();
						datalist1.add(info);
					}
				}
			} else {
				// For any other outcome the fetched list replaces the placeholder, so an empty
				// fetch for a type other than 5 returns an empty list; info1 serves as the sort
				// comparator.
				datalist1.clear();
				datalist1.addAll(datalist2);
				Collections.sort(datalist1, info1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return datalist1;
	}

	/**
	 * Does nothing when the file is missing; otherwise starts PlayService, replaces the shared
	 * play list with one entry for the file and plays it, printing any exception from the player.
	 */
	public static void RealSpeak(String playdir, String filename) {
		if (LinsenaUtil.FileExist(playdir + filename)) {
			Intent startIntent = new Intent(getAppContext(),
					PlayService.class);
			getAppContext().startService(startIntent);
			PlayService.Mp3Dir = playdir;
			playMusicList.clear();
			LinsenaDataInfo info = new LinsenaDataInfo("", 1024L * 1024,
					filename, (byte) 2);
			info.setHardness((byte) Math.max(info.getHardness(), 0));
			playMusicList.add(info);
			try {
				PlayService.player.setOnCompletionListener(null);
				PlayService.play(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
