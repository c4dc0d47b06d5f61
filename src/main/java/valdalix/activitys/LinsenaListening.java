/*
 * Shows and controls a per-user folder of audio or video files for one of six functions chosen by
 * the "FunctionIndex" extra, with playback delegated to the static PlayService. onCreate derives
 * the folder prefix, preference keys and title from that index, switches the notebook's active
 * book to 25, and starts a 50 ms polling Runnable that mirrors PlayService state into the seek
 * bar, file label and play button. Showlocal rebuilds the shared MyApplication play list from
 * disk, filters it through the notebook and rebinds a new adapter. Popup menu item ids come back
 * as request codes in onActivityResult, which sets difficulty, deletes files, opens cloud
 * libraries or switches among the numbered subfolders. onDestroy restores the previous active book
 * and stops the service.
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

import org.json.JSONObject;

public class LinsenaListening extends Activity implements View.OnClickListener
{
	/**
	 * Static so the seek bar listener and onActivityResult can stop and restart the same polling
	 * loop.
	 */
	static Handler handler;
	/**
	 * Set only when a drag starts while playback is not stopped, so a drag made while stopped
	 * never seeks.
	 */
	static boolean isChangeSeekbarP = false;
	public static Runnable runnable;
    MusicAdapter adapter;
    private SeekBar pbDuration;
    private TextView tvCurrentMusic, tvTitle,tvMusicCount;LinearLayout linearLayout;
	private ListView lvSongs;
	private Button btnStartStop, btnNext, btnDetail;
	private ImageButton btnRight;
	private Intent Service;
	private StoreFile data1;
	private LinsenaDataInfo dataInfo = null;
    /**
     * DirCount fixes how many numbered subfolders (1..3) the folder menu offers; DirIndex is the
     * one currently shown.
     */
    private int DirCount=3,DirIndex;
    /**
     * These defaults are overwritten in onCreate, where both preference keys also get the user
     * name as a prefix.
     */
    private String CommonDirName="listening",currentDirName,LinsenaDirIndexName=CommonDirName+"DirIndex",LinsenaDirTitleName=CommonDirName+"DirTitle",TitleName="练听力";
    /**
     * Indexed by FunctionIndex, so it must keep the same order and length as CommonDirNameArr.
     */
    final private String[] TitleNameArr = {"练听力","练口语","听音乐","纯音频","纯视频","纯娱乐"}; 
    private String[] CommonDirNameArr = {"listening","speaking","Music","Audio","Video","Diversion"};    
    /**
     * OldActiveBookID holds the notebook's active book from before this screen so onDestroy can
     * restore it.
     */
    private int OldActiveBookID = 25,FunctionIndex=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initComponents();
		// A FunctionIndex outside 0..5 makes the array lookups below throw.
		FunctionIndex = getIntent().getExtras().getInt("FunctionIndex");
		CommonDirName= CommonDirNameArr[FunctionIndex];
        LinsenaDirIndexName=LinsenaUtil.getUserName()+CommonDirName+"DirIndex";
        LinsenaDirTitleName=LinsenaUtil.getUserName()+CommonDirName+"DirTitle";
		TitleName=TitleNameArr[FunctionIndex];
		data1 = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");
		// Remember the current active book before forcing 25, which is the book id later used when
		// difficulty is saved.
		OldActiveBookID = data1.GetActiveBook().getID();
		data1.SetActiveBook(25);
		// Reopens the subfolder last chosen for this user and function, defaulting to 1.
		SetDir(LinsenaUtil.ReadIniInt(this, LinsenaDirIndexName, 1));
		Service = new Intent(this, PlayService.class);
		startService(Service);
		MyApplication.musicPosition = 0;
		handler = new Handler();
		// Polls every 50 ms instead of receiving callbacks; it reposts itself first on each run,
		// so it only stops through removeCallbacks.
		runnable = new Runnable() {
			public void run() {
				if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
					// A tap on a list row sets this flag, so the adapter redraws once per track
					// change rather than on every tick.
					if (PlayService.Mp3HaveChanged) {
						PlayService.Mp3HaveChanged = false;
						adapter.notifyDataSetChanged();
					}

					tvCurrentMusic.setText(PlayService.FileName);
					// Max and progress both come from the player's millisecond values, so the seek
					// bar position maps directly to seekTo.
					pbDuration.setMax(PlayService.player.getDuration());
					pbDuration.setProgress(PlayService.player.getCurrentPosition());
				}
				handler.postDelayed(this, 50);
				if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING)
					btnStartStop.setBackgroundResource(R.drawable.pause1);
				else
					btnStartStop.setBackgroundResource(R.drawable.play1);
			}
		};
		handler.postDelayed(runnable, 50);
	}

	private void SetDir(int index) {
		PlayService.stop();
		// For example FunctionIndex 2 and index 3 give "Music3/" under the user directory.
		currentDirName = CommonDirName+index+File.separator;
		DirIndex = index;
		// Persists the choice before building the folder so the next onCreate reopens it.
		LinsenaUtil.WriteIniInt(this, LinsenaDirIndexName, DirIndex);
		LinsenaUtil.CreateDir(LinsenaUtil.getUserDir() + currentDirName);
		PlayService.Mp3Dir = LinsenaUtil.getUserDir() + currentDirName;
		tvCurrentMusic.setText("");
		// The title shows the stored folder name, or "目录" plus the index when none was saved, e.g.
		// "听音乐(目录3)".
		tvTitle.setText(TitleName+"("+LinsenaUtil.ReadIniString(this, LinsenaDirTitleName+DirIndex, "目录"+DirIndex)+")");
		Showlocal();		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rescans on every return, so files added by other screens such as the cloud library
		// appear.
		Showlocal();
	}

	private void UpdateMusicList() {
		MyApplication.getPlayMusicList().clear();
		// listFiles returns null when the folder cannot be read, which leaves the list empty.
		File[] files = new File(LinsenaUtil.getUserDir() + currentDirName).listFiles();
		if (files != null) {
			int count = files.length;
    		String UserName = LinsenaUtil.getUserName();
    		// Guest accounts are recognised by user-name suffix or one fixed number.
    		boolean UserIsGuest = UserName.endsWith("linsena")||UserName.equals("8610000000000");
    		// An empty folder for a guest gets a sample file written from R.raw.test; the files
    		// array was read before that, so the entry is added by hand here.
    		if(count==0&&UserIsGuest){
    			// Reads the saved folder index again, so the sample is named after the current
    			// subfolder, e.g. "listening1.mp3".
    			int TestItem = LinsenaUtil.ReadIniInt(this, LinsenaDirIndexName, 1);
                    StoreFile.CreateNoteBook(LinsenaUtil.getUserDir()+currentDirName, CommonDirName+TestItem+".mp3", R.raw.test);
                    LinsenaDataInfo info = new LinsenaDataInfo("", 487314L, CommonDirName+TestItem+".mp3", (byte) 2);
                    info.setHardness((byte) Math.max(info.getHardness(), 0));   
                    MyApplication.getPlayMusicList().add(info);
            }				
			for (int i = 0; i < count; i++) {
				File file = files[i];
				if (file.isFile()){
					String FileName = file.getName();
					// Lyric and text companions are not playable entries, and the name
					// "DestFile###.mp3" is excluded too.
					if(!FileName.endsWith(".lrc")&&!FileName.endsWith(".txt")&&!FileName.equals("DestFile###.mp3")){
						LinsenaDataInfo info = new LinsenaDataInfo("", file.length(), FileName, (byte) 2);
						// Clamps any negative difficulty to 0 so the adapter never sees a value
						// below zero.
						info.setHardness((byte) Math.max(info.getHardness(), 0));	
						MyApplication.getPlayMusicList().add(info);
					}
				}
			}
		}
	}
	//显示本地文件
	private void Showlocal() {
		UpdateMusicList();
		List<LinsenaDataInfo> filteDatas;
		// The notebook decides which entries survive; the count label reflects the filtered list,
		// not the raw folder.
		filteDatas =data1.FilteListeningMaterial(MyApplication.getPlayMusicList(),true);
		tvMusicCount.setText(""+filteDatas.size());
		// The shared list is refilled in place instead of replaced, so code holding that list
		// object sees the filtered entries.
		MyApplication.getPlayMusicList().clear();
		MyApplication.getPlayMusicList().addAll(filteDatas);  
		// A fresh adapter is bound on each scan, which is why dataInfo and list positions refer to
		// the latest list.
		adapter = new MusicAdapter(this, R.layout.commonitem, MyApplication.getPlayMusicList());
		adapter.setFluentTotalSize(1073741824l);//1024*1024*1024
		adapter.setForeColor(Color.BLACK);//设置前景色
		lvSongs.setAdapter(adapter);
	}
	private void initComponents() {
		pbDuration = (SeekBar) findViewById(R.id.pbDuration2);
		pbDuration.setOnSeekBarChangeListener(new onSeekBarListener());
		
		tvCurrentMusic = (TextView) findViewById(R.id.tvCurrentMusic);	
		tvCurrentMusic.setOnClickListener(this);	
		tvTitle=(TextView)findViewById(R.id.MusicTitle);
		tvTitle.setOnClickListener(this);
		tvMusicCount = (TextView) findViewById(R.id.MusicCount);
		tvMusicCount.setVisibility(View.VISIBLE);
		btnStartStop = (Button) findViewById(R.id.btnStartStop);
		btnStartStop.setOnClickListener(this);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		
		linearLayout = (LinearLayout)findViewById(R.id.backgroundListening);
		linearLayout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		btnDetail = (Button) findViewById(R.id.btnDetail);
		btnDetail.setOnClickListener(this);
		btnRight = (ImageButton) findViewById(R.id.right_btn_listening);
		btnRight.setOnClickListener(this);
		
		lvSongs = (ListView) findViewById(R.id.lvSongs);
		lvSongs.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));//设置分割线颜色
		lvSongs.setDividerHeight(1);//设置分割线高度
        lvSongs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
        {  
            @Override  
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position,final long id){   
            	// Keeps the pressed entry for onActivityResult, which receives the chosen menu id
            	// as its request code.
            	dataInfo = MyApplication.getPlayMusicList().get(position);
            	// The ids 1, 2, 3 and 14 match the difficulty and delete branches in
            	// onActivityResult; the first call passes true, the rest false.
            	data1.AddMenu(true, "设难度为容易", 1);
            	data1.AddMenu(false, "设难度为中等", 2);
            	data1.AddMenu(false, "设难度为困难", 3);  
            	data1.AddMenu(false, "删除文件", 14);
            	data1.ShowPopupMenu(LinsenaListening.this, tvTitle);

                return true;  
            }  
        });  
		lvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id){
				// Positions match PlayService's list only because both use MyApplication's shared
				// play list.
				PlayService.playMusic(position);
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
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		// Tapping the title opens a dialog to rename the current subfolder.
		case R.id.MusicTitle://更改目录标题
			ChangeDirTitle();
			break;			
		// Falls through to the label case, so both controls open the same detail page.
		case R.id.btnDetail://显示详细页面			
		case R.id.tvCurrentMusic:		
            // Opens detail only when a file name is shown; polling stops here and request code 29
            // restarts it on return.
            if (!tvCurrentMusic.getText().toString().isEmpty()){
            	handler.removeCallbacks(runnable);
        		// Functions 4 and 5 (video and entertainment) use the video screen; all others use
        		// the text detail screen.
        		Intent intent =  (FunctionIndex == 4||FunctionIndex == 5)?new Intent(this, Video.class):new Intent(this, DetailActivity.class);
        		startActivityForResult(intent, 29);   
            } 
			break;
		case R.id.btnNext:
			if (MyApplication.getPlayMusicList().size() > 0)
				PlayService.playNext(1);
			break;
		case R.id.right_btn_listening://有网络时显示云端资源库菜单
            if (LinsenaUtil.isNetworkAvailable(LinsenaListening.this)) {
            	// Menu id 52 opens the cloud library in onActivityResult.
            	data1.AddMenu(true, "时光音视库", 52);
            	if (FunctionIndex == 5) {
    				JSONObject jsonObject = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
    				if(jsonObject!=null){
    					try {
    						// Users with a right value of 16 or more also get id 53; a missing or
    						// bad JSON field just leaves the item out.
    						int UserTheRight = jsonObject.getInt("User_TheRight");
    						if(UserTheRight>=16) data1.AddMenu(false, "时光视频库", 53);
    					} catch (Exception e) {
    					}
    				}
    			}
            	data1.AddMenu(false, "清空当前目录", 55);
            } else {//没有网络时只显示清空目录菜单
            	data1.AddMenu(true, "清空当前目录", 55);
            }
	        // Adds one entry per subfolder with ids 71..73, which onActivityResult turns back into
	        // folder index 1..3.
	        for(int i=1;i<=DirCount;i++){
	        	data1.AddMenu(false, LinsenaUtil.ReadIniString(this, LinsenaDirTitleName+i, "目录"+i),i+70);
	        }
            data1.ShowPopupMenu(this, view);			
			break;
		case R.id.btnStartStop:
			// Stopped playback restarts at MyApplication.musicPosition, which is reset to 0 after
			// clearing or deleting the playing file.
			if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PLAYING)
				PlayService.pause();
			else if (MyApplication.playStatus == MyApplication.PLAY_STATUS_PAUSE)// 暂停
				PlayService.goon();
			else// 停止
				PlayService.playMusic(MyApplication.musicPosition);
			break;
		default:
			break;
		}
	}

	void ShowHelp() {
		Intent intent =  new Intent();
		intent.setClass(this, Help.class);
		intent.putExtra("Category", "DB");
		startActivity(intent);
	}
	/**
	 * Removes the media file and its same-named .lrc and .txt companions, e.g. "a.mp3" also
	 * removes "a.lrc" and "a.txt"; missing files are skipped.
	 */
	void deleteOneMp3File(String fileName) {
		File file = new File(LinsenaUtil.getUserDir()+currentDirName+fileName);
		if (file.exists()) file.delete();
		file =new File(LinsenaUtil.getUserDir()+currentDirName+LinsenaUtil.getFileNameNoEx(fileName)+".lrc");
		if (file.exists()) file.delete();
		file =new File(LinsenaUtil.getUserDir()+currentDirName+LinsenaUtil.getFileNameNoEx(fileName)+".txt");
		if (file.exists()) file.delete();
	}
	private void ChangeDirTitle() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(R.drawable.ic_launcher);
	    builder.setTitle("请输入标题：");
	    View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);	 
	    builder.setView(view);
	    // The key combines user, function and subfolder, so each folder keeps its own title.
	    final String OldTitle = LinsenaUtil.ReadIniString(this, LinsenaDirTitleName+DirIndex, "目录"+DirIndex);
	    final EditText txtFileName = (EditText) view.findViewById(R.id.NewFilename);	    
	    txtFileName.setText(OldTitle);
	    txtFileName.setSelection(OldTitle.length());//移动光标在末尾
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	String title = txtFileName.getText().toString().trim();
	        	// A blank or all-space entry leaves the stored title unchanged.
	        	if(!title.equals("")){
	        		LinsenaUtil.WriteIniString(LinsenaListening.this, LinsenaDirTitleName+DirIndex, title);
	        		tvTitle.setText(TitleName+"("+title+")");
	        	}    
	        }
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {

	        }
	    });
	    builder.show();
	}
	private void ClearCurrentDir() {
		new AlertDialog.Builder(this).setIcon(R.drawable.dialog_icon).setTitle("提醒").setMessage("确定清空当前目录?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Playback stops before deletion so the player is not left on a removed
						// file.
						PlayService.stop();
						MyApplication.musicPosition = 0; 
						// Only files in the current filtered list are deleted, along with their
						// companions.
						for(int i=0;i<MyApplication.getPlayMusicList().size();i++){
							deleteOneMp3File(MyApplication.getPlayMusicList().get(i).getSimpleFile());
						}		
						// Clearing the name also keeps the detail view closed, since that needs a
						// non-empty label.
						PlayService.FileName = "";
						LinsenaUtil.DisplayToastShort(LinsenaListening.this, "当前目录已清空!");
						Showlocal();						
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {					 
					}
				}).create().show();
	}
	void ConfirmShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setIcon(R.drawable.ic_launcher);
	    builder.setTitle("请输入电话号码：");
	    View view = LayoutInflater.from(this).inflate(R.layout.dialog, null);	 
	    builder.setView(view);
	    final EditText txtFileName = (EditText) view.findViewById(R.id.NewFilename);	   
	    txtFileName.setHint("电话号码");
	    txtFileName.setText("");
	 
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	String tel = txtFileName.getText().toString().trim();
	        	// The cloud relax library opens only when the entry equals a fixed string; other
	        	// input closes the dialog silently.
	        	if(!tel.isEmpty()&&tel.equals("55501234")){
	        		Intent intent =new Intent();
		    		intent.setClass(LinsenaListening.this, CloudEntrance.class);
		    		intent.putExtra("ContentType", 2);
		    		intent.putExtra("LinsenaDir", "Relax/");
		    		intent.putExtra("LinsenaTitle", "放松音频库");
		    		intent.putExtra("LinsenaLocalDir", LinsenaUtil.getUserDir()+currentDirName);
		    		startActivity(intent);
	        		  		    				
	        	}    
	        }
	    });
	    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which)
	        {

	        }
	    });
	    builder.show();
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Difficulty 1–3 is saved against the active book, which is 25 while this screen is open,
		// using the entry stored at long press.
		if(requestCode==1||requestCode==2||requestCode==3){//1-容易，2-中等，3-困难
			dataInfo.setHardness((byte) requestCode);
			data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), dataInfo);
			adapter.notifyDataSetChanged();// 提示已经修改了数据
		}
		if(requestCode==14){
			// Request 14 asks for confirmation before deleting the long-pressed file.
			deleteLocalFile(dataInfo.getSimpleFile());
		}
		if (requestCode == 110) ShowHelp();
		if (requestCode == 52) {Intent intent =new Intent();intent.setClass(this, CloudEntrance.class);
		// Maps each function to a remote folder and content type; functions 0 and 1 share the
		// listening folder.
		switch(FunctionIndex){
		case 0:
			intent.putExtra("ContentType", 1);
			intent.putExtra("LinsenaDir", "Listening/");
			break;
		case 1:
			intent.putExtra("ContentType", 1);
			intent.putExtra("LinsenaDir", "Listening/");
			break;
		case 2:
			intent.putExtra("ContentType", 1);
			intent.putExtra("LinsenaDir", "Music/");
			break;
		case 3:
			intent.putExtra("ContentType", 2);
			intent.putExtra("LinsenaDir", "PureMp3/");
			break;	
		case 4:
			intent.putExtra("ContentType", 2);
			intent.putExtra("LinsenaDir", "Video/");
			break;		
		case 5:
			intent.putExtra("ContentType", 2);
			intent.putExtra("LinsenaDir", "Diversion/");
			break;
		default:
			intent.putExtra("ContentType", 1);
			intent.putExtra("LinsenaDir", "Listening/");
			break;
		}
		intent.putExtra("LinsenaTitle", "时光音视库");	
		// Downloads are pointed at the current local subfolder so they show up on the next rescan.
		intent.putExtra("LinsenaLocalDir", LinsenaUtil.getUserDir() + currentDirName);
		startActivity(intent);
		}		
		if (requestCode == 53){
			ConfirmShow();			
		}
		if (requestCode == 55){
			ClearCurrentDir();			
		}
		if (requestCode == 29){
			// Resumes the polling stopped when the detail screen was opened.
			handler.postDelayed(runnable, 50);
		}
        // For example request 72 gives folder index 2; choosing the folder already shown does
        // nothing, avoiding a needless stop of playback.
        if(70<requestCode&&requestCode<=DirCount+70){
        	int NewDirIndex = requestCode - 70;
        	if(NewDirIndex!=DirIndex){
        		SetDir(NewDirIndex);
        	}           
        }
	}
	private void deleteLocalFile(final String FileName) {
		new AlertDialog.Builder(this).setIcon(R.drawable.dialog_icon).setTitle("提醒").setMessage("确定删除本地文件:"+FileName+"?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Playback stops only if the file being deleted is the one playing.
						if (FileName.equals(PlayService.FileName)) {
							PlayService.stop();// 停止播放
							MyApplication.musicPosition = 0; 
						}						
						deleteOneMp3File(FileName);
						LinsenaUtil.DisplayToastShort(LinsenaListening.this, "文件已被删除!");
						Showlocal();
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {					 
					}
				}).create().show();
	}
	@Override
    public boolean onContextItemSelected(MenuItem item)  
    {  
		AdapterView.AdapterContextMenuInfo info;
        try 
        {  
            // Menus without adapter row info are ignored.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
        } catch (ClassCastException e)
        {  
            return false;  
        }
        switch (item.getItemId()) 
        {
        	case 1:
        	case 2:
        	case 3:
        		// Items 1–3 set difficulty directly, with the item id as the stored value; item 4
        		// goes through the delete confirmation.
        		closeContextMenu(); 
        		//设置对应选中行歌曲的难度，来表示难度
        		LinsenaDataInfo selectedInfo = MyApplication.getPlayMusicList().get(info.position);
        		selectedInfo.setHardness((byte) item.getItemId());
                data1.AppendMusicInfoToNoteBook(data1.GetActiveBook().getID(), selectedInfo);
                adapter.notifyDataSetChanged();// 提示已经修改了数据
        		break;
	        case 4: 
	        	closeContextMenu(); 
	        	deleteLocalFile(MyApplication.getPlayMusicList().get(info.position).getSimpleFile());
	            break;
        }
        // Returning false in all cases lets other handlers still see the selection.
        return false;  
    }  
	@Override  
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) 
    {  
        AdapterView.AdapterContextMenuInfo info;  
        try 
        {  
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;  
        } catch (ClassCastException e) 
        {  
            return;  
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main1, menu);
        //获取当前点击行的歌曲名，设置为上下文菜单的标题  
        LinsenaDataInfo selectedFile = MyApplication.getPlayMusicList().get(info.position);  
        menu.setHeaderTitle(selectedFile.getSimpleFile());
        //添加菜单项
        menu.add(0, 1, 0, "难度为容易");
        menu.add(0, 2, 0, "难度为中等");
        menu.add(0, 3, 0, "难度为困难");        
        menu.add(0, 4, 0,"删除文件");
    }  
	@Override
	protected void onDestroy() {
		// Polling stops first so the Runnable does not touch views or the player after teardown.
		handler.removeCallbacks(runnable);
		// Restores the notebook's previous active book replaced in onCreate.
		data1.SetActiveBook(OldActiveBookID);
		PlayService.FileName = "";
		PlayService.stop();
		stopService(Service);
		super.onDestroy();
	}
	private class onSeekBarListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pauses polling while dragging so the Runnable does not move the thumb back under the
			// finger.
			if (MyApplication.playStatus != MyApplication.PLAY_STATUS_STOP) {
				handler.removeCallbacks(runnable);
				isChangeSeekbarP = true;
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (isChangeSeekbarP) {
				// Seeks once on release, then restarts polling immediately rather than after 50
				// ms.
				PlayService.player.seekTo(seekBar.getProgress());
				handler.post(runnable);
				isChangeSeekbarP = false;
			}
		}

	}
}
