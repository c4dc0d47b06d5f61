/*
 * Collects a free-text problem report with one of three remark levels and sends it through
 * Util.AppendFeedback. The three check boxes act as a single choice, and the chosen box's tag (2,
 * 1 or 0) is kept in theRemark; the confirm button checks the text, submits it with that value and
 * closes the screen only on success.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

//问题反馈
public class Feedback extends Activity implements View.OnClickListener{
	private TextView ConfirmButton;
	private EditText edtFeedback;
	private RelativeLayout Background;
	private CheckBox Remark1;
	private CheckBox Remark2;
	private CheckBox Remark3;
	private int theRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		ConfirmButton=(TextView)findViewById(R.id.ConfirmButton);
		ConfirmButton.setOnClickListener(this);

		Remark1=(CheckBox)findViewById(R.id.conditon1);
		Remark1.setOnClickListener(this);
		Remark2=(CheckBox)findViewById(R.id.conditon2);
		Remark2.setOnClickListener(this);
		Remark3=(CheckBox)findViewById(R.id.conditon3);
		Remark3.setOnClickListener(this);
		// The tags carry the remark value sent with the report; Remark1 (2) is the default,
		// matching theRemark and the box checked at the end of onCreate.
		Remark1.setTag(2);
		Remark2.setTag(1);
		Remark3.setTag(0);
		
		edtFeedback=(EditText)findViewById(R.id.usernameView);
		edtFeedback.getBackground().setAlpha(100);

		Background=(RelativeLayout)findViewById(R.id.Background);
		Background.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);

		edtFeedback.setTextColor(Color.BLACK);
		Remark1.setTextColor(Color.BLACK);
		Remark2.setTextColor(Color.BLACK);
		Remark3.setTextColor(Color.BLACK);
		
		theRemark=2;
		Remark1.setChecked(true);
	}
	@Override
	public void onClick(View view) {
		if(view==ConfirmButton){
			// Text that is empty after trimming is rejected before any submit; on a failed submit
			// the text stays in place so the user can retry.
			String fbInfo=edtFeedback.getText().toString().trim();
			
			if(fbInfo.isEmpty()){
				LinsenaUtil.DisplayToastShort(this, "反馈信息不能为空！");
				return;
			}
			
			if(Util.AppendFeedback(theRemark,fbInfo)){
				edtFeedback.setText("");
				LinsenaUtil.DisplayToastShort(this, "反馈已提交，我们会尽快处理。");
				finish();
			}
			else
			{
				LinsenaUtil.DisplayToastShort(this, "网络不畅。请重试！");
			}
		}
		// The remark check boxes behave as a single-choice group
		if(view==Remark1||view==Remark2||view==Remark3){
			// A CheckBox flips its own state before this click handler runs, so clearing all three
			// and re-checking the clicked one keeps exactly one box checked, even when the box
			// already checked is tapped again.
			Remark1.setChecked(false);
			Remark2.setChecked(false);
			Remark3.setChecked(false);
			
			CheckBox remark=(CheckBox)view;
			remark.setChecked(true);
			theRemark=(Integer) view.getTag();
		}
	}
}
