/*
 * Listening-practice screen over DirCount numbered folders (chinese1 to chinese3) under the user
 * directory. It lists the .mp3 files of the current folder, filters them through the StoreFile
 * notebook and shows them with a MusicAdapter, while the static PlayService plays, pauses, skips
 * and seeks. A Handler task reposted every 50 ms reads PlayService and MyApplication.playStatus to
 * refresh the seek bar, the current file name and the play button. Popup entries are added with
 * data1.AddMenu ids that match the request codes onActivityResult acts on. onCreate makes notebook
 * 25 the active book, and onDestroy puts the previous one back and stops playback and the service.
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
import android.view.MenuInflater;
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

public class Chinese extends Activity implements View.OnClickListener {	
	/**
	 * Static so the seek-bar listener and onDestroy can add and remove the same polling task.
	 */
	static Handler handler;
	/**
	 * Set only when a drag starts while something is loaded, so a drag that begins while stopped
	 * never seeks.
	 */
	static boolean isChangeSeekbarP;
	public static Runnable runnable;
	private SeekBar pbDuration;
	private TextView tvCurrentMusic,tvTitle;
	private Button btnStartStop, btnNext,btnDetail;
	private ImageButton btnRight;
	private ListView lvSongs;
	MusicAdapter adapter;
	private StoreFile data1;
	/**
	 * The item last long-pressed; onActivityResult reads it for difficulty codes 1 to 3 and the
	 * delete code 14.
	 */
	private LinsenaDataInfo dataInfo;
	private Intent Service;
	private TextView  tvMusicCount;
	private LinearLayout linearLayout = null;
	private  int DirIndex ;
	/**
	 * Ends with the path separator, so file names can be appended to it directly.
	 */
	private String currentDirName;
	public static final String CommonDirName="chinese";
	private   static final String LinsenaDirTitleName="chineseDirTitle";
	private   static final String LinsenaDirIndexName="chineseDirIndex";
	/**
	 * Folder menu ids run from 71 to 70 + DirCount, which is 71 to 73 here.
	 */
	private   int DirCount=3;
	/**
	 * The value 25 is replaced in onCreate by the book that was active before this screen opened.
	 */
	private  int OldActiveBookID=25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initComponents();	
		data1=new StoreFile(LinsenaUtil.getUserDir()+"笔记本.db");
		// The current active book is saved before it is switched to 25, so onDestroy can restore
		// it.
		OldActiveBookID= data1.GetActiveBook().getID();
		data1.SetActiveBook(25);
		// The stored folder index is used, or folder 1 on first use.
		SetDir(LinsenaUtil.ReadIniInt(this,  LinsenaDirIndexName, 1));
		
		Service = new Intent(this, PlayService.class);
		startService(Service);
		// A newly opened screen starts from the first track.
		MyApplication.musicPosition=0 ;	

		handler = new Handler();
		runnable = new Runnable() {
			@Override
			public void run() {
				// 0 = stopped, 1 = playing
				if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {				
					// The flag is cleared before the refresh, so the adapter redraws once for each
					// change that PlayService or a list click reports.
					if (PlayService.Mp3HaveChanged)
					{
						PlayService.Mp3HaveChanged = false;
						adapter.notifyDataSetChanged();					
					}				 
					tvCurrentMusic.setText(PlayService.FileName);				 
					// The maximum is reset on each tick because a different track can have a
					// different duration.
					pbDuration.setMax(PlayService.player.getDuration());
					pbDuration.setProgress(PlayService.player.getCurrentPosition());
				}
				// The task reposts itself whatever the play status is, so polling continues until
				// removeCallbacks is called.
				handler.postDelayed(this, 50);
				if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING) {
					btnStartStop.setBackgroundResource(R.drawable.pause1);
				} else {
					btnStartStop.setBackgroundResource(R.drawable.play1);
				}

			}
		};
		handler.postDelayed(runnable, 50);		

	}

	private void SetDir(int index)
	{
		// Playback stops before the folder changes, because the list is rebuilt from the new
		// folder. For example, index 2 gives "chinese2" plus the separator, and the default title
		// "目录2".
		PlayService.stop();
		currentDirName=CommonDirName+index+ File.separator;
		DirIndex=index;
		// The index is saved so the next onCreate reopens this folder.
		LinsenaUtil.WriteIniInt(this, LinsenaDirIndexName, DirIndex);		
		// The folder is created before it is listed, so a new folder shows as an empty list.
		LinsenaUtil.CreateDir(LinsenaUtil.getUserDir() + currentDirName);	
		PlayService.Mp3Dir=LinsenaUtil.getUserDir() + currentDirName;		
 		// The title uses the stored name for this folder or the default, shown in the "练听力(...)"
 		// form.
 		tvTitle.setText("练听力("+LinsenaUtil.ReadIniString(this, LinsenaDirTitleName + DirIndex,"目录"+DirIndex) +")");			
 		Showlocal();
	}




	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt when returning from other screens such as the cloud library; on
		// first start it is also built by SetDir in onCreate.
		Showlocal();
	}

	private void UpdateMusicList() {		
		// The list is cleared first, so an unreadable folder (listFiles returning null) leaves it
		// empty.
		MyApplication.getPlayMusicList().clear();			
		File dir = new File(LinsenaUtil.getUserDir() + currentDirName);
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isFile()) {				
				String fileName = file.getName();
				// The match is case-sensitive, so ".MP3" files are skipped, and the name
				// DestFile###.mp3 is always excluded.
				if (fileName.endsWith(".mp3") && !fileName.equals("DestFile###.mp3")) {
					LinsenaDataInfo info = new LinsenaDataInfo("",file.length(), fileName,  (byte) 2);	
					// Negative hardness is raised to 0 (for example -1 becomes 0); values of 0 and
					// above are kept.
					info.setHardness((byte) Math.max(info.getHardness(), 0));					
					MyApplication.getPlayMusicList().add(info);
				}
			}
		}
	}


	private void Showlocal() {
		UpdateMusicList();		
		// The filter runs on the raw folder listing, and the count shown beside the title is the
		// size after filtering.
		List<LinsenaDataInfo> filteredList=data1.FilteListeningMaterial(MyApplication.getPlayMusicList(),true);	
		tvMusicCount.setText(""+filteredList.size());
		MyApplication.getPlayMusicList().clear();
		MyApplication.getPlayMusicList().addAll(filteredList);
		adapter = new MusicAdapter(this,R.layout.commonitem,MyApplication.getPlayMusicList());
		// 1024*1024*1024L is 1,073,741,824; the long literal keeps the product from overflowing
		// int arithmetic.
		adapter.setFluentTotalSize(1024*1024*1024L);
		adapter.setForeColor(Color.BLACK);
		lvSongs.setAdapter(adapter);
	}	

	private void initComponents() {
		pbDuration=(SeekBar)findViewById(R.id.pbDuration2);
		pbDuration.setOnSeekBarChangeListener(new onSeekBarListener());
		tvCurrentMusic = (TextView) findViewById(R.id.tvCurrentMusic);
		tvCurrentMusic.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.MusicTitle);		
		tvTitle.setOnClickListener(this);
		tvMusicCount = (TextView) findViewById(R.id.MusicCount);	
		tvMusicCount.setVisibility(View.VISIBLE);
		btnStartStop=(Button)findViewById(R.id.btnStartStop);	
		btnStartStop.setOnClickListener(this);
		btnNext=(Button)findViewById(R.id.btnNext);	
		btnNext.setOnClickListener(this);


		linearLayout = (LinearLayout) findViewById(R.id.backgroundListening);
		linearLayout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil
				.GetBackGroundImageIndex(this)]);

		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);			

		btnRight= (ImageButton) findViewById(R.id.right_btn_listening);
		btnRight.setOnClickListener(this);

		lvSongs = (ListView) this.findViewById(R.id.lvSongs);
		lvSongs.setDivider(new ColorDrawable(LinsenaUtil
				.GetDividerColor(this))); // 设置颜色
		lvSongs.setDividerHeight(1);// 设置高度
		
		// Returning true uses up the long press; the four entries get ids 1, 2, 3 and 14, which
		// onActivityResult handles.
		lvSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id)
			{		
				dataInfo =MyApplication.getPlayMusicList().get(position);
				data1.AddMenu(true,"设难度为容易", 1);			
				data1.AddMenu(false,"设难度为中等", 2);
				data1.AddMenu(false,"设难度为困难",3);	
				data1.AddMenu(false, "删除文件", 14);
				data1.ShowPopupMenu(Chinese.this, tvTitle);
				return true;
			}
		}		
				);


		// 监听列表项
		lvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Mp3HaveChanged is set so the polling task redraws the list on its next tick.
				PlayService.playMusic(position);
				PlayService.Mp3HaveChanged = true;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main1, menu);
		return true;
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MusicTitle:
			ChangeDirTitle();
			break;

		// Playing pauses, paused resumes, and any other status starts the track at musicPosition.
		case R.id.btnStartStop:
			// 处理播放或者暂停
			if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING)
				PlayService.pause();
			else if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PAUSE) 
				PlayService.goon();
			else
				PlayService.playMusic(MyApplication.musicPosition);			
			break;

		case R.id.btnDetail:
		case R.id.tvCurrentMusic:
			// 显示当前歌曲的详细信息
			handler.removeCallbacks(runnable);
			Intent intent = new Intent(this, DetailActivity.class);
			startActivityForResult(intent, 29);
			break;
		case R.id.btnNext:
			// 播放下一首歌曲
			if (MyApplication.getPlayMusicList().size()>0)
				PlayService.playNext(1);				
			break;

		case R.id.right_btn_listening:
			// The cloud library entry is offered only when a network is available; the first
			// AddMenu call in each branch passes true.
			if (LinsenaUtil.isNetworkAvailable(this)) {
				data1.AddMenu(true,"时光听力库",52);
				data1.AddMenu(false,"显示帮助信息",110);
				data1.AddMenu(false,"清空当前目录",55);
			} else {
				data1.AddMenu(true,"显示帮助信息",110);
				data1.AddMenu(false,"清空当前目录",55);
			}
			// One entry per folder, using the stored title or "目录" plus its number, with ids 71 to
			// 73.
			for (int ii=1;ii<=DirCount;ii++){
				data1.AddMenu(false,LinsenaUtil.ReadIniString(this, LinsenaDirTitleName+ii, "目录"+ii),70+ii);
			}

				data1.ShowPopupMenu(this, v);
			break;

		default:
			break;
		}

	}

	void ShowHelp() {
		Intent intent = new Intent();
		intent.setClass(Chinese.this, Help.class);
		intent.putExtra("Category", "DB");
		this.startActivity(intent);
	}

	/**
	 * Deletes the mp3 and the .lrc and .txt files whose names come from getFileNameNoEx(f) in the
	 * current folder; each file is checked for existence first, and the delete results are not
	 * checked.
	 */
	void deleteOneMp3File(String f){
		File dest = new File(LinsenaUtil.getUserDir() + currentDirName + f);
		if (dest.exists()) {
			dest.delete();
		}
		File lrc = new File(LinsenaUtil.getUserDir() + currentDirName
				+ LinsenaUtil.getFileNameNoEx(f) + ".lrc");
		if (lrc.exists()) {
			lrc.delete();
		}
		File txt = new File(LinsenaUtil.getUserDir() + currentDirName
				+ LinsenaUtil.getFileNameNoEx(f) + ".txt");
		if (txt.exists()) {
			txt.delete();
		}
	}

	private void ChangeDirTitle(){		
		// 显示在EditText里面
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("请输入标题：");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		// 设置我们自己定义的布局文件作为弹出框的Content
		builder.setView(view);
		final EditText txtFileName = (EditText) view
				.findViewById(R.id.NewFilename);	
		// The dialog opens with the current title and the cursor at its end.
		String OldTitle = LinsenaUtil.ReadIniString(this,LinsenaDirTitleName+DirIndex,"目录"+DirIndex);			
		txtFileName.setText(OldTitle);
		txtFileName.setSelection(OldTitle.length());
		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				String title = txtFileName.getText().toString().trim();		
				// A blank or whitespace-only entry leaves the stored title unchanged.
				if (!title.equals("")) {
					LinsenaUtil.WriteIniString(Chinese.this, LinsenaDirTitleName+DirIndex, title);
					tvTitle.setText("练听力(" +title+")");	        		
				}
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	private void ClearCurrentDir() {
		AlertDialog isExit = new AlertDialog.Builder(this)
		.setIcon(R.drawable.dialog_icon).setTitle("提醒")
		.setMessage("确定清空当前目录?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// Playback stops and the position resets before files are removed from under the
				// player.
				PlayService.stop();
				MyApplication.musicPosition=0;
				// Only the files in the displayed, filtered list are deleted; files the notebook
				// filter hid, and DestFile###.mp3, stay in the folder.
				for (int k=0;k<MyApplication.getPlayMusicList().size();k++){
				deleteOneMp3File(MyApplication.getPlayMusicList().get(k).getSimpleFile());
				}
				PlayService.FileName = "";
				LinsenaUtil.DisplayToastShort(Chinese.this, "当前目录已清空!");
				Showlocal();
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		}).create();
		isExit.show();		
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Codes 1 to 3 become the hardness value itself and are written to the active book (25
		// while this screen is open); resultCode and data are not read.
		if (requestCode == 1 || requestCode==2 || requestCode==3) {
			dataInfo.setHardness((byte) requestCode);	
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(),dataInfo);	
			adapter.notifyDataSetChanged();
		}
		// Code 14 only opens a confirmation dialog; the file is deleted when the user confirms it
		// there.
		if (requestCode == 14) {
			deleteLocalFile(dataInfo.getSimpleFile());		    
		}
		if (requestCode == 110) {
			ShowHelp();
		}

		if (requestCode==52)
		{
			Intent intent = new Intent();
			intent.setClass(Chinese.this, CloudEntrance.class);
			intent.putExtra("ContentType", 1);
			intent.putExtra("LinsenaDir", "Chinese/");
			intent.putExtra("LinsenaTitle", "时光口才库");
			intent.putExtra("LinsenaLocalDir", LinsenaUtil.getUserDir() + currentDirName);
			this.startActivity(intent);
		}

		if (requestCode==55)
		{
			ClearCurrentDir();	
		}

		if (requestCode==29){
			handler.postDelayed(runnable, 50);	
		}	

		// For example, code 72 selects folder 2, and the folder is switched only if it differs
		// from the current one.
		if ((70< requestCode) && (requestCode<=70+DirCount)){
			int NewDirIndex=requestCode-70;
			if (NewDirIndex!= DirIndex)
			{
				SetDir(NewDirIndex);
			}				
		}

		return;
	}

	private void deleteLocalFile(final String FileName) {
		AlertDialog isExit = new AlertDialog.Builder(this)
		.setIcon(R.drawable.dialog_icon).setTitle("提醒")
		.setMessage("确定删除本地文件:" + FileName + "?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// If the file being deleted is the current track, playback stops first and the
				// position goes back to 0.
				if (FileName.equals(PlayService.FileName)) {
					PlayService.stop();
					MyApplication.musicPosition=0;				
				}
				deleteOneMp3File(FileName);
				LinsenaUtil.DisplayToastShort(Chinese.this, "文件已被删除!");
				Showlocal();
			}
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {}
		}).create();
		isExit.show();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;


		try{
			// A menu item whose menu info is not list-item info is ignored.
			info = (AdapterView.AdapterContextMenuInfo)item
					.getMenuInfo();
		}catch (ClassCastException e){return false;}	

		// Ids 1 to 3 set the hardness to the id and save it to the active book, and id 4 asks
		// before deleting; the method returns false in every case.
		switch(item.getItemId()){
		case 1:
		case 2:
		case 3:
			this.closeContextMenu();
			LinsenaDataInfo data =MyApplication.getPlayMusicList().get(info.position);
			data.setHardness((byte) item.getItemId());
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(),data);
			adapter.notifyDataSetChanged();
			break;
		case 4:
			this.closeContextMenu();
			LinsenaDataInfo fileinfo = MyApplication.getPlayMusicList().get(info.position);
			deleteLocalFile(fileinfo.getSimpleFile());				
			break;
		}
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try{
			info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		}catch (ClassCastException e){return;}

		MenuInflater inflater = getMenuInflater();
		// The main1 items are inflated first, and the four entries with ids 1 to 4 are added after
		// them under the file name as header.
		inflater.inflate(R.menu.main1, menu);
		menu.setHeaderTitle(MyApplication.getPlayMusicList().get(info.position).getSimpleFile());	
		menu.add(0,1, 0,"难度为容易");
		menu.add(0,2, 0,"难度为中等");
		menu.add(0,3, 0,"难度为困难");
		menu.add(0, 4, 0,"删除文件");

	}
	@Override
	protected void onDestroy() {
		// Polling is removed first so the task does not read the player after it has stopped.
		handler.removeCallbacks(runnable);
		// The notebook's previous active book is put back before playback and the service are
		// stopped.
		data1.SetActiveBook(OldActiveBookID);
		PlayService.FileName="";
		PlayService.stop();
		stopService(Service);
		super.onDestroy();
	}

	// 实现onSeekBarChangeListener接口的类
	private class onSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * 拖动进度条开始
		 */
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Polling pauses during a drag so the 50 ms update does not move the thumb back under
			// the user's finger.
			if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
				handler.removeCallbacks(runnable);// 移除任务
				isChangeSeekbarP = true;
			}

		}

		/**
		 * 拖动进度条结束
		 */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (isChangeSeekbarP) {
				// The player seeks to the released position, and the task is posted straight away
				// rather than after 50 ms, which restarts polling.
				PlayService.player.seekTo(seekBar.getProgress());
				handler.post(runnable);
				isChangeSeekbarP = false;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		}		
	}

}
