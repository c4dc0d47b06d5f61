/*
 * Reuses the sentence-study layout as a help page. It hides the operation bar and the top-right
 * button, sets the title, applies the user's text size and background image, and picks the help
 * text from the intent's "Category" extra.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class Help extends Activity{

	private TextView StudySentenceTitle;
	private ImageButton ReciteType;
	private TextView info;
	private int ForeTextColor;
	private LinearLayout layout;
	private RelativeLayout layout2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studysentence);
		info=(TextView)findViewById(R.id.infoSentence);
		layout=(LinearLayout)findViewById(R.id.Operate2);
		layout2=(RelativeLayout)findViewById(R.id.SentenceBackGround);
		layout.setVisibility(View.GONE);

		ReciteType=(ImageButton)findViewById(R.id.right_btn2);
		ReciteType.setVisibility(View.GONE);
		StudySentenceTitle=(TextView)findViewById(R.id.StudySentenceTitle);
		StudySentenceTitle.setText("帮助");
		ForeTextColor=Color.BLACK;
		info.setTextColor(ForeTextColor);
		info.setTextSize(LinsenaUtil.GetTextSize(this));

		layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);

		// The intent must carry a non-null "Category" string, or getExtras() or equals throws.
		// Matching is case-sensitive; "All" clears the text, and an unknown value leaves the
		// layout's own text.
		String Category=getIntent().getExtras().getString("Category");
		if(Category.equals("All"))
			info.setText("");
		if(Category.equals("DB"))
			info.setText("按住文件名可进行相应操作。\n\n");
		if(Category.equals("Feedback"))
			info.setText("按住条目可进行删除。\n\n");
		if(Category.equals("Main"))
			info.setText("访问www.vocab-help.example\n可获得更多的资讯。");

	}
}
