/*
 * Takes the last six characters of a payment voucher's merchant order number and files a feedback
 * marker for it in cloud storage. onCreate prepares the screen and a ProcessCloudFile. On confirm
 * the text must be six characters long; it is then combined with the account ID into
 * MyApplication.linsenaFluentInfo, and "LinsenaData/FluentInfo" is copied under "FeedbackFluent/"
 * with that name.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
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

public class FeedbackFluent extends Activity implements View.OnClickListener{
	private TextView ConfirmButton;
	private TextView DefaultButton;
	private EditText edtCloudDir;
	private RelativeLayout Background;
	private TextView Title;
	private TextView BookCaption;
	private ProcessCloudFile processCloudFile=null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clouddir2);

		Title=(TextView)findViewById(R.id.feedback_title);
		ConfirmButton=(TextView)findViewById(R.id.ConfirmButton);
		ConfirmButton.setOnClickListener(this);
		DefaultButton=(TextView)findViewById(R.id.DefaultButton);
		DefaultButton.setOnClickListener(this);
		DefaultButton.setTextColor(Color.BLUE);
		BookCaption=(TextView)findViewById(R.id.BookCaption);
		edtCloudDir=(EditText)findViewById(R.id.usernameView);
		edtCloudDir.getBackground().setAlpha(100);
        // The length filter caps input at six characters; shorter input is still possible, and
        // onClick rejects it.
        InputFilter[] filters={new InputFilter.LengthFilter(6)};
        edtCloudDir.setFilters(filters);
		
		Background=(RelativeLayout)findViewById(R.id.Background);
		Background.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		BookCaption.setTextColor(Color.BLACK);
		ConfirmButton.setTextColor(Color.BLACK);
		edtCloudDir.setTextColor(Color.BLACK);

		Title.setText("流量问题反馈");
		BookCaption.setText("微信支付凭证的商户单号：");
		edtCloudDir.setHint("凭证中商户单号的最后六位数字");

		// The default button is hidden, and onClick acts only on the confirm button.
		DefaultButton.setVisibility(View.GONE);
		
		DownloadInfo info=new DownloadInfo(this,null,null);
		processCloudFile = new ProcessCloudFile(info);
	}

	@Override
	public void onClick(View view) {
		if(view==ConfirmButton)
		{
			String Catalogue=edtCloudDir.getText().toString().trim();
			// Length is the only check made, so any six characters pass.
			if(Catalogue.length()!=6)
			{
				LinsenaUtil.DisplayToastShort(this, "长度为6位！");
				return;
			}
			// The shared static field is set before the copy and keeps its value even if the copy
			// fails; for example, account ID "A1" and input "123456" give "A1_123456_100".
			MyApplication.linsenaFluentInfo=MyApplication.getAccountID()+"_"+Catalogue+"_100";

			// Source and destination are in the same "appdata1" container; on success the screen
			// closes, and on failure nothing is shown and the user stays on this screen.
			if(processCloudFile.CopyFile("appdata1","LinsenaData/FluentInfo", "appdata1","FeedbackFluent/"+MyApplication.linsenaFluentInfo))
			{
				LinsenaUtil.DisplayToastShort(this, "反馈已提交，我们会尽快处理。");
				finish();
			}
		}
	}
}
