/*
 * Browses a cloud folder tree and downloads entries into local storage. A stack holds the folders
 * opened so far, with the launching intent's folder at the bottom. ShowMaterial lists the top
 * folder, tapping a folder pushes it, and Back pops it. A long press records the row in iPosition
 * and builds a popup menu; request codes with the same menu IDs are handled in onActivityResult,
 * which runs download, delete, purchase and help. PrePayIdAsyncTask fetches the account's traffic
 * balance in the background, refreshes the title and adapter and, when given an encoded path,
 * starts the download through downloadCloudFile.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import valdalix.database.StoreFile;
import valdalix.datasource.DownloadInfo;
import valdalix.datasource.ProcessCloudFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaCallback;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.MusicAdapter;
import valdalix.model.MyApplication;
import valdalix.model.R;
import valdalix.model.Util;

public class CloudEntrance extends Activity implements View.OnClickListener, LinsenaCallback {
	/**
	 * Menu.FIRST is 1, so these are 1, 2 and 4; onActivityResult matches the same numbers as
	 * request codes.
	 */
	private static final int Donwload_ID = Menu.FIRST;
	private static final int DeleteDB_ID = Menu.FIRST + 1;
	private static final int BuyFluent_ID = Menu.FIRST + 3;
	private static final int Help_ID = 110;

	public static final String LocalTempFile = "LocalFile.tmp";			//本地临时文件，作为缓存
	/**
	 * Each of these three local files pairs with one cloud name below; ShowMaterial and
	 * downloadCloudFile both rely on that pairing.
	 */
	public static final String ExampleStore1LocalFileName = Main.APP_PATH+"000000-018051.ni";		// 本地例句库	
	public static final String ExampleStore2LocalFileName = Main.APP_PATH+"018052-059051.ni";		// 本地例句库	
	public static final String ExampleStore3LocalFileName = Main.APP_PATH+"059052-199999.ni";		// 本地例句库	
	public static final String LocalFileName = "LocalFile.db";
	public static final String CloudFileName = "CloudFile.db";
	public static final String ReciteInfoPath = "ReciteInfo.mdb";               // 背诵数据版本文件 
	public static final String ReciteInfoZipPath = "ReciteInfo.zip";            // 背诵数据压缩文件包 
	public static final String ExampleStore1CloudFileName = "101时光例句库1.db";		// 云存储的文件名	
	public static final String ExampleStore2CloudFileName = "101时光例句库2.db";		// 云存储的文件名	
	public static final String ExampleStore3CloudFileName = "101时光例句库3.db";		// 云存储的文件名	
	private ListView lvSongs;
	private ImageButton btnRight;
	private ImageButton btnLeft;
	private TextView tvTitle;
	private SeekBar seekbar;
	private List<LinsenaDataInfo> DBInfos = new ArrayList<LinsenaDataInfo>();
	private LinearLayout linearLayout = null;
	private MusicAdapter adapter = null;
	private ProcessCloudFile pc=null;
	/**
	 * Stays -1 until the first task result arrives, and the title then shows (-1 + 1,048,575) /
	 * 1,048,576 = 0M.
	 */
	private long LinsenaFluentValue=-1;				//流量的金额
	private String CloudDir,CloudTitle;
	private String LocalDir;
	private File storeFile;
	private ArrayList<String> list1=new ArrayList<String>();	// 本地已有的存储空间列表     
	private int ContentType;				//0=网络课程，1=课程音频, 2=音频列表
	private StoreFile data1;
	private Stack<LinsenaDataInfo> linsenaStack = new Stack<LinsenaDataInfo>(); // 存储历史操作栈
	
	
	/**
	 * Row of the last long press; onActivityResult reads DBInfos at this index, so the list must
	 * not change in between.
	 */
	private int iPosition;
	private Handler mbUiThreadHandler=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudmusic);
		// Created on the UI thread; each message 0 moves the seek bar one step forward, and
		// DownloadInfo receives this handler together with the seek bar.
		mbUiThreadHandler = new Handler(){			
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what==0){
					seekbar.setProgress(seekbar.getProgress()+1);
				}
			}
		};
		// Must come before DownloadInfo and ShowMaterial, which use the seek bar and list views
		// assigned here.
		initComponents();						
		DownloadInfo info = new DownloadInfo(this,mbUiThreadHandler,seekbar);		
		pc = new ProcessCloudFile(info);   
		Bundle bundle = getIntent().getExtras();
		ContentType = bundle.getInt("ContentType");
		CloudDir = bundle.getString("LinsenaDir");
		CloudTitle = bundle.getString("LinsenaTitle");
		LocalDir = bundle.getString("LinsenaLocalDir");
		linsenaStack.clear();
		linsenaStack.push(new LinsenaDataInfo(CloudDir,Long.valueOf(0),CloudTitle,(byte)3));		// 版本号默认为0，并且为云存储的文件夹 
		// Listening modes open a StoreFile on a file in the user directory, and course mode uses
		// the no-argument one. ShowMaterial and the long-press menu need data1 to be set first.
		if (ContentType==1 || ContentType==2){
			data1 = new StoreFile(LinsenaUtil.getUserDir()+"笔记本.db");
		}
		else{
			data1 = new StoreFile();	
		}		
		ShowMaterial(linsenaStack.peek());											//显示当前列表 	
		PrePayIdAsyncTask task=new PrePayIdAsyncTask();
		String fileName="";		//空白文件可以触发获取账号信息
		task.execute(new String[]{fileName});	     
	}

	private void initComponents() {
		tvTitle = (TextView) this.findViewById(R.id.ListeningTitle);	
		seekbar = (SeekBar) this.findViewById(R.id.ProgressMusic);		
		linearLayout = (LinearLayout) findViewById(R.id.backgroundListening);
		linearLayout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		btnRight = (ImageButton) findViewById(R.id.right_btn_listening);
		btnRight.setOnClickListener(this);		
		btnRight.setVisibility(View.GONE);
		btnLeft = (ImageButton) findViewById(R.id.left_btn_listening);
		btnLeft.setOnClickListener(this);		
		lvSongs = (ListView) findViewById(R.id.lvSongs);
		lvSongs.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));	
		lvSongs.setDividerHeight(1);
		lvSongs.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position,long id){
						// Only folder rows (type 3) react to a tap; other rows act only through
						// the long-press menu.
						if (DBInfos.get(position).getDataType()==3) {			//文件夹
							linsenaStack.push(DBInfos.get(position));
							ShowMaterial(linsenaStack.peek());
						}
					}           			
				});					
		lvSongs.setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener(){
					public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id){
						LinsenaDataInfo info=DBInfos.get(position);
						iPosition=position;
						int existCode=0;     		               
						// Help is always offered. Purchase is offered only when this check returns
						// 0 and a network is available. Download is offered only for enabled,
						// non-folder rows while a network is available.
						existCode=pc.CloudFileExist("Demand/" + MyApplication.getAccountID());
						data1.AddMenu(true, "帮助",Help_ID);
						if (existCode==0 && LinsenaUtil.isNetworkAvailable(CloudEntrance.this)){							
							data1.AddMenu(false, "购买流量和使用时间", BuyFluent_ID);	
						}
						if (info.isEnabled()) {	
							if (info.getDataType()!=3 && LinsenaUtil.isNetworkAvailable(CloudEntrance.this)) {
								data1.AddMenu(false, "下载", Donwload_ID);
							}
						}
						if(info.getDataType()==0 && info.getFileName().startsWith("UserData/")){													//普通数据文件
							LinsenaUtil.isNetworkAvailable(CloudEntrance.this);
						}						
						data1.ShowPopupMenu(CloudEntrance.this,tvTitle);
						return false;
					}
		        }); 	
	}

	void ShowHelp(){
		Intent intent = new Intent();
		intent.setClass(this, Help.class);
		intent.putExtra("Category", "DB");
		startActivity(intent);					
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {  
		// Request 83 re-lists the current folder.
		if (requestCode==83){
			ShowMaterial(linsenaStack.peek());											//显示当前列表 			
		}		
		if(requestCode==Donwload_ID ){				
			// Starts a download: the bar is reset and the row's size goes into the task so the
			// callback can pass it on.
			seekbar.setProgress(0);   
			LinsenaDataInfo info=DBInfos.get(iPosition);
			// The cloud path is the current folder path plus the entry name. NO_WRAP keeps line
			// breaks out of the request. If encoding fails, encodedPath stays empty and the task only
			// refreshes account info.
			String path=linsenaStack.peek().getFileName()+info.getSimpleFile();
			String encodedPath="";
			try{				
			    encodedPath = new String(Base64.encode(path.getBytes("utf-8"), Base64.NO_WRAP));
			}catch(Exception e){
			}			
			PrePayIdAsyncTask task=new PrePayIdAsyncTask();	
			task.setTotalSize(info.getFileSize());
			task.execute(new String[]{encodedPath});	                       						
		}
		// The row is removed locally only after the cloud delete succeeds, so DBInfos keeps
		// matching the cloud.
		if(requestCode==DeleteDB_ID ){			
			String fileName=DBInfos.get(iPosition).getFileName(); 
			if(pc.DeleteCloudFile(fileName)){
				LinsenaUtil.DisplayToastShort(this, "删除成功！");
				DBInfos.remove(iPosition);
				adapter.notifyDataSetChanged();
			}					
		}	
		if(requestCode==BuyFluent_ID){
			BuyFluent();
		}	
		if(requestCode==Help_ID){
			ShowHelp();
		}
	}
	private void ShowMaterial(LinsenaDataInfo datainfo){		
		btnLeft.setVisibility(View.GONE);         
		// Megabytes rounded up: 1,500,000 bytes gives (1,500,000 + 1,048,575) / 1,048,576 = 2,
		// shown as "2M".
		tvTitle.setText(datainfo.getSimpleFile() + "(" + (LinsenaFluentValue + 1024 * 1024 - 1) / (1024 * 1024) + "M)     ");  
		if (linsenaStack.size()<=1) {
			btnLeft.setVisibility(View.GONE);		
		}
		// list1 collects the cloud names whose local copy already exists, so the adapter can mark
		// them.
		list1.clear();
		storeFile = new File(ExampleStore1LocalFileName);			
		if (storeFile.exists()) {
			list1.add(ExampleStore1CloudFileName);		
		}	
		storeFile = new File(ExampleStore2LocalFileName);			
		if (storeFile.exists()) {
			list1.add(ExampleStore2CloudFileName);		
		}	
		storeFile = new File(ExampleStore3LocalFileName);			
		if (storeFile.exists()) {
			list1.add(ExampleStore3CloudFileName);		
		}		
		btnRight.setVisibility(View.GONE); 
		if (ContentType==0) {
			// Course mode lists with flag 0. Listening modes use flag 2 and then pass the list
			// through FilteListeningMaterial, whose result replaces DBInfos.
			ArrayList<LinsenaDataInfo> cloudInfos = pc.GetCloudFileList("linsenadata1", datainfo.getFileName(),(byte)0);       
			DBInfos.clear();
			DBInfos.addAll(cloudInfos);	
		}				
		if (ContentType==1 || ContentType==2) {
			ArrayList<LinsenaDataInfo> cloudInfos = pc.GetCloudFileList("linsenadata1", datainfo.getFileName(),(byte)2);								 
			DBInfos.clear();
			DBInfos.addAll(cloudInfos);
			DBInfos=data1.FilteListeningMaterial(DBInfos,false);	
			// The right button appears when the filtered list is empty or starts with a type 2
			// entry.
			if (DBInfos.size()>0) {
				if (DBInfos.get(0).getDataType()==2)	{
					btnRight.setVisibility(View.VISIBLE);
				}
			}
			else{
				btnRight.setVisibility(View.VISIBLE);
			}
		}	
		try{
			// A new adapter is built on each call around the current DBInfos, with the balance and
			// downloaded names it needs for display.
			adapter = new MusicAdapter(this,R.layout.commonitem, DBInfos);
			adapter.setForeColor(Color.BLACK);   
			adapter.setFluentTotalSize(LinsenaFluentValue);
			adapter.setDownloadedList(list1);
			lvSongs.setAdapter(adapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void downloadCloudFile(String FileName, long Size) {		
		// The local name is the last path segment under LocalDir, so "a/b/x.db" gives LocalDir +
		// "x.db". The three example-store names instead map to their fixed local files. LocalPath
		// is used only in course mode, while the listening modes pass LocalDir and their own
		// arguments.
		String str[] =FileName.split("/");
		String fileName=str[str.length-1];					
		String LocalPath =LocalDir+ fileName;     
		if (FileName.endsWith(ExampleStore1CloudFileName)) {
			LocalPath =ExampleStore1LocalFileName; 	
		}
		if (FileName.endsWith(ExampleStore2CloudFileName)) {
			LocalPath =ExampleStore2LocalFileName; 	
		}
		if (FileName.endsWith(ExampleStore3CloudFileName)) {
			LocalPath =ExampleStore3LocalFileName; 	
		}
		if (ContentType==1) {
			pc.DownloadMp3File1(FileName, Size, LocalDir,"",true,true);
		}
		if (ContentType==2) {
			pc.DownloadMp3File1(FileName, Size, LocalDir,LocalDir+fileName,true,false);			//先下载lsn, 再下载mp3
		}
		if (ContentType==0) {
			pc.DownloadCloudFile1("linsenadata1", FileName, Size, LocalPath);		
		}		
	}
	private void BuyFluent(){
		Intent intent = new Intent();
		intent.setClass(this, BuyFluent.class);		
		intent.putExtra("Expired", false);		
		startActivityForResult(intent,15);  		
	}	
	@Override
	public void onClick(View v) {
		if (v==btnRight){
			data1.ConfigListeningHardnessRange(this);
		}
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int action=event.getAction();
		if (keyCode == KeyEvent.KEYCODE_BACK && action==KeyEvent.ACTION_DOWN) { 
			// Back goes up one folder while an opened subfolder remains; at the root it falls
			// through to the default key handling.
			if (linsenaStack.size()>1) {	
				linsenaStack.pop();											//弹出栈顶 
				ShowMaterial(linsenaStack.peek());							//显示栈顶内容
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
	/**
	 * Each request uses a new instance, since an AsyncTask can be executed only once.
	 */
	public class PrePayIdAsyncTask extends AsyncTask<String,Void, Map<String,String>> {
		private String fileName;
		/**
		 * File size handed on to downloadCloudFile; stays 0 for the startup balance request.
		 */
		private long TotalSize;
		public PrePayIdAsyncTask(){}
		public long getTotalSize() { 
		        return TotalSize;
		}
		public void setTotalSize(long TotalSize) {
		        this.TotalSize = TotalSize;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Map<String,String> doInBackground(String... params) {   
			fileName=params[0];
			// Runs off the UI thread; with an empty name the request fetches only account data.
			Map<String,String> result = Util.GetCloudInfo(fileName);
			return result; 
		}
		@Override
		protected void onPostExecute(Map<String,String> result) {
			super.onPostExecute(result);
			String FluentSize=result.get("TotalFluent");
			// Reset to 0 first, so a missing or non-integer TotalFluent shows 0M instead of the
			// previous balance.
			LinsenaFluentValue=0;
			if (FluentSize!=null && ! FluentSize .isEmpty() && LinsenaUtil.isInteger(FluentSize)) {
				LinsenaFluentValue = Long.valueOf(FluentSize);
			}
			String ExpiredDate=result.get("ExpiredDate");
			if (ExpiredDate!=null && ! ExpiredDate .isEmpty()) {
				LinsenaUtil.WriteIniString("LinsenaExpiredDate", ExpiredDate);
			}
			// The balance goes to Util and is saved under LinsenaFluentValue before the title and
			// adapter are refreshed with the same rounding as ShowMaterial.
			Util.ChangeFluentCount(LinsenaFluentValue);
			LinsenaUtil.WriteIniLong("LinsenaFluentValue", LinsenaFluentValue);
			tvTitle.setText(linsenaStack.peek().getSimpleFile() + "(" + (LinsenaFluentValue + 1024 * 1024 - 1) / (1024 * 1024) + "M)     ");	
			adapter.setFluentTotalSize(LinsenaFluentValue);
			adapter.notifyDataSetChanged();
			// Only a request that named a file starts a download, and only when the reply carries
			// a FileName. That name is Base64-decoded back to the cloud path, and any decoding
			// error skips the download without notice.
			if (!fileName.isEmpty() && result.containsKey("FileName")) {				
				fileName=result.get("FileName");     
				if (fileName!=null && ! fileName.isEmpty()) {
					try{
						fileName = new String(Base64.decode(fileName, Base64.NO_WRAP),"utf-8");
						downloadCloudFile(fileName, TotalSize);
					}catch(Exception e){
					}				
				}				
			}
		} 
	}
}
