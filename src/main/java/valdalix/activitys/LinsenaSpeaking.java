/*
 * Lists the mp3 files in one of three numbered "Speaking" folders under the user directory,
 * filters them through a StoreFile notebook and drives playback through PlayService's static
 * members. onCreate wires the views, opens the database, restores the saved folder through SetDir,
 * starts PlayService and starts a 50 ms timer that copies the player state into the track label,
 * seek bar and play button. Menu choices come back to onActivityResult as the integer codes passed
 * to AddMenu. The playlist is MyApplication's shared list, and list positions index into it, so it
 * is rebuilt by Showlocal after every change on disk.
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
import android.text.Editable;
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

public class LinsenaSpeaking extends Activity implements View.OnClickListener{
	/**
	 * CommonDirName plus the folder index gives the folder name, such as "Speaking2"; the other
	 * two are keys in the ini store, and the title key is suffixed with the folder index.
	 */
	private static final String CommonDirName = "Speaking";
	private static final String LinsenaDirIndexName = "SpeakingDirIndex";
	private static final String LinsenaDirTitleName = "SpeakingDirTitle";
	private TextView tvCurrentMusic, tvTitle,tvMusicCount;
	private ImageButton btnRight;
	private Button btnDetail;
	private Button btnStartStop,btnNext;
	/**
	 * The timer runnable; it is static so the seek bar listener and onDestroy reach the same
	 * object that onCreate posted.
	 */
	public static Runnable runnable; // 设置 runnable 对象
    static Handler handler; 
	/**
	 * Set only when a drag starts while playback is not stopped, so releasing the bar seeks only
	 * after a drag that paused the timer.
	 */
	static boolean isChangeSeekbarP;
	private SeekBar pbDuration;
	MusicAdapter adapter; 
	private ListView lvSongs;
	private StoreFile data1;
	private LinsenaDataInfo dataInfo;
	private LinearLayout linearLayout = null;
	private String currentDirName;
	/**
	 * Bounds the folder entries in the top-right menu (codes 71 to 73) and the range check in
	 * onActivityResult.
	 */
	private int DirCount = 3;
	private int DirIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.initComponents();
		// The database file sits in the user directory; the active book set here is the one whose
		// ID receives the difficulty updates.
		data1 = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");
		data1.SetActiveBook(26);
	    // Falls back to folder 1 when no index has been saved yet.
	    int index = LinsenaUtil.ReadIniInt(this, LinsenaDirIndexName, 1);	
	    SetDir(index);	    

		//开启服务
		Intent serviceIntent = new Intent(this, PlayService.class);
		startService(serviceIntent);
		// Reset so that pressing play before choosing a track starts at list position 0.
		MyApplication.musicPosition = 0;
        handler = new Handler();   
        runnable = new Runnable() {   
            public void run() {   
            	// The label, list and seek bar are refreshed only while something is loaded;
            	// Mp3HaveChanged is cleared here, so the list is redrawn once per track change
            	// rather than every tick.
            	if(MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
				    if(PlayService.Mp3HaveChanged) {
				    	PlayService.Mp3HaveChanged = false;
						//更新列表
				    	adapter.notifyDataSetChanged();
				    }				    
                    tvCurrentMusic.setText(PlayService.FileName);
                    // The maximum is reset on every tick so the bar stays valid when the track
                    // changes between ticks.
                    pbDuration.setMax(PlayService.player.getDuration()); 
                    pbDuration.setProgress(PlayService.player.getCurrentPosition());
            	}
                // The runnable reposts itself before setting the button icon, so the loop runs
                // every 50 ms until removeCallbacks is called, and the icon is updated even when
                // playback is stopped.
                handler.postDelayed(this, 50);// 50毫秒后再次执行   
				if(MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING) {
					btnStartStop.setBackgroundResource(R.drawable.pause1);
				}else{
					btnStartStop.setBackgroundResource(R.drawable.play1);
				}
			}   
        };
        // First scheduling of the timer; later restarts happen in onActivityResult (code 29) and
        // in the seek bar listener.
        handler.postDelayed(runnable, 50);// 打开定时器，50毫秒后执行runnable操作
	}

	/**
	 * Playback is stopped first because the shared list is about to be replaced. For index 2 the
	 * folder becomes "Speaking2" plus the separator, the index is saved, the folder is created,
	 * PlayService is pointed at it, and the title falls back to "目录2".
	 */
	private void SetDir(int index) {
		PlayService.stop();
		currentDirName = CommonDirName + String.valueOf(index) + File.separator;
		DirIndex = index;//便于编辑标题
		LinsenaUtil.WriteIniInt(this, LinsenaDirIndexName, DirIndex);
	    LinsenaUtil.CreateDir(LinsenaUtil.getUserDir() + currentDirName);
	    PlayService.Mp3Dir = LinsenaUtil.getUserDir() + currentDirName;
	    tvTitle.setText("练口语(" + LinsenaUtil.ReadIniString(this, LinsenaDirTitleName + String.valueOf(DirIndex),"目录" + DirIndex) + ")");
	    Showlocal();
	}
	
	@Override //回到前台的操作
	public void onResume(){
		super.onResume();
		// Rescanning here picks up files added or removed while another activity was in front.
		Showlocal();//更新列表
	}
	
	/**
	 * Clears the shared list first, so a missing or unreadable folder (listFiles returns null)
	 * leaves the list empty. Only regular files ending in ".mp3" are added, in the order listFiles
	 * returns them, with the special DestFile###.mp3 left out.
	 */
	private void UpdateMusicList() {	
		MyApplication.getPlayMusicList().clear();
		File file = new File(LinsenaUtil.getUserDir() + currentDirName);
		File[] files = file.listFiles();// 获取目录下的所有文件或文件夹		
		if (files == null) return;// 如果目录为空，直接退出	
		for (File subfile : files) {// 遍历目录下面的所有文件	
			if (subfile.isFile()) {// 只处理文件
				String fileName = subfile.getName();// 获取文件全名如"abc.mp3"				
				if (!fileName.endsWith(".mp3")) continue;
				if (fileName.equals("DestFile###.mp3")) continue;//这个文件比较特殊				
				//获取播放文件信息，路径path不保存
				LinsenaDataInfo tempDataInfo = new LinsenaDataInfo("", subfile.length(),fileName,(byte) 2);
				//硬度属性不小于0
				tempDataInfo.setHardness((byte) Math.max(tempDataInfo.getHardness(), 0));
				MyApplication.getPlayMusicList().add(tempDataInfo);
			}
		}
	}
	
    // 显示文件列表 
	private void Showlocal(){
		UpdateMusicList();
		// The shown count is the size after filtering, not the number of mp3 files found.
		List<LinsenaDataInfo> filteredList = data1.FilteListeningMaterial(MyApplication.getPlayMusicList(),true);
		tvMusicCount.setText(""+filteredList.size());
		// The shared list is refilled in place, so the adapter below and anything holding the same
		// list see the filtered entries.
		MyApplication.getPlayMusicList().clear();
		MyApplication.getPlayMusicList().addAll(filteredList);
		adapter = new MusicAdapter(LinsenaSpeaking.this, R.layout.commonitem, MyApplication.getPlayMusicList());
		// 1024*1024*1024 = 1073741824 bytes is passed as the fluent total size.
		adapter.setFluentTotalSize(1024*1024*1024L);
		adapter.setForeColor(Color.BLACK);//设置前景颜色
		lvSongs.setAdapter(adapter);//将ListView与adapter关联	
	}
		
	private void initComponents(){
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
		linearLayout = (LinearLayout)this.findViewById(R.id.backgroundListening);
		int BkIndex = LinsenaUtil.GetBackGroundImageIndex(this);
		// The saved background index selects an entry of Constant.BackgroundImage.
		linearLayout.setBackgroundResource(Constant.BackgroundImage[BkIndex]);		
		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);
		btnRight = (ImageButton) findViewById(R.id.right_btn_listening);
		btnRight.setOnClickListener(this);
		
		lvSongs = (ListView) findViewById(R.id.lvSongs);
		lvSongs.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
		lvSongs.setDividerHeight(1);
		lvSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){  
			@Override  
            public boolean onItemLongClick(AdapterView<?> parent, View itemView,  
                    int position, long id) {       
				// The pressed item is kept in dataInfo because the chosen code (1 to 3 for
				// difficulty, 14 for delete) is handled later in onActivityResult.
				dataInfo = MyApplication.getPlayMusicList().get(position);			
				data1.AddMenu(true, "设难度为容易", 1);				
				data1.AddMenu(false, "设难度为中等", 2);				
				data1.AddMenu(false, "设难度为困难", 3);				
                data1.AddMenu(false, "删除文件", 14);
                // The menu is anchored to the title view, not to the pressed row.
                data1.ShowPopupMenu(LinsenaSpeaking.this,tvTitle);//弹出菜单
				return true; 
		    }   	
		});		
		lvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            	// Position indexes the shared list; setting the flag makes the timer redraw the
            	// list on its next tick.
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
		case R.id.btnStartStop: {
			// Three states: playing pauses, paused resumes, otherwise playback starts at
			// musicPosition.
			if(MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING) {
				PlayService.pause();
			}else if(MyApplication.playStatus == MyApplication.PLAY_STATUS_PAUSE) {
				PlayService.goon();
			}else {
			    PlayService.playMusic(MyApplication.musicPosition);		
			}	
			break;
		}
		case R.id.btnNext: {
			// Guarded so that Next does nothing while the folder has no listed files.
			if(MyApplication.getPlayMusicList().size()> 0){
				PlayService.playNext(1); //下一首
			}
			break;
		}
		case R.id.btnDetail: 
		case R.id.tvCurrentMusic:{			
			// 停止定时器
 			handler.removeCallbacks(runnable);
			Intent intent = new Intent(this, DetailActivity.class);
			startActivityForResult(intent, 29);
			break;
		}
		case R.id.right_btn_listening: {  //右上角的按钮图标
		    // The cloud entry (52) is offered only with a network; otherwise help becomes the
		    // first entry.
		    if(LinsenaUtil.isNetworkAvailable(this)){
		    	data1.AddMenu(true, "时光口语库", 52);				
	        	data1.AddMenu(false,"显示帮助信息", 110);
	        	data1.AddMenu(false, "清空当前目录", 55);	        
		    }else{
		    	data1.AddMenu(true,"显示帮助信息", 110);
	        	data1.AddMenu(false, "清空当前目录", 55);		        	
		    }			
			// Folder entries use codes i+70, so folders 1 to 3 become 71 to 73, each labelled with
			// its saved title or "目录i".
			for(int i=1;i<=DirCount;++i){
				data1.AddMenu(false,LinsenaUtil.ReadIniString(this, LinsenaDirTitleName + String.valueOf(i),"目录" + i),i+70);
			}
			data1.ShowPopupMenu(LinsenaSpeaking.this,v);//弹出菜单
			break;
		}		
		}
	}
	
	/**
	 * The Category extra "DB" is passed to Help.
	 */
	void ShowHelp(){
    	Intent intent = new Intent();
		intent.setClass(this, Help.class);
		intent.putExtra ("Category", "DB");
		startActivity(intent);
	}
		
	// 删除指定目录下的MP3文件和演讲稿
	void deleteOneMp3File(String fileName) { 
		// 删除本地mp3文件
		File localFile = new File(LinsenaUtil.getUserDir() + currentDirName + fileName);
		if (localFile.exists()) {
			localFile.delete();
		}
		// 删除本地同名lrc文件
		File LrcFile = new File(LinsenaUtil.getUserDir()+currentDirName + LinsenaUtil.getFileNameNoEx(fileName) +".lrc");
		if(LrcFile.exists()){
			LrcFile.delete();
		}	
		// 删除本地txt文件
		File txtFile = new File(LinsenaUtil.getUserDir()+currentDirName + LinsenaUtil.getFileNameNoEx(fileName) +".txt");
		if(txtFile.exists()){
			txtFile.delete();
		}		
	} 
	
	private void ChangeDirTitle() {
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("请输入标题：");	
			View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);
			builder.setView(view);
			// The dialog is prefilled with the current title and the cursor placed at its end.
			final String oldTitle = LinsenaUtil.ReadIniString(this, LinsenaDirTitleName + String.valueOf(DirIndex), "目录" + DirIndex);
			final EditText txtFileName = (EditText) view.findViewById(R.id.NewFilename);
			txtFileName.setText(oldTitle);
			Editable etext = txtFileName.getText();
			int position = etext.length();
			txtFileName.setSelection(position);	
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					String newTitle = txtFileName.getText().toString().trim();
					// Input that is empty after trimming leaves the stored and shown title
					// unchanged.
					if(!newTitle.equals("")) {
					    LinsenaUtil.WriteIniString(LinsenaSpeaking.this, LinsenaDirTitleName + String.valueOf(DirIndex), newTitle);
					    tvTitle.setText("练口语(" + newTitle + ")");
					}   
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			});
			builder.show();
	}
	
	//清空当前目录
	private void ClearCurrentDir(){
		// After confirmation, playback is stopped and every entry of the shared list is deleted,
		// so only files that passed the notebook filter are removed, not every file in the folder.
		new AlertDialog.Builder(this)
        .setIcon(R.drawable.dialog_icon)
        .setTitle("提醒")
        .setMessage("确定清空当前目录?")
        .setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	PlayService.stop();
                	MyApplication.musicPosition = 0;
            	    for(int i=0;i<MyApplication.getPlayMusicList().size();++i) {
                        LinsenaDataInfo tmDataInfo = MyApplication.getPlayMusicList().get(i); 
                        deleteOneMp3File(tmDataInfo.getSimpleFile());
            	    }
            	    // The name is cleared so no stale file name remains in PlayService after its
            	    // file is gone.
            	    PlayService.FileName = "";
            	    LinsenaUtil.DisplayToastShort(LinsenaSpeaking.this, "当前目录已清空!");  
            	    Showlocal();           	    
                }
            }
        )
        .setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                    	
                    }
                })
        .create()
        .show();
	}
	/**
	 * Each code is tested with its own if. Codes 1 to 3 store the difficulty on the item saved by
	 * the last long press and write it to the active book; 14 asks before deleting that item's
	 * files.
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {		
    	// The codes checked here match the ones passed to AddMenu in onClick and in the long press.
		if(requestCode==1||requestCode==2||requestCode==3){//1-容易，2-中等，3-困难
			dataInfo.setHardness((byte) requestCode);
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), dataInfo);
			adapter.notifyDataSetChanged();
		}
		if(requestCode==14){
			deleteLocalFile(dataInfo.getSimpleFile());
		}
    	if (requestCode == 110) { //帮助
    		ShowHelp();
    	}   
		if(requestCode == 52){  //进入口语库  	
	    	Intent intent = new Intent();
	    	intent.setClass(this, CloudEntrance.class);
			intent.putExtra("ContentType", 1);
	    	intent.putExtra("LinsenaDir", "Speaking/");
	    	intent.putExtra("LinsenaTitle", "时光口语库");
	    	intent.putExtra("LinsenaLocalDir",LinsenaUtil.getUserDir() + currentDirName);//本地目录
	    	startActivity(intent);
    	}
		if(requestCode == 55) { //清空当前目录
			ClearCurrentDir();			
		} 	
		if(requestCode == 29){
			handler.postDelayed(runnable, 50);// 打开定时器，50毫秒后执行runnable操作  
			
		} 
		// For example code 72 gives folder 2; choosing the folder already shown does nothing, so
		// playback is not stopped needlessly.
		if(70 < requestCode && requestCode <= 70 + DirCount) {
			int MenuNo = requestCode - 70;//目录序号
			if(MenuNo != DirIndex) {
				SetDir(MenuNo);
			}			
		}
	}	
	
	//删除单个本地文件
  	private void deleteLocalFile(final String FileName){
      	// Asks for confirmation; if the file is the one loaded in PlayService, playback stops and
      	// the position resets before the files are deleted and the list rebuilt.
      	new AlertDialog.Builder(this)
          .setIcon(R.drawable.dialog_icon)
          .setTitle("提醒")
          .setMessage("确定删除本地文件:" + FileName +"?")
          .setPositiveButton("确定",
              new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
      	              if(FileName.equals(PlayService.FileName)) {
      	            	  PlayService.stop();
      	            	  MyApplication.musicPosition = 0;
      	              }
      	              deleteOneMp3File(FileName);
      	              LinsenaUtil.DisplayToastShort(LinsenaSpeaking.this, "文件已被删除!");  
      	              Showlocal();
                  }
              }
          )
          .setNegativeButton("取消",
                  new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog,int which) {
                      	
                      }
                  })
          .create()
          .show();    	
      } 
      
	@Override
	public boolean onContextItemSelected(MenuItem item){//Context菜单的事件	
		AdapterView.AdapterContextMenuInfo info = null;  
        try  
        {  //取点的选择的菜单项的位置
        	info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();  
        }  
        catch (ClassCastException e)  
        {  
            return false;  
        }		
        LinsenaDataInfo selectedDataInfo;		
		switch (item.getItemId()) {
		// Cases 1 to 3 use the item ID itself as the hardness, so "中等" (2) stores 2.
		case 1:
			closeContextMenu();
			selectedDataInfo = MyApplication.getPlayMusicList().get(info.position);
			selectedDataInfo.setHardness((byte) item.getItemId());
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), selectedDataInfo);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			closeContextMenu();
			selectedDataInfo = MyApplication.getPlayMusicList().get(info.position);
			selectedDataInfo.setHardness((byte) item.getItemId());
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), selectedDataInfo);
			adapter.notifyDataSetChanged();
			break;
		case 3:
			closeContextMenu();
			selectedDataInfo = MyApplication.getPlayMusicList().get(info.position);
			selectedDataInfo.setHardness((byte) item.getItemId());
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), selectedDataInfo);
			adapter.notifyDataSetChanged();
			break;
		case 4:
			closeContextMenu();
			LinsenaDataInfo daInfo = MyApplication.getPlayMusicList().get(info.position);
			deleteLocalFile(daInfo.getSimpleFile());
			break;			
		}
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {	
		AdapterView.AdapterContextMenuInfo info = null;        
		try  
        {  
			info = (AdapterView.AdapterContextMenuInfo)menuInfo;  
        }  
        catch (ClassCastException e)  
        {  
            return;  
        }
		// Item IDs 1 to 4 here are the cases handled in onContextItemSelected.
		LinsenaDataInfo daInfo = MyApplication.getPlayMusicList().get(info.position);
		menu.setHeaderTitle(daInfo.getSimpleFile());
		menu.add(0, 1, 0, "难度为容易");
		menu.add(0, 2, 0, "难度为中等");
		menu.add(0, 3, 0, "难度为困难");
		menu.add(0, 4, 0, "删除文件");
    }
	
	/**
	 * Stopping the timer during a drag keeps it from overwriting the thumb position; on release
	 * the player seeks to the thumb and the timer is posted at once.
	 */
	private class onSeekBarListener implements SeekBar.OnSeekBarChangeListener {         
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {// 滚动条停止点击事件         
            if (!isChangeSeekbarP) { return; }
            PlayService.player.seekTo(seekBar.getProgress());
            handler.post(runnable); //重新启动定时器 
            isChangeSeekbarP = false;
        }  
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {// 滚动条开始点击事件 
        	// A drag while stopped leaves the timer running and the flag clear, so release does no
        	// seek.
        	if(MyApplication.playStatus!= MyApplication.PLAY_STATUS_STOP){
        		handler.removeCallbacks(runnable);
                isChangeSeekbarP = true;
        	}        	
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        }
    }
	
	@Override
	protected void onDestroy() {	
		// The timer is removed before stopping playback, so no tick runs against a destroyed
		// activity.
		handler.removeCallbacks(runnable);
		PlayService.stop();
		super.onDestroy();
	}
}
