/*
 * Runs a multiple-choice exercise screen over the words returned by StoreFile.InitialMaterial(2),
 * split into groups of the active book's group size. onCreate loads that list and computes the
 * page count. ShowOnePageExercises fills list with the current group, and Start and Read draw one
 * question at a time into five radio buttons, restoring each word's saved selection. The submit
 * button counts answers; ShowResult then records each exercise and turns on finished mode, in
 * which Read colours the key option, shows the explanation and offers the next group. Browse mode
 * skips answering and walks the whole material list, starting from the passed QuestionIndex.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import valdalix.database.StoreFile;
import valdalix.model.ChoiceWord;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Word;

public class Exercise extends Activity implements View.OnClickListener

{

	/**
	 * Text colour applied to the key option once the group is finished, so the right answer stands
	 * out from the black options.
	 */
	private static final int CorrectColor = Color.RED;
	private static final int ShowQuestionContent = 1;
	public static final int READING_WORD_DB_ID = 6;

	private String DB_File;// 存储单词数据库文件

	private TextView mLyricView, StudySentenceTitle, tvPrompt,
			ExerciseExplain;
	/**
	 * Each ChoiceWord carries a fixed option number from 1 to 5 and is set as the tag of the
	 * matching radio button. Read points all five at the current word, so a click records its
	 * option number on that word.
	 */
	ChoiceWord choice1 = new ChoiceWord(1);
	ChoiceWord choice2 = new ChoiceWord(2);
	ChoiceWord choice3 = new ChoiceWord(3);
	ChoiceWord choice4 = new ChoiceWord(4);
	ChoiceWord choice5 = new ChoiceWord(5);
	RadioButton meaning1, meaning2, meaning3, meaning4, meaning5;
	RadioGroup meaning;
	/**
	 * Totallist holds all exercise material, while list holds only the words of the current group
	 * and is refilled on each page change.
	 */
	private ArrayList<Word> Totallist = null;
	private ArrayList<FullWord> list = new ArrayList<FullWord>();// 当前一组的习题
	private RelativeLayout layout;
	private Button PriorBtn, NextBtn, RelationWordBtn;// 上一题，下一题，对答案按钮

	private ImageView ivImageView;// MP3播放/停止按钮
	private ImageButton HardnessBtn;
	private MediaPlayer mMediaPlayer;// MP3播放实例

	private int ResourceID = 0;// 存储当前活动图片资源ID
	private boolean BrowseQuestion = false;
	/**
	 * Set while checking answers to the lowest index in list with no selection, so cancelling the
	 * submit dialog jumps back to that question.
	 */
	public int ExerciseIndex = -1;
	private int CorrectCount = 0;
	/**
	 * Zero-based group number; it is advanced only by confirming the next-group dialog.
	 */
	private int PageIndex = 0;
	private int TotalPage;// 习题的总组数
	private int GroupWordCount = 5;
	/**
	 * True after answers are submitted, or from the start in browse mode. It decides whether keys
	 * and explanations are shown and whether the submit button moves to the next group.
	 */
	private boolean finished;
	private int QuestionIndex;
	 private FullWord readingWord; // 正在读的单词
	private StoreFile bookFile1;
	 /**
	  * Mp3Index is the shown question's position in list, or in Totallist in browse mode, and
	  * WordCount is that list's size. Both feed the "n/m" prompt and the enabling of the prior and
	  * next buttons.
	  */
	 private int Mp3Index;
	 private int WordCount;
	 private String Content;
	private View.OnTouchListener otl;

	/**
	 * Returns without change when PageIndex is outside 0 to TotalPage-1. With GroupWordCount 5 and
	 * 12 words, page 2 covers indices 10 up to min(15, 12) = 12, so only two words.
	 */
	private void ShowOnePageExercises() {
		if (PageIndex < 0 || PageIndex >= TotalPage)
			return;
		list.clear();
		int count = GroupWordCount;
		int baseIndex = PageIndex;
		int maxCount = Math.min((baseIndex + 1) * count, Totallist.size());
		for (int i = baseIndex * count; i < maxCount; i++)
			list.add(bookFile1.FetchWord(Totallist.get(i)));

		// In browse mode the page starts already finished, hides the submit button and opens at
		// QuestionIndex; otherwise the button gets its answer-checking label back and the first
		// question opens.
		finished = BrowseQuestion;
		if (finished) {
			RelationWordBtn.setText("下一组");
			RelationWordBtn.setVisibility(View.GONE);
			Start(QuestionIndex);
		} else {
			RelationWordBtn.setText("对答案");
			Start(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.exercise);
		ResourceID = R.drawable.night_button;
		// The launching intent must carry extras with DBName, BrowseQuestion and QuestionIndex;
		// getExtras returns null when none were put, and the next line would then throw.
		Bundle bundle = getIntent().getExtras();
		DB_File = bundle.getString("DBName");
		BrowseQuestion = bundle.getBoolean("BrowseQuestion");
		QuestionIndex = bundle.getInt("QuestionIndex");
		bookFile1 = new StoreFile(DB_File, true);

		// The listener is fetched before init because init attaches it to the five radio buttons.
		otl = bookFile1.GetOneListener(this);
		init();
		mLyricView.setOnTouchListener(otl);
		ExerciseExplain.setOnTouchListener(otl);
		meaning.setOnTouchListener(otl);
		layout.setOnTouchListener(otl);

		PriorBtn.setOnClickListener(this);
		NextBtn.setOnClickListener(this);
		HardnessBtn.setOnClickListener(this);
		RelationWordBtn.setOnClickListener(this);

		Totallist = this.bookFile1.InitialMaterial(2);
		GroupWordCount = this.bookFile1.GetActiveBook().getGroupWordCount();
		// Ceiling division, so a partial last group still gets a page: 12 words in groups of 5
		// gives (12 + 5 - 1) / 5 = 3 pages.
		TotalPage = (Totallist.size()
				+ this.bookFile1.GetActiveBook().getGroupWordCount() - 1)
				/ GroupWordCount;
		ShowOnePageExercises();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes 81 and 82 reuse the next and prior button handlers, so they respect the
		// same bounds.
		if (requestCode == 81)
			onClick(NextBtn);
		if (requestCode == 82)
			onClick(PriorBtn);
		// 1、2、3 为设置难度的菜单项
		if (requestCode == 1 || requestCode == 2 || requestCode == 3) {
			// Codes 1 to 3 match the hardness menu items built in onClick; the value is stored as
			// the word's hardness and the prompt is rebuilt to show it.
			if (readingWord != null) {
				readingWord.setMaterialHardness((byte) requestCode);
				tvPrompt.setText(String.valueOf(Mp3Index + 1) + "/"
						+ String.valueOf(WordCount)
						+ bookFile1.GetHardness(readingWord));
			}
		}
		// Code 8 toggles the question text: it is filled in when the view is empty and cleared
		// otherwise.
		if (requestCode == 8) {
			if (readingWord != null) {
				if (mLyricView.getText().toString().isEmpty()) {
					Content = String.valueOf(readingWord.getWordID()) + "."
							+ readingWord.getWordName();
					mLyricView.setText(Content);
				} else
					mLyricView.setText("");
			}
		}
		if (requestCode == 19)
			bookFile1.ExecuteActivityResult(requestCode, resultCode,
					bookFile1.GetWordName(), this);
	}

	/**
	 * Disables both navigation buttons and clears the texts; Read enables the buttons again to
	 * suit the new index.
	 */
	private void Start(int index) {
		PriorBtn.setEnabled(false);
		NextBtn.setEnabled(false);

		mLyricView.setText("");
		tvPrompt.setText("");
		readingWord = null;
		Read(index);
	}

	/**
	 * Records every word of the group through DoOneExercise and shows a summary only when the
	 * group is non-empty. The rate uses integer division: 2 right out of 3 gives 200 / 3 = 66%. It
	 * then reopens the first question in finished mode so keys and explanations appear.
	 */
	private void ShowResult(int CorrectCount)

	{
		for (int index = 0; index < list.size(); index++)
			this.bookFile1.DoOneExercise(list.get(index), null);
		if (list.size() > 0) {
			String title = "总题数：" + list.size() + "次，做对" + CorrectCount + "题，"
					+ " 正确率" + CorrectCount * 100 / Math.max(list.size(), 1)
					+ "%";
			new AlertDialog.Builder(Exercise.this).setTitle("做题结果")
					.setMessage(title)
					.setPositiveButton("返回", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create().show();
		}
		finished = true;
		RelationWordBtn.setText("下一组");
		Start(0);
	}

	/**
	 * Same update as request codes 1 to 3 in onActivityResult, but a null current word is ignored.
	 */
	void SetHardness(byte hardness) {
		if (readingWord == null)
			return;
		readingWord.setMaterialHardness(hardness);
		tvPrompt.setText(String.valueOf(Mp3Index + 1) + "/"
				+ String.valueOf(WordCount) + bookFile1.GetHardness(readingWord));
	}

	@Override
	public void onClick(View v)

	{

		// The tag's word was set by Read, so the chosen option number is stored on the question
		// now on screen.
		if (v == meaning1 || v == meaning2 || v == meaning3 || v == meaning4
				|| v == meaning5) {
			ChoiceWord word = (ChoiceWord) v.getTag();
			if (word.getWord() != null)
				word.getWord().setSelectIndex(word.getIndex());
		}
		if (v == ivImageView) // 单词读出
			RealSpeak();

		// The index bounds here mirror the enabling in Read, so a stray click at either end does
		// nothing.
		if (v == PriorBtn) {
			if (Mp3Index > 0)
				Read(Mp3Index - 1);
		}
		if (v == NextBtn) {
			if (Mp3Index < WordCount - 1) {
				Read(Mp3Index + 1);
			}
		}
		if (v == HardnessBtn && readingWord != null) {
			// Menu items carry ids 1, 2, 3 and 8, the same values onActivityResult handles as
			// request codes; item 8 is offered only for question type 1.
			bookFile1.AddMenu(true, "设置习题难度为容易", 1);
			bookFile1.AddMenu(false, "设置习题难度为中等", 2);
			bookFile1.AddMenu(false, "设置习题难度为困难", 3);
			if (readingWord != null
					&& readingWord.getQuestionType() == 1)
				bookFile1.AddMenu(false, "显示或隐藏问题内容", 8);
			bookFile1.ShowPopupMenu(this, v);
		}
		if (v == RelationWordBtn) {
			// When finished, the next group is offered only if one remains; on the last group the
			// button does nothing.
			if (finished) {
				if (PageIndex < TotalPage - 1) {
					new AlertDialog.Builder(Exercise.this)
							.setIcon(R.drawable.dialog_icon).setTitle("提示")
							.setMessage("确定显示下一组题？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									PageIndex++;
									ShowOnePageExercises();
								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							// 设置取消事件
							{
								public void onClick(DialogInterface dlg, int which) {

								}
							}).create().show();// 创建设置Dialog
				}
			} else {
				boolean flag = false;
				CorrectCount = 0;
				// Walking backwards leaves ExerciseIndex at the smallest unanswered index, where a
				// selection of 0 or less counts as unanswered. For selections [2, 0, 3, 0, 1],
				// ExerciseIndex ends at 1.
				for (int index = list.size() - 1; index >= 0; index--) {
					if (list.get(index).getSelectIndex() <= 0) {
						flag = true;
						ExerciseIndex = index;
					}
					if (list.get(index).getSelectIndex() == list.get(index).getKeyIndex())
						CorrectCount++;
				}
				if (flag) {
					new AlertDialog.Builder(Exercise.this)

							.setIcon(R.drawable.dialog_icon).setTitle("提示")
							.setMessage("习题还没有做完，确定提交吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									// Reads the CorrectCount field, which was computed just before
									// the dialog opened.
									ShowResult(CorrectCount);
								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							// 设置取消事件
							{
								public void onClick(DialogInterface dlg, int which) {
									Start(ExerciseIndex);
								}
							}).create().show();// 创建设置Dialog

				} else
					ShowResult(CorrectCount);
			}
		}
	}

	/**
	 * Exports the current word's stored fields to fixed file names in the user directory.
	 * RealSpeak plays that same mp3 path, so the sound always belongs to the word Read last
	 * exported.
	 */
	private void UpdateWordContent()

	{
		if (readingWord == null)
			return;
		bookFile1.ExportBlobField(readingWord, LinsenaUtil
				.getUserDir()
				+ "Linsena.mp3", LinsenaUtil.getUserDir() + "Linsena.Lrc", "");
	}

	private void Read(int index)

	{

		// All five options are hidden, enabled and set back to black first, so options, key
		// colours or checks from a question with more choices do not carry over.
		meaning1.setVisibility(View.GONE);
		meaning2.setVisibility(View.GONE);
		meaning3.setVisibility(View.GONE);
		meaning4.setVisibility(View.GONE);
		meaning5.setVisibility(View.GONE);
		meaning1.setEnabled(true);
		meaning2.setEnabled(true);
		meaning3.setEnabled(true);
		meaning4.setEnabled(true);
		meaning5.setEnabled(true);
		meaning1.setTextColor(Color.BLACK);
		meaning2.setTextColor(Color.BLACK);
		meaning3.setTextColor(Color.BLACK);
		meaning4.setTextColor(Color.BLACK);
		meaning5.setTextColor(Color.BLACK);
		readingWord = null;
		// In browse mode the index goes straight into Totallist. Otherwise an out-of-range index
		// leaves readingWord null and Mp3Index unchanged, so no options appear.
		if (this.BrowseQuestion) {
			Mp3Index = index;
			WordCount = this.Totallist.size();
			readingWord = bookFile1.FetchWord(Totallist.get(Mp3Index));
		} else {
			WordCount = this.list.size();
			if (index >= 0 && index < list.size()) {
				Mp3Index = index;
				readingWord = bookFile1.FetchWord(list.get(Mp3Index));
			}
		}
		// The choices are pointed at the word even when it is null; onClick then skips recording a
		// selection.
		choice1.setWord(readingWord);
		choice2.setWord(readingWord);
		choice3.setWord(readingWord);
		choice4.setWord(readingWord);
		choice5.setWord(readingWord);
		if (readingWord != null) {
			readingWord.setFinished(finished);
			UpdateWordContent();
			mLyricView.setText("");
			ivImageView.setVisibility(View.GONE);
			if (readingWord.getQuestionType() == 1)
				ivImageView.setVisibility(View.VISIBLE);
			Content = String.valueOf(readingWord.getWordID()) + "."
					+ readingWord.getWordName();
			// The question text appears after finishing, or when the word's show type is 1 or its
			// question type is 3; otherwise it stays hidden until menu item 8 toggles it.
			if (finished || readingWord.getShowQuestionType() == 1
					|| readingWord.getQuestionType() == 3)
				mLyricView.setText(Content);
			tvPrompt.setText(String.valueOf(Mp3Index + 1) + "/"
					+ String.valueOf(WordCount)
					+ bookFile1.GetHardness(readingWord));
			Log.i("Sound", String.valueOf(readingWord.getSelectIndex()));
			ArrayList<String> choiceList = readingWord
					.getChoiceList();
			// Choices are loaded from the store on first display and cached on the word, so
			// returning to a question reuses them.
			if (choiceList == null) {
				choiceList = bookFile1.RetrieveChoice(readingWord
						.getID());
				readingWord.setChoiceList(choiceList);
			}
			ExerciseExplain.setVisibility(View.GONE);
			if (finished) {
				ExerciseExplain.setVisibility(View.VISIBLE);
				ExerciseExplain.setText("【解析】"
						+ readingWord.getExerciseSentence());
			}
			// The group's check is cleared before setChecked, so a question with no stored
			// selection shows nothing checked.
			meaning.clearCheck();
			if (choiceList.size() >= 1) {
				meaning1.setVisibility(View.VISIBLE);
				meaning1.setText("A." + choiceList.get(0));
				meaning1.setChecked(readingWord.getSelectIndex() == 1);
				if (finished && readingWord.getKeyIndex() == 1)
					meaning1.setTextColor(CorrectColor);
			}
			if (choiceList.size() >= 2) {
				meaning2.setVisibility(View.VISIBLE);
				meaning2.setText("B." + choiceList.get(1));
				meaning2.setChecked(readingWord.getSelectIndex() == 2);
				if (finished && readingWord.getKeyIndex() == 2)
					meaning2.setTextColor(CorrectColor);
			}
			if (choiceList.size() >= 3) {
				meaning3.setVisibility(View.VISIBLE);
				meaning3.setText("C." + choiceList.get(2));
				meaning3.setChecked(readingWord.getSelectIndex() == 3);
				if (finished && readingWord.getKeyIndex() == 3)
					meaning3.setTextColor(CorrectColor);
			}
			if (choiceList.size() >= 4) {
				meaning4.setVisibility(View.VISIBLE);
				meaning4.setText("D." + choiceList.get(3));
				meaning4.setChecked(readingWord.getSelectIndex() == 4);
				if (finished && readingWord.getKeyIndex() == 4)
					meaning4.setTextColor(CorrectColor);
			}
			if (choiceList.size() >= 5) {
				meaning5.setVisibility(View.VISIBLE);
				meaning5.setText("E." + choiceList.get(4));
				meaning5.setChecked(readingWord.getSelectIndex() == 5);
				if (finished && readingWord.getKeyIndex() == 5)
					meaning5.setTextColor(CorrectColor);
			}
		}
		// The buttons are enabled from Mp3Index even when no word was found, so they still track
		// the last valid position.
		PriorBtn.setEnabled(Mp3Index > 0);
		NextBtn.setEnabled(Mp3Index < WordCount - 1);
	}

	/**
	 * Needs bookFile1 and otl to exist already, as it uses both. The MediaPlayer created here is
	 * released in onDestroy.
	 */
	private void init() {
		mMediaPlayer = new MediaPlayer();
		RelationWordBtn = (Button) findViewById(R.id.ExerciseSubmit);
		PriorBtn = (Button) findViewById(R.id.ExercisePrior);
		NextBtn = (Button) findViewById(R.id.ExerciseNext);
		bookFile1.InitialButton(RelationWordBtn, "对答案", 16,
				LinsenaUtil.GetWhiteColor(this), ResourceID, this);
		bookFile1.InitialButton(PriorBtn, "上一题", 16,
				LinsenaUtil.GetWhiteColor(this), ResourceID, this);
		bookFile1.InitialButton(NextBtn, "下一题", 16,
				LinsenaUtil.GetWhiteColor(this), ResourceID, this);
		HardnessBtn = (ImageButton) findViewById(R.id.right_btn12);
		StudySentenceTitle = (TextView) findViewById(R.id.ExerciseTitle);
		tvPrompt = (TextView) findViewById(R.id.ExercisePrompt);
		layout = (RelativeLayout) findViewById(R.id.All12);
		layout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil
				.GetBackGroundImageIndex(this)]);
		StudySentenceTitle.setText("做习题");

		ivImageView = (ImageView) findViewById(R.id.ExercisePhoto);
		ivImageView.setImageResource(R.drawable.audio);
		ivImageView.setOnClickListener(this);
		ivImageView.setVisibility(View.VISIBLE);

		mLyricView = (TextView) findViewById(R.id.ExerciseInfo);
		ExerciseExplain = (TextView) findViewById(R.id.ExerciseExplain);
		// 组合框架对象
		meaning = (RadioGroup) findViewById(R.id.ExerciseGroup);
		// 单选框对象
		meaning1 = (RadioButton) findViewById(R.id.ExerciseRadio1);
		meaning2 = (RadioButton) findViewById(R.id.ExerciseRadio2);
		meaning3 = (RadioButton) findViewById(R.id.ExerciseRadio3);
		meaning4 = (RadioButton) findViewById(R.id.ExerciseRadio4);
		meaning5 = (RadioButton) findViewById(R.id.ExerciseRadio5);
		meaning1.setTag(choice1);
		meaning2.setTag(choice2);
		meaning3.setTag(choice3);
		meaning4.setTag(choice4);
		meaning5.setTag(choice5);
		meaning1.setOnTouchListener(otl);
		meaning2.setOnTouchListener(otl);
		meaning3.setOnTouchListener(otl);
		meaning4.setOnTouchListener(otl);
		meaning5.setOnTouchListener(otl);
		meaning1.setTextColor(Color.BLACK);
		meaning2.setTextColor(Color.BLACK);
		meaning3.setTextColor(Color.BLACK);
		meaning4.setTextColor(Color.BLACK);
		meaning5.setTextColor(Color.BLACK);
		meaning1.setVisibility(View.GONE);
		meaning2.setVisibility(View.GONE);
		meaning3.setVisibility(View.GONE);
		meaning4.setVisibility(View.GONE);
		meaning5.setVisibility(View.GONE);

		meaning1.setTextSize(LinsenaUtil.GetTextSize(this));
		meaning2.setTextSize(LinsenaUtil.GetTextSize(this));
		meaning3.setTextSize(LinsenaUtil.GetTextSize(this));
		meaning4.setTextSize(LinsenaUtil.GetTextSize(this));
		meaning5.setTextSize(LinsenaUtil.GetTextSize(this));

		meaning1.setOnClickListener(this);
		meaning2.setOnClickListener(this);
		meaning3.setOnClickListener(this);
		meaning4.setOnClickListener(this);
		meaning5.setOnClickListener(this);

		mLyricView.setTextColor(Color.BLACK);
		mLyricView.setTextSize(LinsenaUtil.GetTextSize(this));
		ExerciseExplain.setTextColor(Color.BLACK);
		ExerciseExplain.setTextSize(LinsenaUtil.GetTextSize(this));
	}

	/**
	 * Does nothing when there is no current word or the exported mp3 is missing. stop and reset
	 * return the player to idle so a new data source can be set, and playback starts in onPrepared
	 * once the async prepare completes. Any exception is only printed.
	 */
	private void RealSpeak()

	{
		if (readingWord == null)
			return;
		String mp3file = LinsenaUtil.getUserDir() + "Linsena.mp3";
		if (new File(mp3file).exists()) {
			try {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(mp3file);
				mMediaPlayer.prepareAsync();
				mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mMediaPlayer.start();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any playback still running when the screen closes and frees the player.
		mMediaPlayer.stop();
		mMediaPlayer.release();
		super.onDestroy();
	}
}
