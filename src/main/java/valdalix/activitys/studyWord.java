/*
 * Runs one word-reciting session over the word database whose path arrives in the launching
 * intent. onCreate opens a StoreFile, and initWidgets fetches and shows the first word. Each
 * button press then asks the StoreFile for the next word and repeats one sequence: nextWord,
 * FecthWordOtherInfo, set the translation flag, RealSpeak, DecideShowType, UpdateView. The shared
 * state is TheWord plus the flags bShowWord and bShowTrans. The popup menu on the right button
 * registers request codes 7 to 10, which onActivityResult maps back to the matching actions.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class studyWord extends Activity implements View.OnClickListener {

	public static final int Addition = 4;
	public static final String SOUND_FILE_NAME = "linsena.wav";
	public static final String TEMP_FILE_NAME = "linsena.zip";

	private StoreFile data;
	private FullWord TheWord = null;
	private String DB_File;
	private boolean bShowWord;
	private boolean bShowTrans;
	/**
	 * Hidden parts are painted in this colour instead of being removed. 0 equals
	 * Color.TRANSPARENT, so hidden text is invisible but keeps its space in the layout.
	 */
	private int BackGroundColor = 0;

	private ImageButton ReciteType;
	private TextView spelling, LeftBrace, RightBrace, info, Ability, Symbol;
	private Button knowthis, switchtrans, nextone;
	private LinearLayout layout, operateLayout;
	private RelativeLayout layout2;
	private AudioManager audio;
	private MediaPlayer mMediaPlayer;
	public final String SOUND_PATH = "Mp3";// 音频文件的存放地点

	// 是否是长按模式
	boolean isLongClickModule = false;
	boolean isLongClicking = false;

	private String activeDBName = "Word_DBName";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studyword);

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Precondition: the intent must carry a "DBName" extra holding the full database path.
		DB_File = getIntent().getExtras().getString("DBName");// 当前背记使用的数据库文件

		// Saves the path relative to the user directory by cutting off its prefix. This assumes
		// DB_File starts with getUserDir().
		LinsenaUtil.WriteIniString(this, activeDBName, DB_File.substring(LinsenaUtil.getUserDir().length()));

		data = new StoreFile(DB_File);
		// Must run before initWidgets, which already calls nextWord on this store.
		data.Initial();

		initWidgets();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	private void initWidgets() {
		// A single player is reused for every word and released only in onDestroy.
		mMediaPlayer = new MediaPlayer();
		layout = (LinearLayout) findViewById(R.id.ReciteWord);
		layout.setOnClickListener(this);

		knowthis = (Button) findViewById(R.id.btnKnowed);
		switchtrans = (Button) findViewById(R.id.btnTrans);
		nextone = (Button) findViewById(R.id.btnNextone);

		data.InitialButton(switchtrans, "显隐间切换", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(nextone, "留下来再记", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(knowthis, "记住了离开", 16, LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);

		ReciteType = (ImageButton) findViewById(R.id.right_btn);
		spelling = (TextView) findViewById(R.id.spelling);
		LeftBrace = (TextView) findViewById(R.id.LeftBrace);
		RightBrace = (TextView) findViewById(R.id.RightBrace);
		info = (TextView) findViewById(R.id.info);
		Symbol = (TextView) findViewById(R.id.WordSymbol);
		Ability = (TextView) findViewById(R.id.AbilityPrompt);

		operateLayout = (LinearLayout) findViewById(R.id.Operate1);

		ReciteType.setOnClickListener(this);

		data.InitialTextView(spelling, LinsenaUtil.GetTextSize(this) + 4, Color.BLACK, this);// 单词本身，字号加大，黑色字体
		data.InitialTextView(LeftBrace, LinsenaUtil.GetTextSize(this) + 4, Color.BLACK, this);
		data.InitialTextView(RightBrace, LinsenaUtil.GetTextSize(this) + 4, Color.BLACK, this);
		data.InitialTextView(info, LinsenaUtil.GetTextSize(this), Color.BLACK, this);
		data.InitialTextView(Symbol, LinsenaUtil.GetTextSize(this), Color.BLACK, this);
		Typeface mtypeface = Typeface.createFromAsset(getAssets(), "fonts/phonetic.ttf");// 音标使用专用字体
		Symbol.setTypeface(mtypeface);

		layout2 = (RelativeLayout) findViewById(R.id.All1);
		layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);

		Ability.setTextColor(LinsenaUtil.GetWhiteColor(this));

		View.OnTouchListener listener = data.GetOneListener(this);
		info.setOnTouchListener(listener);

		// FecthWordOtherInfo is called even when nextWord returns null, meaning no word is left to
		// recite.
		TheWord = data.nextWord();
		data.FecthWordOtherInfo(TheWord);
		// Seeds the per-word example-translation flag from the setting; taps on the layout or info
		// later toggle it.
		if (TheWord != null)
			TheWord.setShowTranslation(LinsenaUtil.IsShowTranslationMode(this));// 在做完这一步之后，该单词的意思部分就停留在是否显示的状态上了

		if (TheWord != null && !TheWord.getWordName().startsWith("kkkk"))// 以kkkk开头的标记单词不发音
			RealSpeak();
		// The flags must be set before UpdateView, which reads them to pick text colours.
		DecideShowType();
		UpdateView();
	}

	/**
	 * Builds the info text: a translation part, then mnemonic and example lines. With no word it
	 * returns an empty string.
	 */
	private String FetchContent() {
		String content = "";

		if (TheWord != null) {
			content = TheWord.getBookTrans();
			// An empty book translation or trans type 1 gives dictionary text only. Type 2 gives
			// the book text followed by dictionary text. Any other type gives the book text alone.
			if (TheWord.getBookTrans() == null || TheWord.getBookTrans().isEmpty() || data.GetActiveBook().getTransType() == 1) {
				content = "【字典】" + TheWord.getWordTrans();
			} else if (data.GetActiveBook().getTransType() == 2) {
				content = TheWord.getBookTrans() + "\n【字典】" + TheWord.getWordTrans();
			}
			// Recite type 2 hides the word, so mnemonic and example lines are left out there.
			if (data.GetActiveBook().getReciteType() != 2) {
				if (TheWord.getAids() != null && TheWord.getAids().length() > 0)
					content += "\n【助记】" + TheWord.getAids();

				// The example is added only when both the sentence and its translation are
				// non-null. The translation line also depends on the word's show-translation flag.
				if (TheWord.getSentence() != null && TheWord.getTranslation() != null) {
					content += "\n【例句】" + TheWord.getSentence().trim();
					if (TheWord.isShowTranslation()) {
						content += "\n" + TheWord.getTranslation().trim();
					}
				}
			}
		}
		return content;
	}

	/**
	 * Maps the book's recite type to word and translation visibility. Types 0 and 4 give the same
	 * result. An unlisted type leaves the flags from the previous word unchanged.
	 */
	private void DecideShowType() {
		switch (data.GetActiveBook().getReciteType()) {
		case 0:
			bShowWord = true;
			bShowTrans = true;

			break;

		case 1:
			bShowWord = true;
			bShowTrans = false;

			break;

		case 2:
			bShowWord = false;
			bShowTrans = true;

			break;

		case 3:
			bShowWord = false;
			bShowTrans = false;

			break;

		case 4:
			bShowWord = true;
			bShowTrans = true;
			break;
		}
	}

	/**
	 * Adds the example pair to the notebook database in the user directory, only when both strings
	 * are non-empty. The toast appears only in that case.
	 */
	void AppendSentenceToReadingWordDB() {
		if (TheWord != null && TheWord.getSentence() != null && !TheWord.getSentence().isEmpty()
				&& TheWord.getTranslation() != null && !TheWord.getTranslation().isEmpty()) {

			StoreFile sf = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");
			sf.AppendSentenceToReadingWordDB(23, FullWord.EncryptString(TheWord.getSentence(), "ENCRYPT_KEY_PLACEHOLDER"),
					FullWord.EncryptString(TheWord.getTranslation(), "ENCRYPT_KEY_PLACEHOLDER"), "");

			LinsenaUtil.DisplayToastLong(this, "收藏句子成功！");
		}
	}

	/**
	 * Opens WordInfo for the current word, passing its name, book translation and ID.
	 */
	void ShowWordInfo() {
		if (TheWord != null) {
			Intent intent = new Intent(this, WordInfo.class);
			intent.putExtra("WordName", TheWord.getWordName());
			intent.putExtra("BookTrans", TheWord.getBookTrans());
			intent.putExtra("WordID", TheWord.getWordID());
			startActivity(intent);
		}
	}

	void ShowAllExample() {
		if (TheWord != null) {
			Intent intent = new Intent(this, WordExample.class);
			intent.putExtra("WordName", TheWord.getWordName());
			intent.putExtra("WordID", TheWord.getWordID());

			// 把当前单词的释义交给intent
			intent.putExtra("BookTrans", TheWord.getBookTrans());
			startActivity(intent);
		}
	}

	/**
	 * Records the word through AcquaintedOneWord, then advances with the same sequence as the
	 * buttons. It does nothing when no word is current.
	 */
	void AcquaintedWord() {
		if (TheWord != null) {
			data.AcquaintedOneWord(TheWord);
			TheWord = data.nextWord();
			data.FecthWordOtherInfo(TheWord);
			if (TheWord != null)
				TheWord.setShowTranslation(LinsenaUtil.IsShowTranslationMode(this));// 在做完这一步之后，该单词的意思部分就停留在是否显示的状态上了

			if (TheWord != null && !TheWord.getWordName().startsWith("kkkk"))// 以kkkk开头的标记单词不发音
				RealSpeak();

			DecideShowType();
			UpdateView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data2) {
		// Code 19 is passed back to the store with the current word name. Codes 7 to 10 match the
		// popup menu items added in onClick.
		if (requestCode == 19) {
			data.ExecuteActivityResult(requestCode, resultCode, data.GetWordName(), this);
		}
		// 以下请求码对应弹出菜单的各项
		if (requestCode == 7)
		{
			AppendSentenceToReadingWordDB();
		}
		if (requestCode == 8) {
			ShowWordInfo();
		}
		if (requestCode == 9) {
			ShowAllExample();
		}
		if (requestCode == 10) {
			AcquaintedWord();
		}
	}

	/**
	 * 导出当前单词的发音文件并播放
	 */
	private void RealSpeak() {
		// Sound is exported and played only for books with pronounce type 0.
		if (TheWord != null && data.GetActiveBook().getPronounceType() == 0) {
			String TodeletePath = LinsenaUtil.getUserDir() + SOUND_FILE_NAME;
			// The old file is deleted first, so the exists() check below succeeds only if this
			// export wrote a new file.
			new File(TodeletePath).delete();
			data.ExportWordSoundFile(TheWord);
			String filePath = LinsenaUtil.getUserDir() + SOUND_FILE_NAME;
			File file = new File(filePath);
			if (file.exists()) {
				try {
					final String path = file.getPath();
					// stop and reset return the player to its idle state, which setDataSource
					// requires. prepareAsync keeps preparation off the UI thread, and playback
					// starts in onPrepared.
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(path);
					mMediaPlayer.prepareAsync();
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer arg0) {
							mMediaPlayer.start();
						}
					});
				} catch (Exception e) {
					// A playback failure is only printed; the word is still shown, without sound.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// This if stands apart from the chain below, so tapping the word parts plays the sound
		// without triggering another branch.
		if (v == spelling || v == Symbol || v == LeftBrace || v == RightBrace) {
			RealSpeak();
		}
		if (v == ReciteType) {
			// 弹出菜单
			if (TheWord != null) {
				data.AddMenu(true, "添加例句到笔记本中", 7);
				data.AddMenu(false, "显示单词的详细信息", 8);
				data.AddMenu(false, "显示单词的所有例句", 9);
				// The label shows the current ability plus the book's acquainted value. For
				// example, ability 3 and value 2 read "3+2".
				data.AddMenu(false, "设置分值为：" + TheWord.getAbility() + "+" + data.GetActiveBook().getAcquaintedValue(), 10);
				data.ShowPopupMenu(this, v);
			}
		} else if (v == nextone)// 留下来再记
		{
			// Writes the word's current ReciteRound back, then moves on without marking the word
			// as recited.
			if (TheWord != null)
				data.UpdateWordField("ReciteRound", TheWord.getReciteRound(), TheWord);
			TheWord = data.nextWord();
			data.FecthWordOtherInfo(TheWord);
			if (TheWord != null)
				TheWord.setShowTranslation(LinsenaUtil.IsShowTranslationMode(this));

			if (TheWord != null && !TheWord.getWordName().startsWith("kkkk"))// 以kkkk开头的标记单词不发音
				RealSpeak();
			DecideShowType();
			UpdateView();
		} else if (v == knowthis)// 记住了
		{
			if (TheWord != null) {
				// Marks the word recited, then advances. Unlike "留下来再记", nothing happens once the
				// session has ended.
				data.ReciteOneWord(TheWord);
				TheWord = data.nextWord();
				data.FecthWordOtherInfo(TheWord);
				if (TheWord != null)
					TheWord.setShowTranslation(LinsenaUtil.IsShowTranslationMode(this));// 在做完这一步之后，该单词的意思部分就停留在是否显示的状态上了

				if (TheWord != null && !TheWord.getWordName().startsWith("kkkk"))// 以kkkk开头的标记单词不发音
					RealSpeak();
				DecideShowType();// 每换一个单词都要重新决定显示方式

				UpdateView();
			}
		}

		else if (v == layout || v == info)
		// 点击显示或隐藏例句的翻译
		{
			if (TheWord != null) {
				// Only the example-translation flag changes; FetchContent reads it when UpdateView
				// rebuilds the text.
				TheWord.setShowTranslation(!TheWord.isShowTranslation());
				UpdateView();
			}
		} else if (v == switchtrans) {
			// Types 0 and 1 toggle the translation. Type 2 toggles the word. Type 3 toggles both.
			// Type 4 and unknown types change nothing.
			switch (data.GetActiveBook().getReciteType()) {
			case 0:
			case 1:
				bShowTrans = !bShowTrans;
				break;
			case 2:
				bShowWord = !bShowWord;
				break;
			case 3:
				bShowWord = !bShowWord;
				bShowTrans = !bShowTrans;
				break;
			default:
				break;
			}
			if (TheWord != null && TheWord.getWordName().startsWith("kkkk"))
				RealSpeak();
			UpdateView();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After finish(), the key still reaches the default branch below.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:// 调整的是媒体播放的音量
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		default:
			return super.onKeyDown(keyCode, event);

		}
	}

	private void UpdateView() {
		// A null word means the session is over: the buttons and menu are hidden and only the done
		// message stays.
		if (TheWord == null) {
			spelling.setText("背记完成！");
			spelling.setTextColor(Color.BLACK);
			LeftBrace.setText("");
			Symbol.setText("");
			RightBrace.setText("");
			info.setText("");
			Ability.setText("");
			operateLayout.setVisibility(View.GONE);
			ReciteType.setVisibility(View.GONE);
		} else {
			// Words carrying the "kkkk" prefix get fixed large sizes. The else branch restores the
			// configured sizes, because the views are reused from word to word.
			if (TheWord.getWordName().startsWith("kkkk"))// 标记单词放大显示
			{
				layout.setMinimumHeight(300);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) spelling.getLayoutParams();
				param.height = 260;
				spelling.setLayoutParams(param);
				spelling.setTextSize(76);
				info.setTextSize(38);
			} else {
				layout.setMinimumHeight(0);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) spelling.getLayoutParams();
				param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				spelling.setLayoutParams(param);
				spelling.setTextSize(LinsenaUtil.GetTextSize(this) + 4);
				info.setTextSize(LinsenaUtil.GetTextSize(this));
			}

			// The prefix is stripped only for display; the stored name keeps it.
			spelling.setText(TheWord.getWordName().replace("kkkk", ""));
			if (bShowWord) {
				spelling.setTextColor(Color.BLACK);
				LeftBrace.setTextColor(Color.BLACK);
				RightBrace.setTextColor(Color.BLACK);
				Symbol.setTextColor(Color.BLACK);
			} else {
				spelling.setTextColor(BackGroundColor);
				LeftBrace.setTextColor(BackGroundColor);
				RightBrace.setTextColor(BackGroundColor);
				Symbol.setTextColor(BackGroundColor);
			}
			LeftBrace.setText("[");
			RightBrace.setText("]");
			Symbol.setText(TheWord.getWordSymbol());
			// With no phonetic symbol, the brackets are cleared so no empty "[]" is shown.
			if (TheWord.getWordSymbol().isEmpty()) {
				LeftBrace.setText("");
				RightBrace.setText("");
			}

			String content = FetchContent();
			// Shows the stored ability and the value computed by the store, for example "3—>5".
			Ability.setText(TheWord.getAbility() + "—>" + data.CaculateWordAbility(TheWord));
			info.setText(content);
			if (bShowTrans)
				info.setTextColor(Color.BLACK);
			else
				info.setTextColor(BackGroundColor);

		}
	}

	/**
	 * 回到本页面时刷新当前单词的信息
	 */
	@Override
	protected void onResume() {
		// Refreshes the word's extra details on return from WordInfo, WordExample or the menu,
		// since those screens may change them.
		data.FecthWordOtherInfo(TheWord);
		UpdateView();
		super.onResume();
	}

	/**
	 * 离开本页面时释放播放器
	 */
	@Override
	protected void onDestroy() {
		// Releases the single player created in initWidgets.
		mMediaPlayer.release();
		super.onDestroy();
	}
}
