/*
 * Presents composition materials from a StoreFile database one at a time, with previous and next
 * navigation, a toggle between the requirement text and the model text, and a popup menu for
 * difficulty and the article list. onCreate and request code 83 pick the material with the largest
 * recite time. Read is the one place that sets currentIndex, theWord and the screen, and it stamps
 * the shown material through UpdateWord with the current time. Menu choices and the MaterialList
 * result come back through onActivityResult, keyed by request code. A null theWord means nothing
 * is shown, and the handlers check for it.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Word;

public class Writing extends Activity implements View.OnClickListener {
    public static final int WRITING_WORD_DB_ID = 8;

	private RelativeLayout layout;
	private ImageButton HardnessBtn;
	private Button PriorBtn, NextBtn, RelationWordBtn;
	private TextView StudySentenceTitle;

	private TextView mLyricView; // 显示作文内容
	private TextView tvPrompt;
	private LinearLayout operateLayout;

	private StoreFile data;
	private String DB_File;

	private ArrayList<Word> list = null;

	private String activeDBName = "Writing_DBName";
	private int currentIndex;
	private boolean ShowRequirement;
	private FullWord theWord;
	private String content;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studysentence);
		Bundle ex = getIntent().getExtras();
		DB_File = ex.getString("DBName");
		// Stores the database path relative to the user directory, so DB_File must begin with that
		// directory for the substring to be correct.
		LinsenaUtil.WriteIniString(this, activeDBName, DB_File.substring(LinsenaUtil.getUserDir().length()));
		data = new StoreFile(DB_File);
		RelationWordBtn = (Button) findViewById(R.id.btnNextoneSentence);
		PriorBtn = (Button) findViewById(R.id.btnTransSentence);
		NextBtn = (Button) findViewById(R.id.btnKnowedSentence);
		data.InitialButton(RelationWordBtn, "看范文", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(PriorBtn, "上一篇", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(NextBtn, "下一篇", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		HardnessBtn = (ImageButton) findViewById(R.id.right_btn2);
		StudySentenceTitle = (TextView) findViewById(R.id.StudySentenceTitle);
		tvPrompt = (TextView) findViewById(R.id.SentencePrompt);
		layout = (RelativeLayout) findViewById(R.id.SentenceBackGround);
		operateLayout = (LinearLayout) findViewById(R.id.Operate2);
		StudySentenceTitle.setText("背作文");
		mLyricView = (TextView) findViewById(R.id.infoSentence);
		layout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil
				.GetBackGroundImageIndex(this)]);
		mLyricView.setTextColor(Color.BLACK);
		mLyricView.setTextSize(LinsenaUtil.GetTextSize(this));

		HardnessBtn.setOnClickListener(this);
		View.OnTouchListener otl = data.GetOneListener(this);
		mLyricView.setOnTouchListener(otl);
		list = data.InitialMaterial(1); // 所有作文材料表
		double dTime;
		dTime = 0.0;
		// -1 stays when the list is empty, and Read then clears the screen.
		int iMaxIndex = -1;
		// 根据回忆时间选择出要显示的材料
		for (int i = 0; i < list.size(); i++) {
			// Using <= lets later ties win: recite times 0, 5, 5 select index 2, and all-zero
			// times select the last item.
			if (dTime <= list.get(i).getReciteTime()) {
				dTime = list.get(i).getReciteTime();
				iMaxIndex = i;
			}
		}
		// 根据具体情况读出相关的数据
		Read(iMaxIndex);
	}

	/**
	 * Applies difficulty 1 to 3 from the menu to the current material and refreshes the position
	 * and difficulty prompt; it does nothing when no material is shown.
	 */
	void SetHardness(byte hardness) {
        if (theWord == null)
            return;

		theWord.setMaterialHardness(hardness);
        tvPrompt.setText(String.valueOf(currentIndex + 1) + "/" + String.valueOf(list.size())
                + data.GetHardness(theWord));
	}

	/**
	 * Reloads the active book, finds the article whose ID matches and shows it; if the ID is
	 * absent it falls back to the first item, or clears the screen when the list is empty.
	 */
	void ShowContent(int articleID) {
		data.LoadStoreConfig(data.GetActiveBook());
		int iIndex;
		list = this.data.InitialMaterial(1); // 所有写作材料表
		iIndex = -1;
		if (list.size() > 0)
			iIndex = 0;
		for (int i = 0; i < list.size(); i++) {
			if (articleID == list.get(i).getID()) {
				iIndex = i;
				break;
			}
		}
		Read(iIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理代码 响应重新设置界面后的功能
		int iIndex;

		// Codes 1 to 3 and 6 are the IDs of the popup entries built in onClick.
		if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
			SetHardness((byte) requestCode);
		}

		if (requestCode == 6) {
			Intent it = new Intent();
			it.setClass(this, MaterialList.class);
			it.putExtra("DBName", DB_File);
			if (theWord!=null)
				it.putExtra("ArticleID", theWord.getID());
			else it.putExtra("ArticleID", -1);
			it.putExtra("MaterialType", 1);
			it.putExtra("Title", "文章列表");
			// MaterialList reports the chosen article ID as its result code, and -1 means none was
			// chosen.
			startActivityForResult(it, 11);
		}

		if (requestCode == 11) {
			if (resultCode != -1)
				ShowContent(resultCode);
		}
		if (requestCode == 83)
		{
			double dTime;
			list = this.data.InitialMaterial(1); // 所有作文材料表
			dTime = 0.0;
			// Unlike onCreate, this loop uses <, so the first of tied times wins and index 0 stays
			// when every time is 0; times 0, 5, 5 select index 1.
			if (list.size() > 0)
				iIndex = 0;
			else
				iIndex = -1;
			// 根据回忆时间选择出要显示的材料
			for (int i = 0; i < list.size(); i++) {
				if (dTime < list.get(i).getReciteTime()) {
					dTime = list.get(i).getReciteTime();
					iIndex = i;
				}
			}
			Read(iIndex);
		}

		if (requestCode == 19) {
			this.data.ExecuteActivityResult(requestCode, resultCode,
					this.data.GetWordName(), this);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == PriorBtn)
			Read(currentIndex - 1);
		if (v == NextBtn)
			Read(currentIndex + 1);
		// Without a current material the menu is replaced by the difficulty range setup.
		if (v == HardnessBtn) {
            if (theWord != null) {
		        data.AddMenu(true, "设置作文难度为容易", 1);
		        data.AddMenu(false, "设置作文难度为中等", 2);
		        data.AddMenu(false, "设置作文难度为困难", 3);
		        data.AddMenu(false, "显示所有作文列表", 6);
		        data.ShowPopupMenu(this, v);
            }
            else
                data.ConfigHardnessRange(this);
		}
		if (v == RelationWordBtn) {
            if (theWord!=null) {
		        // ShowRequirement true shows the requirement, and the button then offers the model
		        // text; Read sets it true, so the first press shows the model text.
		        ShowRequirement = !ShowRequirement;
		        if (ShowRequirement) {
		            content = theWord.getExerciseTrans();
		            RelationWordBtn.setText("看范文");
		        } else {
		            content = theWord.getExerciseSentence();
		            RelationWordBtn.setText("看要求");
		        }
		        mLyricView.setText(content);
            }
		}
	}

	/**
	 * A valid index moves to that material and resets the view to its requirement. Otherwise the
	 * screen and theWord are cleared but currentIndex is kept. Navigation buttons are disabled at
	 * the ends, so index 0 of 10 enables only Next.
	 */
	private void Read(int iPos) {
		// 控制信息的变化、界面的刷新
		if (iPos >= 0 && iPos < list.size()) {
			currentIndex = iPos;
			ShowRequirement = true;
			theWord = this.data.FetchWord(list.get(currentIndex));
			// Records this viewing with the current time, converted to Delphi time; this feeds the
			// recite times that later selections compare.
			this.data.UpdateWord(theWord, 0, theWord.getAbility(), 0,
					StoreFile.javaTimeToDelphiTime(new Date()));
			RelationWordBtn.setText("看范文");
			content = theWord.getExerciseTrans();
			mLyricView.setText(content);
			// The prompt reads like "3/10" followed by the difficulty text from StoreFile.
			tvPrompt.setText(String.valueOf(currentIndex + 1) + "/"
					+ String.valueOf(list.size())
					+ this.data.GetHardness(theWord));
			operateLayout.setVisibility(View.VISIBLE);
			PriorBtn.setEnabled(currentIndex > 0);
			NextBtn.setEnabled(currentIndex < list.size() - 1);
		} else {
			PriorBtn.setEnabled(false);
			NextBtn.setEnabled(false);
			mLyricView.setText("");
			tvPrompt.setText("");
			operateLayout.setVisibility(View.GONE);
			theWord = null;
		}
	}
}
