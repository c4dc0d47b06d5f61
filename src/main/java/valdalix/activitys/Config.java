/*
 * Settings screen that shows account values (remaining traffic, background, text size, expiry
 * date, password) and sends row taps to other screens or actions. onCreate loads the layout, binds
 * the paired TextView and TableRow widgets into two 13-slot arrays that share one click listener,
 * and then fills the labels through ShowContent. onResume and the text-size and translation
 * results call ShowContent again, so the labels follow whatever the child screens wrote to
 * storage. The version check asks the cloud through a ProcessCloudFile that is wired to a SeekBar
 * handler. On confirmation, an AsyncTask fetches cloud info and passes the returned file to that
 * same processor to install. Sharing uses the WeChat SDK once a child picker returns a scene code.
 * Logging out and deleting the account both finish with result -400.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import valdalix.datasource.DownloadInfo;
import valdalix.datasource.ProcessCloudFile;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

public class Config extends Activity  implements View.OnClickListener {
	

	
	public static final int CONTENT_TYPE_Harvest 	= 110;
	public static final int CONTENT_TYPE_Demand  	= 120;
	public static final int CONTENT_TYPE_Feedback  	= 130;
	public static final int CONTENT_TYPE_SysMessage 			  		= 150;
	public static final int CONTENT_TYPE_Help  	= 160;
	private static final int HelpPageIndex = 2;           

	private boolean bInitialed 			= false;
	private TextView SettingTxtDecorate;
	
	private List<LinsenaDataInfo> DBInfos 	= null;

	
	public static int MobileDirValueLength=0;
	
	/**
	 * Slot 0 of this array and of mSetupTRs stays null; InitialInterface fills slots 1 to 12, and
	 * the listener loops skip null slots.
	 */
	private TextView mSetupTVs[]	 		= new TextView[13];

	private TableRow mSetupTRs[]			= new TableRow[13];
	private boolean Working;
	/**
	 * Created at the end of InitialInterface, so UpdateVersion is only usable after onCreate has
	 * run.
	 */
	private ProcessCloudFile pc=null;
	
	private ListView lvHelp;
	
	private Handler mbUiThreadHandler 		= null;
	private SeekBar seekbar;
	/**
	 * Holds -1 until a successful version check stores the remote file size, which the download
	 * task receives as its total size.
	 */
	private long ReciteFileSize 			= -1;
	private IWXAPI api;
	
	@Override
	protected void onResume() {
		super.onResume();
		ShowContent();
	}
	
	/**
	 * Rebuilds every dynamic label from storage, so it is safe to call again whenever a value may
	 * have changed.
	 */
	private void ShowContent()
	{
		String PassWord;
		
		JSONObject jUserItem = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
		// If the stored user JSON has no password or cannot be read, the label shows empty
		// parentheses instead of failing.
		PassWord = "";
		try {
			PassWord = jUserItem.getString("User_PassWord");
		} catch (Exception e1) {
		}
		// When nothing is stored, the default traffic is 30*1024*1024 = 31457280 bytes, which
		// getMCountString formats for the label.
		mSetupTVs[1].setText("剩余流量("+LinsenaUtil.getMCountString(LinsenaUtil.ReadIniLong(this, "LinsenaFluentValue", 30*1024*1024))+"M)");
		// The stored background index is zero-based, so index 0 is shown as "(1)".
		mSetupTVs[3].setText("界面背景("+(LinsenaUtil.GetBackGroundImageIndex(this)+1)+")");
		mSetupTVs[4].setText("字体大小("+String.valueOf(LinsenaUtil.GetTextSize(this))+")");
		mSetupTVs[12].setText("到期时间("+LinsenaUtil.ReadIniString("LinsenaExpiredDate", "2018-06-10")+")");

		mSetupTVs[7].setText("更新版本(当前为3.0)");
		mSetupTVs[9].setText("用户密码("+PassWord+")");
	}

	/**
	 * Working blocks a second check while one is running. It is cleared on every branch before a
	 * dialog or toast appears, so a cancelled dialog does not lock the row.
	 */
	private void UpdateVersion()
	{
		if (Working)
			return;
		Working = true;
		// Only the first entry of the returned list is read, so the list must hold at least one
		// item.
		List<LinsenaDataInfo> versionInfos = MyApplication.GetLinsenaInfoList(pc, (byte) 6);
		if (versionInfos.get(0).IsSuccess())
		{
			ReciteFileSize = versionInfos.get(0).getFileSize();
			String Tip = String.format("检测到新版本:%d.%d。是否下载安装？", versionInfos.get(0).getMajorVer(), versionInfos.get(0).getMinorVer());
			// A version counts as newer than 3.0 when its major number is above 3, or equals 3
			// with a minor above 0. For example, 3.1 and 4.0 open the dialog, while 3.0 and 2.9
			// show the up-to-date toast.
			if ((versionInfos.get(0).getMajorVer()>3) || ((versionInfos.get(0).getMajorVer()==3 && versionInfos.get(0).getMinorVer()>0)))
			{
				Dialog dialog = new AlertDialog.Builder(this)  
				.setIcon(R.drawable.dialog_icon)  
				.setTitle("安装提示")  
				.setMessage(Tip)  
				.setPositiveButton("是", new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) 
					{
						String encode = "";
						try {
							// The task expects the requested path Base64-encoded without line
							// breaks. If encoding fails, an empty string is sent, and
							// onPostExecute then skips the install step.
							encode = new String(Base64.encode("LinsenaData/LinsenaRecite.apk".getBytes("utf-8"), Base64.NO_WRAP));
						} catch (Exception e) {
						}
						PrePayIdAsyncTask1 updateTask= new PrePayIdAsyncTask1();
						// The size is copied into the task before execute, so a later check that
						// changes ReciteFileSize does not affect a download already running.
						updateTask.setTotalSize(ReciteFileSize);
						updateTask.execute(new String[]{encode});
					}					  
				})  
				.setNegativeButton("否", new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {  
					}  
				})  
				.create();  
				Working = false;
				dialog.show();
			}
			else
			{
				Working = false;
				LinsenaUtil.DisplayToastShort(this, "当前已是最新版本！");
			}
		}
		else
		{
			Working = false;
			LinsenaUtil.DisplayToastShort(this, "网络不畅。请重试！");
		}
	}
	
	/**
	 * Result code -400 is the same one used after a successful account deletion, so the caller
	 * cannot tell the two apart by the code alone.
	 */
	private void LoginOut()
	{
		Dialog dialog = new AlertDialog.Builder(this)  
		.setIcon(R.drawable.dialog_icon)  
		.setTitle("提醒")  
		.setMessage("确定退出?")  
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) 
			{
				setResult(-400);
				finish();
			}					  
		})  
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			}  
		})  
		.create();  
		dialog.show();
	}
	
	/**
	 * Deletion needs three separate confirmations; each positive button opens the next dialog, and
	 * only the third one acts.
	 */
	private void UnRegisterUser()
	{
		Dialog dialog = new AlertDialog.Builder(this)  
		.setIcon(R.drawable.dialog_icon)  
		.setTitle("提醒")  
		.setMessage("确定注销用户?此操作将会清空当前用户所有数据和所有权益！第1次提醒。")  
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) 
			{
				UnRegisterUser2();
			}					  
		})  
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			}  
		})  
		.create();  
		dialog.show();
	}

	private void UnRegisterUser2()
	{
		Dialog dialog = new AlertDialog.Builder(this)  
		.setIcon(R.drawable.dialog_icon)  
		.setTitle("提醒")  
		.setMessage("确定注销用户?此操作将会清空当前用户所有数据和所有权益！第2次提醒。")  
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) 
			{
				UnRegisterUser3();
			}					  
		})  
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			}  
		})  
		.create();  
		dialog.show();
	}
	
	private void UnRegisterUser3()
	{
		Dialog dialog = new AlertDialog.Builder(this)  
		.setIcon(R.drawable.dialog_icon)  
		.setTitle("提醒")  
		.setMessage("确定注销用户?此操作将会清空当前用户所有数据和所有权益！第3次提醒。")  
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) 
			{
				// The screen closes only if deletion reports success; on failure the dialog just
				// closes and the user stays here.
				if (Util.GR2DeleteCurrentUser(LinsenaUtil.getUserName()))
				{
					setResult(-400);
					finish();
				}
			}					  
		})  
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
			}  
		})  
		.create();  
		dialog.show();
	}	

/**
 * Tag is a comma-separated spec whose third field is the request code. For font size,
 * "字体大小,1,22,%d,15@30@1" with size 18 becomes the Param "字体大小,1,22,18,15@30@1" and starts
 * ChooseValue with request 22. Specs with fewer than three fields launch nothing.
 */
private void ChangeChoice(String Tag, int ChoiceParam)
	{
		Intent intent = new Intent();
		intent.setClass(this, ChooseValue.class);
		intent.putExtra("Param", String.format(Tag,ChoiceParam));
		String[] TagParams = Tag.split(",");
		if (TagParams.length>=3)
			this.startActivityForResult(intent, Integer.valueOf(TagParams[2]));
	}
	
	@Override
	public void onClick(View v) 
	{
		Intent intent;
		// Each row and its label share a case, so tapping either view does the same thing.
		switch(v.getId())
		{
		case R.id.PageTextview1:	
		case R.id.more_page_row1:	
			intent = new Intent();
			intent.setClass(this, CloudDir.class);
			this.startActivity(intent);
			break;
		case R.id.PageTextview2:				
		case R.id.more_page_row2:	
		{
			if (!Working)
			{
				intent = new Intent();
				intent.setClass(this, BuyFluent.class);
				intent.putExtra("Expired", false);
				this.startActivity(intent);
			}
		}
			break;
		case R.id.PageTextview22:
		case R.id.more_page_row22:
		{
			// protected accounts cannot be unregistered
			String userName = LinsenaUtil.getUserName();
			// A fixed set of account names cannot be unregistered; for them only a long toast is
			// shown.
			if (!userName.equals("8610000000001") && !userName.equals("8610000000003")
					&& !userName.equals("8610000000002") && !userName.equals("linsena"))
				UnRegisterUser();
			else
				LinsenaUtil.DisplayToastLong("此用户不能注销！");
		}
			break;
		case R.id.PageTextview21:
		case R.id.more_page_row21:
			intent = new Intent();
			intent.setClass(this, PrivacyActivity.class);
			this.startActivity(intent);
			break;
		case R.id.PageTextview3:
		case R.id.more_page_row3:
			intent = new Intent();
			intent.setClass(this, ShowMessage.class);
			intent.putExtra("MessageDir", MyApplication.getAccountID() + "/");
			this.startActivity(intent);
			break;
		case R.id.PageTextview4:		
		case R.id.more_page_row4:			
			intent = new Intent();//进入到“桌布”界面
			intent.setClass(this, BackGround.class);
			// Request 25 has no branch in onActivityResult; the new background shows up through
			// the ShowContent call in onResume.
			startActivityForResult(intent, 25);
			break;
		case R.id.PageTextview5:
		case R.id.more_page_row5:
			ChangeChoice("字体大小,1,22,%d,15@30@1", LinsenaUtil.GetTextSize(this));
			break;
		case R.id.PageTextview12:
		case R.id.more_page_row12:
			intent = new Intent();
			intent.putExtra("MessageDir", "System/");
			intent.setClass(this, ShowMessage.class);
			this.startActivity(intent);
			break;
		case R.id.PageTextview13:			
		case R.id.more_page_row13:			
				// Returning from onClick here has the same effect as break, because no code
				// follows the switch.
				if (Working)
					return;
				intent = new Intent();
				intent.setClass(this, BuyFluent.class);
				intent.putExtra("Expired", false);
				this.startActivity(intent);
			break;
		case R.id.PageTextview7:
		case R.id.more_page_row7:
			intent = new Intent();
			intent.setClass(this, Statistics.class);
			this.startActivity(intent);
			break;
		case R.id.PageTextview8:
		case R.id.more_page_row8:
			UpdateVersion();
			break;
		case R.id.PageTextview9:
		case R.id.more_page_row9:
			ShareInfo();
			break;
		case R.id.PageTextview10:
		case R.id.more_page_row10:
			intent = new Intent();
			intent.setClass(this, ChangePassword.class);
			this.startActivity(intent);
			break;
		case R.id.PageTextview11:
		case R.id.more_page_row11:
			LoginOut();
			break;
		}
	}
	
	private void ShareInfo()
	{
		// The share picker opens only when WeChat is installed; its result is handled under
		// request 121.
		if (api.isWXAppInstalled())
		{
	     Intent intent = new Intent();
	 	 intent.setClass(this, ShareFriend.class);
	 	 startActivityForResult(intent, 121);
		}
		else
		{
			LinsenaUtil.DisplayToastLong(this, "请先安装微信。");
		}
	}
	
		@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page2);
		// The SDK handle must exist before ShareInfo or the share result branch can use it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Widgets must be bound before ShowContent writes to the label array, otherwise its
		// setText calls would hit null slots.
		InitialInterface();
		ShowContent();
	}

	private void InitialInterface()
	{
		for (int i = 0; i < mSetupTRs.length; i++)
			mSetupTRs[i] = null;
		for (int i = 0; i < mSetupTVs.length; i++) 
			mSetupTVs[i] = null;
		mSetupTVs[1] = (TextView)	this.findViewById(R.id.PageTextview2); 
		mSetupTVs[2] = (TextView)	this.findViewById(R.id.PageTextview22); 
		mSetupTVs[3] = (TextView)	this.findViewById(R.id.PageTextview4); 
		mSetupTVs[4] = (TextView)	this.findViewById(R.id.PageTextview5); 
		mSetupTVs[5] = (TextView)	this.findViewById(R.id.PageTextview21); 
		mSetupTVs[6] = (TextView)	this.findViewById(R.id.PageTextview7); 
		mSetupTVs[7] = (TextView)	this.findViewById(R.id.PageTextview8); 
		mSetupTVs[8] = (TextView)	this.findViewById(R.id.PageTextview9); 
		mSetupTVs[9] = (TextView)	this.findViewById(R.id.PageTextview10); 
		mSetupTVs[10] = (TextView)	this.findViewById(R.id.PageTextview11); 
		mSetupTVs[11] = (TextView)	this.findViewById(R.id.PageTextview12); 
		mSetupTVs[12] = (TextView)	this.findViewById(R.id.PageTextview13); 
		
		mSetupTRs[1] = (TableRow)	this.findViewById(R.id.more_page_row2); 
		mSetupTRs[2] = (TableRow)	this.findViewById(R.id.more_page_row22); 
		mSetupTRs[3] = (TableRow)	this.findViewById(R.id.more_page_row4); 
		mSetupTRs[4] = (TableRow)	this.findViewById(R.id.more_page_row5); 
		mSetupTRs[5] = (TableRow)	this.findViewById(R.id.more_page_row21); 
		mSetupTRs[6] = (TableRow)	this.findViewById(R.id.more_page_row7); 
		mSetupTRs[7] = (TableRow)	this.findViewById(R.id.more_page_row8); 
		mSetupTRs[8] = (TableRow)	this.findViewById(R.id.more_page_row9); 
		mSetupTRs[9] = (TableRow)	this.findViewById(R.id.more_page_row10); 
		mSetupTRs[10] = (TableRow)	this.findViewById(R.id.more_page_row11); 
		mSetupTRs[11] = (TableRow)	this.findViewById(R.id.more_page_row12); 
		mSetupTRs[12] = (TableRow)	this.findViewById(R.id.more_page_row13); 
		
		seekbar = (SeekBar)this.findViewById(R.id.Progresslocal2);
		
		// The statistics row starts hidden and is shown only for two specific accounts.
		mSetupTVs[6].setVisibility(View.GONE);
		mSetupTRs[6].setVisibility(View.GONE);
		
		if (LinsenaUtil.getUserName().equals("8610000000001") || LinsenaUtil.getUserName().equals("8610000000002"))
		{
			mSetupTVs[6].setVisibility(View.VISIBLE);
			mSetupTRs[6].setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < mSetupTRs.length; i++)
		{
			if (mSetupTRs[i] != null)
				mSetupTRs[i].setOnClickListener(this);
		}
		for (int i = 0; i < mSetupTVs.length; i++) 
		{
			if (mSetupTVs[i] != null)
				mSetupTVs[i].setOnClickListener(this);
		}
		// Rows 1 and 3 and their labels are not stored in the arrays, because their text never
		// changes, so they get the listener here.
		this.findViewById(R.id.more_page_row1).setOnClickListener(this);
		this.findViewById(R.id.PageTextview1).setOnClickListener(this);
		this.findViewById(R.id.more_page_row3).setOnClickListener(this);
		this.findViewById(R.id.PageTextview3).setOnClickListener(this);
		
		// Each message with what == 0 moves the SeekBar forward one step. The handler is passed
		// into DownloadInfo, which is how download progress reaches the UI thread.
		mbUiThreadHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0)
				{
					seekbar.setProgress(seekbar.getProgress()+1);
				}
			}
		};
		
		DownloadInfo di = new DownloadInfo(this, mbUiThreadHandler, seekbar);
		pc = new ProcessCloudFile(di);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request 22 comes from the font-size ChooseValue launch. The chosen size is returned as
		// the result code and stored under a per-user key.
		if (requestCode == 22)
		{
			LinsenaUtil.WriteIniInt(this, LinsenaUtil.getUserName()+  "_LinsenaTextSize", resultCode);
			ShowContent();
		}
		if (requestCode == 23)
		{
			// A result code of 0 turns translation on; any other code turns it off.
			LinsenaUtil.WriteIniBoolean(this, "ShowTranslation", (resultCode == 0));
			ShowContent();
		}
		// The picker reports a scene as a result code of 10 or more. Subtracting 10 gives the SDK
		// scene, so 10 maps to 0 and 11 maps to 1, while codes below 10 (such as a cancel) send
		// nothing.
		if ((requestCode == 121) && (resultCode>=10))
		{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.app.example/PhoneDownload.htm";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "时光英语";
			msg.description = "最近使用时光英语，也不错，推荐一下。";
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			// The true flag tells bmpToByteArray whether it may recycle the bitmap; thumb is not
			// used after this line.
			msg.thumbData = LinsenaUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds gives each share request its own transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = resultCode-10;
			api.sendReq(req);
		}
	}
	
	/**
	 * Runs the cloud query off the UI thread, then on the UI thread applies any traffic and expiry
	 * values the server returns before starting the file install.
	 */
	private class PrePayIdAsyncTask1 extends AsyncTask<String, Void, Map<String, String>> {

		private long TotalSize;
		public long getTotalSize() {
			return TotalSize;
		}

		public void setTotalSize(long totalSize) {
			TotalSize = totalSize;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private String fileName; 
		@Override
		protected Map<String, String> doInBackground(String... fileName) {		    

			// The requested path is kept for onPostExecute, where an empty path turns off the
			// install step.
			this.fileName = fileName[0];
			return Util.GetCloudInfo(this.fileName);
		}
		
		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
			if (result.containsKey("TotalFluent"))
			{
				String FluentItem = result.get("TotalFluent");
				// The traffic total is applied only when it is a non-empty integer string;
				// anything else leaves the count unchanged.
				if ((FluentItem != null) && !FluentItem.isEmpty() &&  LinsenaUtil.isInteger(FluentItem))
					Util.ChangeFluentCount(Long.valueOf(FluentItem));
			}
			String share_ExpiredDate = result.get("ExpiredDate");
			if (share_ExpiredDate!=null && !share_ExpiredDate.isEmpty())
				LinsenaUtil.WriteIniString("LinsenaExpiredDate", share_ExpiredDate);	
			if (!this.fileName.isEmpty() && result.containsKey("FileName"))
			{
				String rfile = result.get("FileName");
				if (rfile != null && !rfile.isEmpty())
				{
					try {
						// The server returns the file name Base64-encoded without line breaks, the
						// same scheme used for the request. A decoding or install error is
						// ignored, so the screen stays as it was.
						String requestFileName = new String(Base64.decode(rfile, Base64.NO_WRAP), "utf-8");
						String InstallName = Main.APP_PATH + "LocalFile.apk";
						pc.InstallFile1(requestFileName, TotalSize, InstallName);
					} catch (Exception e) {
					}
				}					
			}				
		}
	}
}
