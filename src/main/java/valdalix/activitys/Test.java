/*
 * Runs a multiple-choice quiz over the words a StoreFile yields. NextWord pulls a word and its
 * options, UpdateView shows the word with one meaning per radio button, and Answer grades a pick
 * and records it; the Next button then moves on. A Handler reruns the clock runnable every second
 * from onCreate until onDestroy removes it. Right and wrong counts live only in this activity and
 * are shown when no word is left or the user ends the quiz.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import valdalix.database.StoreFile;
import valdalix.model.ChoiceWord;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

/**
 * 单词测验（背记方式4）：从当前书本的待记单词中逐个出题，每题给出 OptionCount 个释义供选择。
 * 选对按“记住了”记录，选错按“留下来再记”记录，单词留在队列中再测。
 */
public class Test extends Activity implements View.OnClickListener {

	private StoreFile data;
	private FullWord TheWord = null;
	private FullWord[] Options;
	private TextView Spelling, ShowWord, LapsedTime;
	private RadioGroup Meanning;
	/**
	 * One radio button per option. initWidgets binds five ids, so StoreFile.OptionCount must be at
	 * most five.
	 */
	private RadioButton[] Choices = new RadioButton[StoreFile.OptionCount];
	private Button NextButton, OverButton;
	private int RightCount = 0, WrongCount = 0;
	/**
	 * Set in onCreate just before the clock first runs.
	 */
	private long StartTime;
	private Handler handler = new Handler();

	// 每秒刷新一次测验用时
	private Runnable clock = new Runnable() {
		public void run() {
			// Shows elapsed whole seconds as mm:ss; for example, 125 s shows 02:05. Minutes above
			// 99 just widen the field.
			long second = (System.currentTimeMillis() - StartTime) / 1000;
			LapsedTime.setText(String.format("%02d:%02d", second / 60, second % 60));
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		data = new StoreFile(getIntent().getExtras().getString("DBName"));
		// data must exist before initWidgets, which styles the buttons and text and builds the
		// touch listener through it.
		data.Initial();
		initWidgets();
		StartTime = System.currentTimeMillis();
		handler.post(clock);
		NextWord();
	}

	private void initWidgets() {
		findViewById(R.id.backgroundTest).setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		Spelling = (TextView) findViewById(R.id.Spelling);
		ShowWord = (TextView) findViewById(R.id.ShowWord);
		LapsedTime = (TextView) findViewById(R.id.LapsedTime);
		Meanning = (RadioGroup) findViewById(R.id.Meanning);
		NextButton = (Button) findViewById(R.id.NextButton);
		OverButton = (Button) findViewById(R.id.OverButton);
		data.InitialButton(NextButton, "下一个", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(OverButton, "结束测验", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialTextView(Spelling, LinsenaUtil.GetTextSize(this) + 4, Color.BLACK, this);
		data.InitialTextView(ShowWord, LinsenaUtil.GetTextSize(this), Color.BLACK, this);

		// 选项的标签记录它的序号（1起），答完以后选项和单词注释一样可以查词、滑动
		View.OnTouchListener listener = data.GetOneListener(this);
		ShowWord.setOnTouchListener(listener);
		int[] ids = {R.id.RadioButton0, R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton3, R.id.RadioButton4};
		for (int i = 0; i < Choices.length; i++) {
			Choices[i] = (RadioButton) findViewById(ids[i]);
			Choices[i].setTag(new ChoiceWord(i + 1));
			Choices[i].setTextSize(LinsenaUtil.GetTextSize(this));
			Choices[i].setOnTouchListener(listener);
			Choices[i].setOnClickListener(this);
		}
	}

	private void NextWord() {
		// Cleared first, so a skipped or failed fetch leaves null and UpdateView shows the
		// summary.
		TheWord = null;
		// 选项从待记单词中抽取，不足 OptionCount 个时无法出题
		if (data.getTotalWordCount() >= StoreFile.OptionCount)
			TheWord = data.nextWord();
		if (TheWord != null) {
			data.FecthWordOtherInfo(TheWord);
			// Resetting finished lets Answer accept exactly one pick for this word.
			TheWord.setFinished(false);
			// Options must hold at least Choices.length entries, because UpdateView reads
			// Options[i] for every button.
			Options = data.options(TheWord);
		}
		UpdateView();
	}

	// 书本释义为空时使用字典释义
	private String Meaning(FullWord xWord) {
		String xTrans = xWord.getBookTrans();
		return (xTrans == null || xTrans.isEmpty()) ? xWord.getWordTrans() : xTrans;
	}

	private void UpdateView() {
		// Clearing the check and disabling Next means each word must be answered before the next
		// one, though the end button stays usable.
		Meanning.clearCheck();
		NextButton.setEnabled(false);
		if (TheWord == null) {
			Spelling.setText("测验完成！");
			ShowWord.setText("答对" + RightCount + "题，答错" + WrongCount + "题");
			Meanning.setVisibility(View.GONE);
			return;
		}
		Spelling.setText(TheWord.getWordName());
		ShowWord.setText(TheWord.getWordSymbol());
		for (int i = 0; i < Choices.length; i++) {
			((ChoiceWord) Choices[i].getTag()).setWord(TheWord);
			// Buttons are lettered A, B, C and so on. Each shows its option's book meaning, or the
			// dictionary meaning when that is empty.
			Choices[i].setText((char) ('A' + i) + ". " + Meaning(Options[i]));
			Choices[i].setTextColor(Color.BLACK);
		}
	}

	private void Answer(int xIndex) {
		// Ignores clicks once the word is graded, so a second pick cannot be counted.
		if (TheWord == null || TheWord.isFinished())
			return;
		// SelectIndex is stored 1-based, while getTestPosition is used as a 0-based button index
		// both here and below.
		TheWord.setSelectIndex(xIndex + 1);
		TheWord.setFinished(true);
		// The correct option is painted red whether the pick was right or wrong.
		Choices[TheWord.getTestPosition()].setTextColor(Color.RED);
		if (xIndex == TheWord.getTestPosition()) {
			RightCount++;
			ShowWord.setText("正确！" + TheWord.getWordSymbol());
			// A right answer goes through ReciteOneWord. A wrong one only writes the word's
			// current ReciteRound back through UpdateWordField.
			data.ReciteOneWord(TheWord);
		} else {
			WrongCount++;
			ShowWord.setText("错误！" + TheWord.getWordSymbol() + "\n" + Meaning(TheWord));
			data.UpdateWordField("ReciteRound", TheWord.getReciteRound(), TheWord);
		}
		NextButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < Choices.length; i++) {
			if (v == Choices[i])
				Answer(i);
		}
		// Next is enabled only after Answer has graded the current word.
		if (v == NextButton)
			NextWord();
		if (v == OverButton) {
			LinsenaUtil.DisplayToastShort(this, "答对" + RightCount + "题，答错" + WrongCount + "题");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data2) {
		// 19 来自查词弹窗
		if (requestCode == 19)
			data.ExecuteActivityResult(requestCode, resultCode, data.GetWordName(), this);
	}

	@Override
	protected void onDestroy() {
		// Stops the repeating clock so it no longer posts after the activity is gone.
		handler.removeCallbacks(clock);
		super.onDestroy();
	}
}
