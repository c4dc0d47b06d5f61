/*
 * Shows the audio files in one of three numbered folders under the user directory as a playable
 * list, and drives the static PlayService for playback. The folder index and per-folder titles are
 * stored with LinsenaUtil's ini helpers. onCreate switches the shared notebook database to book
 * 25, and onDestroy restores the previous book. Popup menus built with StoreFile.AddMenu use codes
 * that onActivityResult dispatches on. A 50 ms self-reposting runnable keeps the title, seek bar
 * and play button in step with PlayService. It is suspended while the seek bar is dragged or the
 * Video screen is open.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.MusicAdapter;
import valdalix.model.MyApplication;
import valdalix.model.R;

public class ChinesePureMp3 extends Activity implements View.OnClickListener {
	private TextView tvTitle, tvCurrentMusic;
	private TextView tvMusicCount;
	private  String currentDirName;
	private SeekBar pbDuration;
	private ListView lvSongs;
	static Handler handler;
	private Button btnStartStop, btnNext;
	private ImageButton btnRight;
	private Button btnDetail;
	private Intent Service;
	private LinearLayout linearLayout=null;
	/**
	 * Active book ID found at startup, so onDestroy can restore it after onCreate forces book 25.
	 */
	private int OldActiveBookID=25;
	
	public static final String CommonDirName="chineseMp3";
	private static final String LinsenaDirIndexName="chineseMp3DirIndex";
	private static final String LinsenaDirTitleName="chineseMp3DirTitle";
	private  int DirIndex;
	/**
	 * Number of selectable folders; the folder menu codes 71..73 and the range check in
	 * onActivityResult both come from this value.
	 */
	private int DirCount=3;
	
	/**
	 * Labels indexed by MyApplication.PlayMode, which onActivityResult cycles through 0, 1 and 2.
	 */
	private String[] modeNames = { "循环", "单曲", "随机" };
	
	MusicAdapter adapter = null;
	private StoreFile data1;// 数据库类对象
	private LinsenaDataInfo dataInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initComponents();
		
		//打开公共数据库
		data1 = new StoreFile(LinsenaUtil.getUserDir()+"笔记本.db");
		// The book must be read before SetActiveBook(25) overwrites it.
		OldActiveBookID=data1.GetActiveBook().getID();
		data1.SetActiveBook(25);
		
		// Restores the last chosen folder, or folder 1 on first run; SetDir also writes it back
		// and fills the list.
		SetDir(LinsenaUtil.ReadIniInt(this,LinsenaDirIndexName, 1));
		
		Service = new Intent(this, PlayService.class); // 设置服务
		startService(Service);
		MyApplication.musicPosition = 0;

		handler = new Handler();
		runnable = new Runnable() { // 设置一个更新进度条的任务
			@Override
			public void run() {
				if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
					if (PlayService.Mp3HaveChanged) {
						PlayService.Mp3HaveChanged = false;
						adapter.notifyDataSetChanged();
					}

					tvCurrentMusic.setText(PlayService.FileName);

					pbDuration.setMax(PlayService.player.getDuration());
					pbDuration.setProgress(PlayService.player
							.getCurrentPosition());
				}
				// Reposts itself even when stopped, so polling continues until removeCallbacks is
				// called.
				handler.postDelayed(this, 50);

				if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING)// 播放界面播放按钮设置
					btnStartStop.setBackgroundResource(R.drawable.pause1);
				else
					btnStartStop.setBackgroundResource(R.drawable.play1);
			}
		};
		handler.postDelayed(runnable, 50);

	}
	
	//切换目录
	private void SetDir(int Index){
		// Stops the current track first so playback never continues from a folder that is no
		// longer shown.
		PlayService.stop();
		// For example, Index 2 gives "chineseMp3" + "2" + separator, a subfolder of the user
		// directory.
		currentDirName=CommonDirName+Index+File.separator;
		DirIndex=Index;
		LinsenaUtil.WriteIniInt(this, LinsenaDirIndexName, DirIndex);
		// Creates the folder if it does not exist, so listFiles in UpdateMusicList finds a real
		// directory.
		LinsenaUtil.CreateDir(LinsenaUtil.getUserDir()+currentDirName);
		PlayService.Mp3Dir=LinsenaUtil.getUserDir()+currentDirName;
		tvTitle.setText("纯音视频("+LinsenaUtil.ReadIniString(this,LinsenaDirTitleName+DirIndex, "目录"+DirIndex)+")");
		
		Showlocal();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Showlocal();
	}
	
	private void UpdateMusicList() {
		// Clears and refills the list object shared through MyApplication rather than replacing
		// it, so other holders of that list see the new contents.
		MyApplication.getPlayMusicList().clear();

		LinsenaDataInfo info = null;
		File[] files = new File(LinsenaUtil.getUserDir() + currentDirName)
				.listFiles();
		if (files != null) {
			for (File f : files) {
				String fname;
				if (f.isFile()) {
					fname = f.getName();
					// Files named exactly "DestFile###.mp3" are left out of the list.
					if (!fname.equals("DestFile###.mp3")){
						info = new LinsenaDataInfo("", f.length(),fname, (byte) 2);
						// Clamps a negative hardness from the constructor to 0.
						info.setHardness((byte) (Math.max(info.getHardness(), 0)));
						MyApplication.getPlayMusicList().add(info);
					}
				}
			}
		}
	}

	private void Showlocal() {
		UpdateMusicList();
		
		// Passes the raw folder listing through the database filter; the count shown and the list
		// that positions refer to both come from the filtered result.
		List<LinsenaDataInfo> list=data1.FilteListeningMaterial(MyApplication.getPlayMusicList(), true);

		tvMusicCount.setText(list.size() + "");
		
		MyApplication.getPlayMusicList().clear();
		MyApplication.getPlayMusicList().addAll(list);

		
		adapter = new MusicAdapter(this, R.layout.commonitem,
				MyApplication.getPlayMusicList());
		// 1024 * 1024 * 1024L is 1073741824; the L keeps the product a long.
		adapter.setFluentTotalSize(1024 * 1024 * 1024L);
		adapter.setForeColor(Color.BLACK);

		lvSongs.setAdapter(adapter);
	}

	private void initComponents() {
		
		pbDuration = (SeekBar) findViewById(R.id.pbDuration2);
		pbDuration.setOnSeekBarChangeListener(new onSeekBarListener());

		tvCurrentMusic = (TextView) findViewById(R.id.tvCurrentMusic);
		tvCurrentMusic.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.MusicTitle);
		tvTitle.setOnClickListener(this);
		
		tvMusicCount = (TextView) findViewById(R.id.MusicCount);
		tvMusicCount.setVisibility(View.VISIBLE);

		btnStartStop = (Button) findViewById(R.id.btnStartStop);
		btnStartStop.setOnClickListener(this);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		linearLayout=(LinearLayout)findViewById(R.id.backgroundListening);

		linearLayout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		
		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);

		btnRight = (ImageButton) findViewById(R.id.right_btn_listening);
		btnRight.setOnClickListener(this);

		lvSongs = (ListView) findViewById(R.id.lvSongs);
		
		lvSongs.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this))); // 设置lvSongs的分割线颜色
		lvSongs.setDividerHeight(1); // 设置lvSongs的分割线高度

		lvSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Kept in a field because the chosen action arrives later in onActivityResult,
				// which reads dataInfo for codes 1-3 and 14.
				dataInfo = MyApplication.getPlayMusicList()
						.get(position);
				
				// Only the first item passes true; codes 1-3 match the hardness values
				// onActivityResult writes, and 14 triggers deletion.
				data1.AddMenu(true, "设难度为容易", 1);
				data1.AddMenu(false, "设难度为中等", 2);
				data1.AddMenu(false, "设难度为困难", 3);
				data1.AddMenu(false, "删除文件", 14);

				data1.ShowPopupMenu(ChinesePureMp3.this,tvTitle);
				return true;
			}
		});

		// 在ListView中添加用户自定义的监听器
		lvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position indexes the filtered shared list that Showlocal built, which is
				// also the list the adapter shows.
				PlayService.playMusic(position);

				// Makes the polling runnable call notifyDataSetChanged on its next run.
				PlayService.Mp3HaveChanged = true;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main1, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.right_btn_listening:			
			
			// The cloud entry (code 52) is offered only when a network is available; the play-mode
			// and clear items are offered either way.
			if (LinsenaUtil.isNetworkAvailable(this)) {// 先检查网络
				
				data1.AddMenu(true, "时光音视频", 52);
				data1.AddMenu(false, modeNames[MyApplication.PlayMode], 110);
				data1.AddMenu(false, "清空当前目录", 55);
							
			}else{
				data1.AddMenu(true, modeNames[MyApplication.PlayMode], 110);
				data1.AddMenu(false, "清空当前目录", 55);
			}
			
			
			// 列出各目录
			for(int i=1;i<=DirCount;i++){
				// Folder i gets code 70 + i, so with DirCount 3 the codes are 71, 72 and 73.
				data1.AddMenu(false, LinsenaUtil.ReadIniString(this,LinsenaDirTitleName+i, "目录"+i), 70+i);	
			}	
			
			data1.ShowPopupMenu(this,v);
			break;
			
		case R.id.MusicTitle:		
			ChangeDirTitle();
			break;
			
		case R.id.btnDetail:
		case R.id.tvCurrentMusic:
			// Polling is paused while Video is open; onActivityResult reposts it when request 29
			// returns.
			handler.removeCallbacks(runnable);

			startActivityForResult(new Intent(ChinesePureMp3.this,
					Video.class), 29);
			break;
		case R.id.btnNext:
			// Guards against an empty list before advancing.
			if (MyApplication.getPlayMusicList().size() > 0)
				PlayService.playNext(1);
			break;
		case R.id.btnStartStop: // 播放按钮
			if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING) // 正在播放
				PlayService.pause(); // 暂停
			else if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PAUSE) // 暂停状态
				PlayService.goon(); // 继续
			else
				// 停止状态
				PlayService.playMusic(MyApplication.musicPosition);
			break;
		}
	}

	void ShowHelp() {
		Intent intent = new Intent();
		intent.setClass(this, Help.class);
		intent.putExtra("Category", "DB");
		startActivity(intent);
	}

	private class onSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
				handler.removeCallbacks(runnable);
				// The flag is set only when polling was actually removed, so onStopTrackingTouch
				// seeks and restarts polling only in that case.
				isChangeSeekbarP = true;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (isChangeSeekbarP) {
				// Seeks to the dragged position before polling resumes and would move the bar
				// again.
				PlayService.player.seekTo(seekBar.getProgress());
				handler.post(runnable);
				isChangeSeekbarP = false;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean touch) {
		}

	}

	static boolean isChangeSeekbarP = false;
	public static Runnable runnable;

	/**
	 * Deletes the audio file plus any .lrc and .txt file with the same base name in the current
	 * folder.
	 */
	void deleteOneMp3File(String fileName) {
		File f = new File(LinsenaUtil.getUserDir()+currentDirName+fileName);
		if (f.exists())
			f.delete();

		f = new File(LinsenaUtil.getUserDir()+currentDirName+LinsenaUtil.getFileNameNoEx(fileName)+".lrc");
		if (f.exists())
			f.delete();
		
		f = new File(LinsenaUtil.getUserDir()+currentDirName+LinsenaUtil.getFileNameNoEx(fileName)+".txt");
		if (f.exists())
			f.delete();
	}

	private void ChangeDirTitle(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("请输入标题：");
		// 把自定义的对话框布局设置进来
		View v = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		builder.setView(v);
		String CurrentTitle=LinsenaUtil.ReadIniString(this,LinsenaDirTitleName+DirIndex, "目录"+DirIndex);
		final EditText txtFileName = (EditText) v
				.findViewById(R.id.NewFilename);
		
		txtFileName.setText(CurrentTitle);
		txtFileName.setSelection(CurrentTitle.length());
		// 设置确定按钮
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String s = txtFileName.getText().toString().trim();
						if (!s.equals("")) {
							LinsenaUtil.WriteIniString(ChinesePureMp3.this, LinsenaDirTitleName+DirIndex, s);
							tvTitle.setText("纯音视频("+s+")");
						}
					}
				});
		
		// 设置取消按钮
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	
	}
	
	private void ClearCurrentDir(){
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.dialog_icon)
		.setTitle("提醒")
		.setMessage("确定清空当前目录?")
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PlayService.stop();
						MyApplication.musicPosition=0;
				// Deletes only the files in the filtered list; files the database filter left out
				// stay on disk.
				for (int i = 0; i < MyApplication.getPlayMusicList().size(); i++) {
					deleteOneMp3File(MyApplication.getPlayMusicList().get(i).getSimpleFile());
				}
						PlayService.FileName="";
						LinsenaUtil.DisplayToastShort(ChinesePureMp3.this, "当前目录已清空!");
						// Rebuilds the list and adapter from what is left in the folder.
						Showlocal();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).create().show();
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 1-3 set hardness 1, 2 or 3 on the item chosen by the last long press and append it
		// to the active book.
		if (requestCode == 1 || requestCode == 2 ||requestCode==3) {
			dataInfo.setHardness((byte) requestCode);
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), dataInfo);
			adapter.notifyDataSetChanged();
		}
		
		if(requestCode==14){
			deleteLocalFile(dataInfo.getSimpleFile());		
		}
		
		if (requestCode==110){
			// Cycles 0 to 1 to 2 and back to 0, matching the three entries in modeNames.
			MyApplication.PlayMode = (MyApplication.PlayMode+1)%3;	
		}
		
		if(requestCode==52){
			Intent intent2 = new Intent();
			intent2.setClass(this, CloudEntrance.class);
			intent2.putExtra("ContentType", 2);
			intent2.putExtra("LinsenaDir", "PureMp3/");
			intent2.putExtra("LinsenaTitle", "时光口才库");
			intent2.putExtra("LinsenaLocalDir", LinsenaUtil.getUserDir()+currentDirName);
			startActivity(intent2);			
		}	
				
		if(requestCode==55){
			
			 ClearCurrentDir();
			
		}
		
		if(requestCode==29){			
				handler.postDelayed(runnable, 50);	
		}			
		
		//处理目录切换问题
		if (70<requestCode && requestCode<=70+DirCount) {
			int Index=requestCode-70;
			if (Index!=DirIndex) {
				SetDir(Index);				
			}			
		}
		
	}
	
	private void deleteLocalFile(final String FileName) {
		new AlertDialog.Builder(this).setIcon(R.drawable.dialog_icon)
				.setTitle("提醒").setMessage("确定删除本地文件:" + FileName + "?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Playback is stopped only if the deleted file is the one
								// PlayService is playing.
								if (FileName.equals(PlayService.FileName)) {
									PlayService.stop();
									MyApplication.musicPosition = 0;
								}
								deleteOneMp3File(FileName);
								LinsenaUtil.DisplayToastShort(ChinesePureMp3.this, "文件已被删除!");
								Showlocal();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info;

		try {

			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		} catch (ClassCastException e) {

			return false;

		}
		// Items 1-3 set hardness from the item ID, and 4 asks before deleting; the method returns
		// false for every item.
		switch (item.getItemId()) {
		case 1:
		case 2:
		case 3:
			this.closeContextMenu();
			LinsenaDataInfo musicInfo = MyApplication.getPlayMusicList()
					.get(info.position);
			musicInfo.setHardness((byte) item.getItemId());
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), musicInfo);
			adapter.notifyDataSetChanged();
			break;
		case 4:
			this.closeContextMenu();
			deleteLocalFile(MyApplication.getPlayMusicList().get(info.position)
					.getSimpleFile());

			break;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuinfo) {

		AdapterView.AdapterContextMenuInfo info;

		try {

			info = (AdapterView.AdapterContextMenuInfo) menuinfo;

		} catch (ClassCastException e) {

			return;

		}
		getMenuInflater().inflate(R.menu.main1, menu);
		// Uses the long-pressed row's file name as the menu header; the item IDs added here are
		// the ones onContextItemSelected handles.
		menu.setHeaderTitle(MyApplication.getPlayMusicList()
				.get(info.position).getSimpleFile());
		menu.add(0, 1, 0, "难度为容易");
		menu.add(0, 2, 0, "难度为中等");
		menu.add(0, 3, 0, "难度为困难");
		menu.add(0, 4, 0, "删除文件");
	}

	@Override
	protected void onDestroy() {

		// Removes the polling first so it cannot touch PlayService after the service is stopped.
		handler.removeCallbacks(runnable);

		// Undoes the switch to book 25 made in onCreate.
		data1.SetActiveBook(OldActiveBookID);
		
		PlayService.FileName = "";
		PlayService.stop();
		stopService(Service);
	
		super.onDestroy();
	}

}
