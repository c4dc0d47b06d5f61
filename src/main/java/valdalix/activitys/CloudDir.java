/*
 * Lets the user set the cloud folder kept under the ini key "OSSCloudDir". onCreate first shows
 * the login layout and, after a two-second wait on a worker thread, posts message 1. The handler
 * then swaps in the clouddir2 layout and wires its views, so until then no button listeners exist.
 * Confirm builds the folder from zone code and user name, the default button writes back the
 * default value, and both finish through ChangeCloudDir.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class CloudDir extends Activity implements View.OnClickListener{
	private boolean bInitialed=false;
	private View myView;
	private RelativeLayout Background;
	private EditText edtUserName;
	private EditText edtPassword;
	private EditText edtZoneCode;
	private TextView BookCaption;
	private TextView ConfirmButton;
	private TextView DefaultButton;

	/**
	 * Created on the UI thread, so the worker thread's message runs there, where view changes are
	 * allowed.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message ms){
			switch(ms.what){
				case 1:
					CloudDir.this.setContentView(myView);
					InitialInterface();
				break;
			}
		}
	};

	/**
	 * Must run after setContentView(myView), because findViewById searches the current content
	 * view and the clouddir2 ids exist only there.
	 */
	private void InitialInterface(){
		ConfirmButton=(TextView)this.findViewById(R.id.ConfirmButton);
		ConfirmButton.setOnClickListener(this);
		DefaultButton=(TextView)this.findViewById(R.id.DefaultButton);
		DefaultButton.setOnClickListener(this);
		DefaultButton.setTextColor(Color.BLUE);
		BookCaption=(TextView)this.findViewById(R.id.BookCaption);		
		edtUserName = (EditText) findViewById(R.id.usernameView);
		edtUserName.getBackground().setAlpha(100);
		edtZoneCode = (EditText) findViewById(R.id.ZoneCodeView);
		edtZoneCode.getBackground().setAlpha(100);       
		edtPassword = (EditText) findViewById(R.id.PasswordView);
		edtPassword.getBackground().setAlpha(100);
		
		Background=(RelativeLayout)this.findViewById(R.id.Background);
		Background.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		
		BookCaption.setTextColor(Color.BLACK);
		ConfirmButton.setTextColor(Color.BLACK);
		edtUserName.setTextColor(Color.BLACK);
		// An unset key yields the default folder value, the same value the default button writes.
		String LinsenaCloudDir=LinsenaUtil.ReadIniString("OSSCloudDir", "10000000000");
		BookCaption.setText("请输入云文件夹(当前："+LinsenaCloudDir+")");
		DefaultButton.setVisibility(View.GONE);
		// The reset button appears only when a stored folder is non-empty and differs from the
		// default.
		if (!LinsenaCloudDir.isEmpty() && !LinsenaCloudDir.equals("10000000000")) {
			DefaultButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// permitAll drops every thread-policy check for the UI thread on SDK 10 and later.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);			
		}
		myView=LayoutInflater.from(this).inflate(R.layout.clouddir2, null);		//填充自己写的布局文件	
		// The delay runs off the UI thread; an interrupt skips the message, and the clouddir2
		// layout is then never shown.
		new Thread() {
			public void run() {				
				try {					
					Thread.sleep(2000);							
					Message m = new Message();
					m.what = 1;
					mHandler.sendMessage(m);					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();		
	}
	@Override
	public void onClick(View v){
		if (v==ConfirmButton){
            	String username = edtUserName.getText().toString().trim();
                String zonecode = edtZoneCode.getText().toString().trim();
				String password = edtPassword.getText().toString().trim();
                // Checked in the order zone code, user name, password; the first empty one shows
                // its toast and stops. The password is checked only for presence and is not
                // stored.
                if(zonecode.length()==0) {
                    LinsenaUtil.DisplayToastShort(this,"国别代码不能为空！");
                    return;
                }
                else if(username.length()==0) {
                        LinsenaUtil.DisplayToastShort(this,"用户名不能为空！");
                        return;
                }
                else if(password.length()==0) {
                    LinsenaUtil.DisplayToastShort(this, "密码不能为空！");
                    return;
                }
				// The folder is a plain concatenation, so zone "44" and user "abc" give "44abc".
				ChangeCloudDir(zonecode + username);
            	} 		
		if (v==DefaultButton){
			ChangeCloudDir("10000000000");
		}
	}

	/** Keeps the folder, sends it to GR2 through PhoneNumberIntentService, and closes. */
	private void ChangeCloudDir(String dir){
		LinsenaUtil.WriteIniString("OSSCloudDir", dir);
		startService(new Intent(this, PhoneNumberIntentService.class));
		finish();
	}

}
