/*
 * Lets the user type a new password twice and, when both trimmed entries are non-empty and equal,
 * sets it on the first entry of the shared MyApplication.UserList. onCreate has to run first,
 * because it lays out and colours the screen and hides the default button. It also refills
 * UserList through a ProcessCloudFile built on a DownloadInfo that carries only this activity, and
 * onClick then reads that list.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdalix.datasource.DownloadInfo;
import valdalix.datasource.ProcessCloudFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;

public class ChangeKey extends Activity implements View.OnClickListener {
	private EditText edtPassWord,edtPassWord2;

	private TextView ConfirmButton,DefaultButton,BookCaption;
	private RelativeLayout Background;
	private ProcessCloudFile pc = null;
	private String OriginKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linsenakey);


		ConfirmButton = (TextView) findViewById(R.id.ConfirmButton);
		ConfirmButton.setOnClickListener(this);
		
		DefaultButton=(TextView) findViewById(R.id.DefaultButton);
		DefaultButton.setOnClickListener(this);
		DefaultButton.setTextColor(Color.BLUE);
		
		
		BookCaption=(TextView) findViewById(R.id.BookCaption2);
		
		edtPassWord = (EditText) findViewById(R.id.usernameView);
		edtPassWord.getBackground().setAlpha(100);
		
		edtPassWord2 = (EditText) findViewById(R.id.usernameView2);
		edtPassWord2.getBackground().setAlpha(100);
		
		Background= (RelativeLayout) findViewById(R.id.Background); 

	    // The background image is picked from Constant.BackgroundImage by the index LinsenaUtil
	    // keeps for this context, the same lookup ChangePassword and Chinese use.
	    Background.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);

	    BookCaption.setTextColor(Color.BLACK);
    	ConfirmButton.setTextColor(Color.BLACK);

    	edtPassWord.setTextColor(Color.BLACK);
    	edtPassWord2.setTextColor(Color.BLACK);
    	
    	// DefaultButton keeps its listener and colour but is hidden, and onClick only reacts when
    	// the clicked view is ConfirmButton.
    	DefaultButton.setVisibility(View.GONE);
    	
    	DownloadInfo Info=new DownloadInfo(this,null,null);
    	pc = new ProcessCloudFile(Info);	
    	// The shared list is reloaded each time this activity is created, and onClick later writes
    	// into its first entry.
    	MyApplication.UserList = MyApplication.GetLinsenaInfoList(pc, (byte) 5);
	}

	@Override
	public void onClick(View v) {

		if (v == ConfirmButton) {
			String PassWord = edtPassWord.getText().toString().trim();
			String PassWord2 = edtPassWord2.getText().toString().trim();
			// Both entries are trimmed first, so an entry of only spaces counts as empty and
			// brings up the "new password cannot be empty" message.
			if ((PassWord.isEmpty()) || (PassWord2.isEmpty())) {
				LinsenaUtil.DisplayToastLong("新密码不能为空！");
			} else {
				// A mismatch shows its message and returns before the list is touched.
				if (!PassWord.equals(PassWord2)) {				
					LinsenaUtil.DisplayToastLong("两个密码不相等！");
					return;
				}
				// UserList is the user's licence list read in onCreate. It is never empty: on a
				// network failure it holds the placeholder entry.
				MyApplication.UserList.get(0).setPassWord(PassWord);
			}
			return;
		}
	}
}
