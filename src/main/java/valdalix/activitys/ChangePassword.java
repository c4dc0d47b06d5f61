/*
 * Accepts a new password of exactly six characters after trimming and passes it to
 * Util.GR2ChangePassWord. It then stores the same value as User_PassWord in the JSON item kept
 * under the name LinsenaUserJsonItem and shows a success message.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

public class ChangePassword extends Activity implements View.OnClickListener {
	private EditText edtPassword;
    private TextView ConfirmButton;

	private  RelativeLayout  layout2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);


		edtPassword = (EditText) findViewById(R.id.rf_web_query_content);
		layout2=(RelativeLayout) findViewById(R.id.All1);


		layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);

		ConfirmButton = (TextView) findViewById(R.id.rf_web_query);
		ConfirmButton.setOnClickListener(this);	    	
		ConfirmButton.setTextColor(Color.BLACK);

	}
	@Override
	public void onClick(View v) {
		if (v == ConfirmButton)
		{
            String PassWord = edtPassword.getText().toString().trim();
			// The length is counted after trimming, so " 12345 " becomes five characters and is
			// rejected before anything is changed.
			if (PassWord.length()!=6)
			{
				LinsenaUtil.DisplayToastShort(this, "密码长度为6位！");
				return;				
			}
			Util.GR2ChangePassWord(PassWord);
			JSONObject u = LinsenaUtil.ReadJson("LinsenaUserJsonItem");	
			// Any exception from put or WriteJson is caught and dropped, and the success message
			// below is shown either way.
			try {
			u.put("User_PassWord", PassWord);				
			LinsenaUtil.WriteJson("LinsenaUserJsonItem", u);			
			}catch(Exception e)
			{}
		LinsenaUtil.DisplayToastLong(this, "修改成功！");
		}
	}
}
