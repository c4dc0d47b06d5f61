/*
 * Runs a flash-card review screen over a JSON array of words that Util fetches for the category id
 * passed in the intent. onCreate loads a batch through InitialWords. showNextWord picks and stamps
 * a word, and UpdateView draws it with its translation hidden or shown according to Book_Index.
 * The buttons reveal the word, keep it for another round (onNext) or retire it (onRecite,
 * onAddition); retiring goes through ReciteOneWord, which removes the word, reports it and may
 * refill the array. In category 23 the screen runs as timed dictation: StartDictate posts
 * shortRunnable to reveal the word and longRunnable to move on, and these timers are cleared in
 * onStop, onDestroy, UpdateView and before the settings screen opens.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaSentence;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recite extends Activity implements View.OnClickListener {
	public static final String SOUND_FILE_NAME = "linsena.wav";
	public static final String TEMP_FILE_NAME = "linsena.zip";
	public static final int GET_DATA_SUCCESS = 1;
	/**
	 * Word_Type values tested in this class: WordTypeMyRecord (10) words are shown as a downloaded
	 * picture and can be deleted from the menu, and WordTypeEnglishWord (3) words get sound, a
	 * picture and the second text block.
	 */
	static final int WordTypeMyRecord = 10;
	static final int conReciteQuery = 1;
	static final int conReciteAbility = 2;
	/**
	 * Sent as OperateType when menu request 213 reports the current word.
	 */
	static final int conAppendError = 9;
	static final int WordTypeEnglishWord = 3;
	static final int conReciteRound = 3;
	/**
	 * Once onNext raises a word's Recite_Round to this value, the word is retired as if remembered
	 * instead of being kept for another round.
	 */
	static final int conMaxReciteRound = 6;
	/**
	 * Minimum gap, capped by the array length, between GIntervalIndex and a word's last stamp
	 * before showNextWord will show that word again.
	 */
	static final int LimitAppearInterval = 6;
	/**
	 * Serves as the refill threshold in ReciteOneWord and as the starting value of GIntervalIndex.
	 * For example, when a removal leaves 24 or fewer words and Over is false, a new batch is
	 * fetched.
	 */
	static final int PoolWordLevelCount = 24;
	/**
	 * showNextWord draws slot numbers from 0 to this value inclusive, because Math.round of
	 * random*24 can reach 24.
	 */
	static final int LimitWordZoneCount = 24;
	static final int conReciteTypeListen = 2;
	static final int conDeleteMyRecord=21;
	private MediaPlayer mMediaPlayer;
	private AudioManager audio;
	private TextView Relation;
	private TextView Example;
	private TextView Explain;
	private TextView Category;

	private TextView Relation2;
	private TextView Example2;
	private TextView Explain2;
	private TextView Category2;

	private StoreFile data;

	private boolean bShowTrans;
	private LinearLayout layout;
	private LinearLayout operateLayout;
	private RelativeLayout layout2;
	private TextView spelling;
	private TextView Symbol;
	private TextView LeftBrace;
	private TextView RightBrace;
	private ScrollView scrollView;
	private LinearLayout LinsenaSymbol;
	private LinearLayout RelativeContent;
	private TextView info;

	private TextView spelling2;
	private TextView Symbol2;
	private TextView LeftBrace2;
	private TextView RightBrace2;
	private LinearLayout LinsenaSymbol2;
	private TextView info2;

	private TextView Ability;
	private ImageButton ReciteType;
	private ImageButton leftButton;

	private Button knowthis;
	private Button switchtrans;
	private Button nextone;
	private ImageView picture;
	/**
	 * Set when a fetched batch is null or shorter than GGroupWordCount. While it is true,
	 * ReciteOneWord stops fetching and only posts a deferred report.
	 */
	private boolean Over=false;

	private LinearLayout WordRelative;
	/**
	 * Rows of the open example or explain panel. The example panel's long click stores a row index
	 * in iPosition, and request 12 writes that row back as the word's example.
	 */
	private List<LinsenaSentence> items = null;
	private List<FullWord> itemWords = null;
	/**
	 * Working array of the current batch. InitialWords adds Recite_Random (the last show stamp)
	 * and Book_Index (0 hidden, 1 revealed) to each entry; the other fields come from Util.
	 */
	private JSONArray theWords;
	private JSONArray theNewWords;
	private WordArrayAdapter adapterWord;
	private SentenceAdapter adapter;
	/**
	 * 0 equals Color.TRANSPARENT, so info text painted in this colour stays unseen until the word
	 * is revealed.
	 */
	private int BackGroundColor = 0;
	ListView lvPerson;
	boolean isLongClickModule = false;
	boolean isLongClicking = false;

	/**
	 * Which related panel is open, or RelativeTypeNone. Tapping the tab of the open panel again
	 * closes it, and UpdateView resets this to none.
	 */
	private int RelativeType;
	public static final int GGroupWordCount = 60;
	public static final int RelativeTypeNone = -1;
	public static final int RelativeTypeRelation = 0;
	public static final int RelativeTypeExample = 1;
	public static final int RelativeTypeExplain = 2;
	public static final int RelativeTypeCategory = 3;
	/**
	 * Also used as the request code of the change-example menu item handled in onActivityResult.
	 */
	public static final int RelativeTypeChangeExample = 12;
	public static final int Addition = 4;

	public final String SOUND_PATH = "Mp3";

	int ClockJudge = 0;
	int ClockRecite = 0;
	/**
	 * Position of the shown word in theWords. After a removal it can point past the end, and
	 * getCurrentWord then yields null.
	 */
	int wordIndex = 0;
	private int theCategoryID=0;
	/**
	 * Row chosen by a long click in the example list, or -1 when none was chosen.
	 */
	private int iPosition=-1;
	/**
	 * Counter stamped into Recite_Random each time a word is shown, and raised on each show and
	 * each retire. The gap between the counter and a word's stamp therefore tells how many steps
	 * ago that word appeared.
	 */
	int GIntervalIndex = PoolWordLevelCount;
	/**
	 * Dictation reveal timer: marks the current word revealed and redraws it. Errors and an empty
	 * array are ignored.
	 */
	Runnable shortRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				JSONObject theCurrentWord = getCurrentWord();
				if (theCurrentWord != null) {
					theCurrentWord.put("Book_Index", 1);
					UpdateView();
				}
			} catch (Exception ee) {

			}
		}

	};
	/**
	 * Dictation step timer, posted User_DelayTime + User_ReciteTime milliseconds ahead. For
	 * example, with 3000 and 5000 the word is revealed at 3 s and the next word comes at 8 s.
	 */
	Runnable longRunnable = new Runnable() {

		@Override
		public void run() {
			onNext();
			// A word done in onNext has restarted the cycle through StartDictate: its timers are
			// cleared so that one cycle runs, and none once nothing is left to recite.
			handler.removeCallbacks(shortRunnable);
			handler.removeCallbacks(longRunnable);
			if (getCurrentWord() == null)
				return;
			JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
			try {
				int DelayTime = jo.getInt("User_DelayTime");
				handler.postDelayed(shortRunnable, DelayTime);
				int ReciteTime = jo.getInt("User_DelayTime")
						+ jo.getInt("User_ReciteTime");
				handler.postDelayed(longRunnable, ReciteTime);
			} catch (Exception ee) {
			}
		}

	};
	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the activity. The
	 * bitmap from SetImage's worker thread is therefore set on the view there, and every runnable
	 * posted through this handler runs there too.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_DATA_SUCCESS) {
				Bitmap bitmap = (Bitmap) msg.obj;
				picture.setImageBitmap(bitmap);
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.recite);

		audio = (AudioManager) this.getSystemService(Service.AUDIO_SERVICE);
		// The intent must carry extras holding CategoryID. InitialWords runs while theWords is
		// still null, so no stamps carry over. If the batch is null or empty, theWords stays null
		// and the finished screen shows.
		Bundle bunde=this.getIntent().getExtras();
		theCategoryID=bunde.getInt("CategoryID");
		theNewWords = Util.GR2GetWords(theCategoryID);
		GIntervalIndex = PoolWordLevelCount;
		InitialWords(theNewWords);
		if(theWords==null)
			Over=true;
		else if(theWords.length()<GGroupWordCount)
			Over=true;
		

		// data must exist before initWidgets, which styles its buttons and text views through it.
		data = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");
		initWidgets();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Binds and styles every view, then ends with showNextWord. That call must come last because
	 * UpdateView touches all the views bound here.
	 */
	private void initWidgets() {
		mMediaPlayer = new MediaPlayer();
		layout = (LinearLayout) this.findViewById(R.id.ReciteWord);
		layout.setOnClickListener(this);
		LinsenaSymbol = (LinearLayout) this.findViewById(R.id.LinsenaSymbol);
		LinsenaSymbol2 = (LinearLayout) this.findViewById(R.id.LinsenaSymbol2);
		RelativeContent = (LinearLayout) this
				.findViewById(R.id.RelativeContent);
		WordRelative = (LinearLayout) this.findViewById(R.id.WordRelative);
		LinsenaSymbol.setOnClickListener(this);
		LinsenaSymbol2.setOnClickListener(this);
		scrollView = (ScrollView) this.findViewById(R.id.scrollView);

		knowthis = (Button) findViewById(R.id.btnKnowed);
		switchtrans = (Button) findViewById(R.id.btnTrans);
		nextone = (Button) findViewById(R.id.btnNextone);
		picture = (ImageView) findViewById(R.id.picture);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		ViewGroup.LayoutParams params = picture.getLayoutParams();
		params.width = ViewGroup.LayoutParams.FILL_PARENT;
		// Integer arithmetic gives three quarters of the screen width, e.g. 1080 px wide gives 810
		// px.
		params.height = Math.round(screenWidth * 3 / 4);
		picture.setLayoutParams(params);

		data.InitialButton(switchtrans, "显隐间切换", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(nextone, "留下来再记", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(knowthis, "记住了离开", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		// In category 23 the show/hide button is hidden, because shortRunnable reveals the word on
		// a timer.
		if (theCategoryID==23) {
			switchtrans.setVisibility(View.GONE);
		}
		ReciteType = (ImageButton) this.findViewById(R.id.right_btn);
		leftButton = (ImageButton) this.findViewById(R.id.left_btn);
		spelling = (TextView) this.findViewById(R.id.spelling);
		Symbol = (TextView) this.findViewById(R.id.WordSymbol);
		LeftBrace = (TextView) this.findViewById(R.id.LeftBrace);
		RightBrace = (TextView) this.findViewById(R.id.RightBrace);
		info = (TextView) this.findViewById(R.id.info);

		spelling2 = (TextView) this.findViewById(R.id.spelling2);
		Symbol2 = (TextView) this.findViewById(R.id.WordSymbol2);
		LeftBrace2 = (TextView) this.findViewById(R.id.LeftBrace2);
		RightBrace2 = (TextView) this.findViewById(R.id.RightBrace2);
		info2 = (TextView) this.findViewById(R.id.info2);

		Ability = (TextView) this.findViewById(R.id.AbilityPrompt);
		operateLayout = (LinearLayout) this.findViewById(R.id.Operate1);

		Relation = (TextView) this.findViewById(R.id.Relation);
		Example = (TextView) this.findViewById(R.id.Example);
		Explain = (TextView) this.findViewById(R.id.Explain);
		Category = (TextView) this.findViewById(R.id.Category);

		Relation2 = (TextView) this.findViewById(R.id.Relation2);
		Example2 = (TextView) this.findViewById(R.id.Example2);
		Explain2 = (TextView) this.findViewById(R.id.Explain2);
		Category2 = (TextView) this.findViewById(R.id.Category2);

		Relation.setBackgroundColor(Constant.CandidateColor);
		Example.setBackgroundColor(Constant.CandidateColor);
		Explain.setBackgroundColor(Constant.CandidateColor);
		Category.setBackgroundColor(Constant.CandidateColor);

		Relation.setTextColor(Constant.RelativeTextColor);
		Example.setTextColor(Constant.RelativeTextColor);
		Explain.setTextColor(Constant.RelativeTextColor);
		Category.setTextColor(Constant.RelativeTextColor);

		Relation.setOnClickListener(this);
		Example.setOnClickListener(this);
		Explain.setOnClickListener(this);
		Category.setOnClickListener(this);

		Relation2.setOnClickListener(this);
		Example2.setOnClickListener(this);
		Explain2.setOnClickListener(this);
		Category2.setOnClickListener(this);

		Relation2.setTextColor(Constant.RelativeTextColor);
		Example2.setTextColor(Constant.RelativeTextColor);
		Explain2.setTextColor(Constant.RelativeTextColor);
		Category2.setTextColor(Constant.RelativeTextColor);

		ReciteType.setOnClickListener(this);
		leftButton.setOnClickListener(this);

		data.InitialTextView(spelling, LinsenaUtil.GetTextSize(this) + 4,
				Color.BLACK, this);
		data.InitialTextView(LeftBrace, LinsenaUtil.GetTextSize(this) + 4,
				Color.BLACK, this);
		data.InitialTextView(RightBrace, LinsenaUtil.GetTextSize(this) + 4,
				Color.BLACK, this);
		data.InitialTextView(Symbol, LinsenaUtil.GetTextSize(this),
				Color.BLACK, this);
		data.InitialTextView(info, LinsenaUtil.GetTextSize(this),
				Color.BLACK, this);

		data.InitialTextView(spelling2, LinsenaUtil.GetTextSize(this) + 4,
				Color.BLACK, this);
		data.InitialTextView(Symbol2, LinsenaUtil.GetTextSize(this),
				Color.BLACK, this);
		data.InitialTextView(LeftBrace2, LinsenaUtil.GetTextSize(this) + 4,
				Color.BLACK, this);
		data.InitialTextView(RightBrace2, LinsenaUtil.GetTextSize(this) + 4,
				Color.BLACK, this);
		data.InitialTextView(info2, LinsenaUtil.GetTextSize(this),
				Color.BLACK, this);

		Typeface tf = Typeface
				.createFromAsset(getAssets(), "fonts/phonetic.ttf");
		Symbol.setTypeface(tf);
		Symbol2.setTypeface(tf);
		layout2 = (RelativeLayout) this.findViewById(R.id.All1);
		layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil
				.GetBackGroundImageIndex(this)]);
		Ability.setTextColor(LinsenaUtil.GetWhiteColor(this));

		View.OnTouchListener otl = data.GetOneListener(this);
		info.setOnTouchListener(otl);
		leftButton.setVisibility(View.GONE);
		// The error-report button shows only for these two user names.
		if (LinsenaUtil.getUserName().equals("8610000000001")||LinsenaUtil.getUserName().equals("8610000000002")) {
			leftButton.setVisibility(View.VISIBLE);
		}
		lvPerson = (ListView) this.findViewById(R.id.lvPerson);
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
		lvPerson.setDividerHeight(1);
		showNextWord();
	}

	/**
	 * Returns null when there is no array or when wordIndex is at or past its end, as after the
	 * last slot was removed. Every caller treats null as nothing left to recite.
	 */
	JSONObject getCurrentWord() {
		JSONObject theCurrentWord = null;
		if (theWords != null) {
			if (theWords.length() > wordIndex) {
				try {
					theCurrentWord = this.theWords.getJSONObject(wordIndex);
				} catch (Exception ee) {
				}
			}
		}
		return theCurrentWord;
	}

	/**
	 * Timers are removed so no cycle runs after the activity is gone, and the player is freed.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(shortRunnable);
		handler.removeCallbacks(longRunnable);
		mMediaPlayer.release();
		super.onDestroy();
	}

	/**
	 * Works out the score a word is reported with when it is retired. The result is never below 1
	 * unless an error ends the calculation early.
	 */
	int caculateAbility(JSONObject theWord) {
		int Ability = 1;
		try {
			JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
			int Speed = Math.max(jo.getInt("User_Speed"), 1);
			int FirstValue = jo.getInt("User_FirstValue");
			int SecondValue = jo.getInt("User_SecondValue");
			if (theWord != null) {
				Date date = new Date();
				// Current time in units of 10 seconds, compared with Recite_Time in the same
				// units. Since 360 units make one hour, day counts elapsed hours divided by Speed;
				// Speed is floored at 1 to avoid division by zero.
				Integer longTime = Math.round(date.getTime() / 10000);
				Integer timeInterval = longTime - theWord.getInt("Recite_Time");
				int day = Math.abs(timeInterval / (360 * Speed));

				// Round 0 adds FirstValue and round 1 adds SecondValue; later rounds keep 1. For
				// example, with Ability 15, 20 hours at Speed 1 and FirstValue 5 the result is
				// max(30-20+5, 5) = 15; after 40 hours it is max(-5, 5) = 5.
				if (theWord.getInt("Recite_Round") == 0)
					Ability = Math.max(theWord.getInt("Recite_Ability") * 2
							- day + FirstValue, FirstValue);
				if (theWord.getInt("Recite_Round") == 1)
					Ability = Math.max(theWord.getInt("Recite_Ability") * 2
							- day + SecondValue, SecondValue);
			}
			Ability = Math.max(Ability, 1);
		} catch (Exception ee) {
		}
		return Ability;
	}

	/**
	 * Picks the next word at random among the first slots, retrying until it finds one shown at
	 * least loopCount steps ago. It then stamps the word through showNewWord and draws it.
	 */
	void showNextWord() {
		try {
			if (theWords != null) {
				if (theWords.length() > 0) {
					int maxRound = theWords.length();
					int loopCount = Math.min(LimitAppearInterval,
							theWords.length());
					wordIndex = 0;

					boolean bFound = false;
					while (bFound == false) {
						// The draw is clamped to the last index. For example, with 10 words every
						// draw from 9 to 24 lands on slot 9.
						int iNext = (int) Math.round(Math.random()
								* LimitWordZoneCount);
						iNext = Math.min(iNext, maxRound - 1);
						JSONObject item = theWords.getJSONObject(iNext);
						// Example: loopCount 6, GIntervalIndex 40 and a stamp of 37 give a gap of
						// 3, so the word is rejected. A word never shown keeps stamp 0 and passes
						// once the counter is at least 24.
						if (Math.abs(GIntervalIndex
								- item.getInt("Recite_Random")) >= loopCount) {
							wordIndex = iNext;
							// A newly picked word always starts with its translation hidden.
							theWords.getJSONObject(wordIndex).put("Book_Index",
									0);
							bFound = true;
						}
					}
				}
			}
			// Runs even when nothing is left, so that the finished screen is drawn.
			showNewWord(true);
		} catch (Exception ee) {
		}
	}

	/**
	 * btnPress true stamps the word and advances the counter. onSwitch passes false, so revealing
	 * or hiding a word does not count as a new appearance.
	 */
	void showNewWord(boolean btnPress) {

		JSONObject theCurrentWord = this.getCurrentWord();
		if (theCurrentWord != null && btnPress) {
			try {
				theCurrentWord.put("Recite_Random", GIntervalIndex);
				GIntervalIndex++;
			} catch (Exception ee) {

			}
		}

		UpdateView();
	}

	/**
	 * Replaces theWords with a fetched batch. Stamps of words already held carry over by Word_ID,
	 * so a refill does not make recently shown words eligible again. A null or empty batch leaves
	 * theWords and GIntervalIndex untouched.
	 */
	private void InitialWords(JSONArray words) {
		if (words != null) {
			if (words.length() > 0) {
				for (int i = 0; i < words.length(); i++) {
					try {
						// Defaults for a word not held before: never shown, translation hidden.
						words.getJSONObject(i).put("Recite_Random", 0);
						words.getJSONObject(i).put("Book_Index", 0);

						// Linear search for the same Word_ID in the old array, so the stamp
						// survives the replacement.
						if (theWords != null) {
							if (theWords.length() > 0) {
								for (int k = 0; k < theWords.length(); k++) {
									if (words
											.getJSONObject(i)
											.getInt("Word_ID") == theWords
											.getJSONObject(k)
											.getInt("Word_ID")) {
										words.getJSONObject(i).put(
												"Recite_Random",
												theWords.getJSONObject(k)
														.getInt("Recite_Random"));
										break;
									}
								}
							}
						}

						// Raises the counter to the highest stamp carried over.
						if (words.getJSONObject(i).getInt("Recite_Random") > GIntervalIndex) {
							GIntervalIndex = words.getJSONObject(i).getInt(
									"Recite_Random");
						}

						// English words with a non-empty Word_AidRecite have it replaced by their
						// Word_Content.
						if(!words.getJSONObject(i).getString("Word_AidRecite").isEmpty())
						{
							if(words.getJSONObject(i).getInt("Word_Type")==WordTypeEnglishWord)
								words.getJSONObject(i).put("Word_AidRecite",words.getJSONObject(i).getString("Word_Content"));
						}
						// Type 4 words show their content as the title.
						if(words.getJSONObject(i).getInt("Word_Type")==Addition)
							words.getJSONObject(i).put("Word_Title",words.getJSONObject(i).getString("Word_Content"));
					} catch (Exception ee) {
					}
				}

				// The counter ends one above every carried stamp, so the next stamp is higher than
				// all of them.
				GIntervalIndex++;
				theWords = words;
			}
		}
	}

	/**
	 * Builds the main text: the content, then the example and its translation when Word_Example is
	 * not JSON null. A missing translation is skipped, and with no current word the text is empty.
	 */
	private String FetchContent() {
		String Content = "";
		JSONObject theCurrentWord = getCurrentWord();
		if (theCurrentWord != null) {
			try {
				Content = theCurrentWord.getString("Word_Content");
				if (!theCurrentWord.isNull("Word_Example")) {
					Content += "\n【例句】" + theCurrentWord.getString("Word_Example");
					try {
						Content += "\n" + theCurrentWord.getString("Word_Translate");
					} catch (Exception ee) {

					}
				}
			} catch (Exception ee) {
			}
		}
		return Content;
	}

	/**
	 * Content only, for the second text block.
	 */
	private String FetchContent2() {
		String Content = "";
		JSONObject theCurrentWord = getCurrentWord();
		try {
			if (theCurrentWord != null) {
				Content = theCurrentWord.getString("Word_Content");
			}
		} catch (Exception ee) {
		}
		return Content;
	}

	/**
	 * Plays the current word's sound when User_PronounceWord is 1. The lowercased title names the
	 * file. Type 1 uses an mp3 path; English words use a wav path under a folder named by the
	 * upper-cased first letter, e.g. title "Apple" gives folder "A" and file "apple.wav". An empty
	 * title plays nothing.
	 */
	private void RealSpeak() {
		try {
			JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
			if (jo.getInt("User_PronounceWord") == 1) {
				JSONObject theWord = getCurrentWord();
				if (theWord != null) {
					String theFileName = theWord.getString("Word_Title");
					String cFirst = "";
					if (!theFileName.isEmpty()) {
						theFileName = theFileName.toLowerCase();
						cFirst = theFileName.substring(0, 1);
						if(theWord.getInt("Word_Type")==1)
						 theFileName = LinsenaUtil.ReadIniString("GR2Media", "https://cdn.example/GR2/") + "Temp/Word/" +
						 theFileName+".mp3";
						if(theWord.getInt("Word_Type")==WordTypeEnglishWord)
							theFileName = LinsenaUtil.ReadIniString("GR2Media", "https://cdn.example/GR2/") + "English/Sound/"+cFirst.toUpperCase()+"/"+theFileName+".wav";
						// setDataSource needs the player in its idle state, and reset returns it
						// there after any earlier sound.
						mMediaPlayer.stop();
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(theFileName);
						// Preparation runs asynchronously; playback starts in the prepared
						// listener.
						mMediaPlayer.prepareAsync();
						mMediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mMediaPlayer.start(); // 播放音乐
									}
								});
					}
				}
			}
		} catch (Exception ee) {
		}
	}

	/**
	 * Retires the current word. It removes the word from theWords, reports it to Util and moves
	 * on. When the array has shrunk to PoolWordLevelCount or fewer and Over is false, the report
	 * is made at once with flag 1 and its result refills the array. Otherwise the report is posted
	 * 20 ms later with flag 0.
	 */
	void ReciteOneWord(final int BookID, final int WordID,
			final int WordAbility, final int WordCount,final int CategoryID) {
		if (theWords != null) {
			if (theWords.length() > wordIndex) {
				try {
					this.theWords = LinsenaUtil
							.removeFromJsonArray(theWords, wordIndex);
				} catch (Exception ee) {

				}

				// Retiring also advances the stamp counter, widening the gap for every remaining
				// word.
				GIntervalIndex++;
				if (!Over&&theWords.length()<=PoolWordLevelCount)
				{
					theNewWords = Util.GR2ReciteOneWord(theCategoryID, BookID, WordID, WordAbility,
							WordCount, 1,CategoryID);
					InitialWords(theNewWords);		
					if(theWords==null)
						Over=true;
					else if(theWords.length()<GGroupWordCount)
						Over=true;
				} else {
					Runnable AsyncUpdateKnowledgeRunnable = new Runnable() {
						@Override
						public void run() {
							Util.GR2ReciteOneWord(theCategoryID, BookID, WordID, WordAbility,
									WordCount, 0,CategoryID);
						}

					};
					handler.postDelayed(AsyncUpdateKnowledgeRunnable, 20);
				}
				
				// Dictation restarts its timers with the next word; other categories only draw it.
				if(theCategoryID==23)
					StartDictate();
				else showNextWord();
			}
		}
	}

	/**
	 * Retires the word with the score from caculateAbility and one more recital.
	 */
	void onRecite() {
		try {
			JSONObject theCurrentWord = this.getCurrentWord();
			if (theCurrentWord != null) {
				int BookID = theCurrentWord.getInt("Book_ID");
				int WordID = theCurrentWord.getInt("Word_ID");
				int WordCount = theCurrentWord.getInt("Recite_Count") + 1;
				int WordAbility = caculateAbility(theCurrentWord);
				int CategoryID=theCurrentWord.getInt("Category_ID");
				ReciteOneWord(BookID, WordID, WordAbility, WordCount,CategoryID);
			}
		} catch (Exception ee) {
		}
	}
	
	/**
	 * Retires the word with its stored ability plus User_Addition. nextone calls this in category
	 * 23.
	 */
	void onAddition() {
		try {
			JSONObject theCurrentWord = this.getCurrentWord();
			if (theCurrentWord != null) {
				JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
				int BookID = theCurrentWord.getInt("Book_ID");
				int WordID = theCurrentWord.getInt("Word_ID");
				int WordCount = theCurrentWord.getInt("Recite_Count") + 1;
				int WordAbility = theCurrentWord.getInt("Recite_Ability")+jo.getInt("User_Addition");
				int CategoryID=theCurrentWord.getInt("Category_ID");
				ReciteOneWord(BookID, WordID, WordAbility, WordCount,CategoryID);
			}
		} catch (Exception ee) {
		}
	}

	void SearchContent() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Recite.this);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("请输入查找内容：");
		View theView = LayoutInflater.from(this).inflate(R.layout.dialog, null);
		builder.setView(theView);
		final EditText txtFileName = (EditText) theView
				.findViewById(R.id.NewFilename);
		txtFileName.setHint("查找内容");
		txtFileName.setText("");

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String r = txtFileName.getText().toString().trim();
						if (!r.isEmpty()) {
							Intent intent = new Intent(Recite.this,
									SearchContent.class);
							intent.putExtra("SearchWord", r);
							Recite.this.startActivity(intent);
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}

	/**
	 * The request codes here are the ids given to data.AddMenu in this class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The parameter named data shadows the field, so the field is reached through this.
		if (requestCode == 19) {
			this.data
					.ExecuteActivityResult(requestCode, resultCode,
							this.data.GetWordName(), this);
		}

		if (requestCode == 207) {
			SearchContent();
		}
		
		// Reports the current word through Util.GR2ConfigUserInfo with field number 8 and its
		// Word_ID.
		if (requestCode == 213) {
			JSONObject theCurrentWord = getCurrentWord();
			if (theCurrentWord != null) {
				try {
					JSONObject jo = new JSONObject();
					jo.put("OperateType", conAppendError);
					jo.put("UserID", LinsenaUtil.getUserID());
					jo.put("FieldName", 8);
					jo.put("FieldValue", theCurrentWord.getInt("Word_ID"));
					Util.GR2ConfigUserInfo(jo);
				} catch (Exception ee) {
				}
			}
		}

		// Retires the word with its stored ability plus User_Addition.
		if (requestCode == 209) {
			try {
				JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
				JSONObject theCurrentWord = getCurrentWord();
				if (theCurrentWord != null) {
					int BookID = theCurrentWord.getInt("Book_ID");
					int WordID = theCurrentWord.getInt("Word_ID");
					int WordCount = theCurrentWord.getInt("Recite_Count") + 1;
					int WordAbility = theCurrentWord.getInt("Recite_Ability")
							+ jo.getInt("User_Addition");
					int CategoryID=theCurrentWord.getInt("Category_ID");
					ReciteOneWord(BookID, WordID, WordAbility, WordCount,CategoryID);
				}
			} catch (Exception ee) {
			}
		}

		// Writes the chosen sentence back as the word's example, both remotely and in the local
		// entry, then redraws the text. An iPosition of -1 skips this.
		if (requestCode == RelativeTypeChangeExample) {
				if (items != null&&iPosition<items.size()&&iPosition>=0) {
					try {
						JSONObject theCurrentWord = getCurrentWord();					
						if (theCurrentWord != null)
						{
							Util.GR2ChangeExample(theCurrentWord.getInt("Word_ID"),items.get(iPosition).getSentence(),items.get(iPosition).getTranslation());
							theCurrentWord.put("Word_Example", items.get(iPosition).getSentence().trim());
							theCurrentWord.put("Word_Translate", items.get(iPosition).getTranslation().trim());
							String Content=FetchContent();
							info.setText(Content);
						}
					} catch (Exception ee) {
					}
				}
			}

		// Like 209, but adds User_Addition2.
		if (requestCode == 210) {
			try {
				JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
				JSONObject theCurrentWord = getCurrentWord();
				if (theCurrentWord != null) {
					int BookID = theCurrentWord.getInt("Book_ID");
					int WordID = theCurrentWord.getInt("Word_ID");
					int WordCount = theCurrentWord.getInt("Recite_Count") + 1;
					int WordAbility = theCurrentWord.getInt("Recite_Ability")
							+ jo.getInt("User_Addition2");
					int CategoryID=theCurrentWord.getInt("Category_ID");
					ReciteOneWord(BookID, WordID, WordAbility, WordCount,CategoryID);
				}
			} catch (Exception ee) {
			}
		}

		
		// Timers are stopped before the settings screen opens; onStart restarts dictation when
		// this screen returns.
		if (requestCode == 211) {
			handler.removeCallbacks(shortRunnable);
			handler.removeCallbacks(longRunnable);
			Intent intent = new Intent();
			intent.setClass(this, ReciteSetting.class);
			startActivity(intent);
		}
		
		// Asks for confirmation, then deletes the current word. Only a WordTypeMyRecord entry is
		// removed and reported, with its Word_Explain as the name. showNextWord runs in either
		// case.
		if (requestCode == 212) {
			if (theWords != null) {
				if (theWords.length() > wordIndex) {
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.dialog_icon)
							.setTitle("提醒")
							.setMessage(
									"确定删除当前记录?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {
												JSONObject json = getCurrentWord();
												if(json.getInt("Word_Type")==WordTypeMyRecord)
												{
													int ID=json.getInt("Word_ID");
													String WordName=json.getString("Word_Explain");
													theWords=LinsenaUtil.removeFromJsonArray(theWords, wordIndex);
													Util.GR2DeleteRecord(ID,WordName);
												}												
												showNextWord();
											} catch (Exception ee) {
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).create().show();
				}
			}
		}
	}
	
	/**
	 * Saves a word's new round through Util. The handler runs it 10 ms later on the same thread,
	 * after the current click has been handled.
	 */
	void UpdateRound(final int CategoryID, final int BookID, final int WordID,
			final int WordRound) {
		Runnable AsyncUpdateKnowledgeRunnable = new Runnable() {
			@Override
			public void run() {
				Util.GR2UpdateRound(CategoryID, BookID, WordID, WordRound);
			}
		};
		handler.postDelayed(AsyncUpdateKnowledgeRunnable, 10);
	}

	/**
	 * Counts one more round for the current word, capped at 20. At conMaxReciteRound the word is
	 * retired; otherwise the round is saved and another word is picked. For example, a word at
	 * round 5 reaches 6 and is retired.
	 */
	void onNext() {
		try {
			JSONObject theCurrentWord = this.getCurrentWord();
			if (theCurrentWord != null) {
				theCurrentWord.put("Recite_Round", Math.min(20,
						theCurrentWord.getInt("Recite_Round") + 1));
				int BookID = theCurrentWord.getInt("Book_ID");
				int CategoryID=theCurrentWord.getInt("Category_ID");
				int WordID = theCurrentWord.getInt("Word_ID");
				int WordCount = theCurrentWord.getInt("Recite_Count") + 1;
				int WordAbility = caculateAbility(theCurrentWord);
				int WordRound = theCurrentWord.getInt("Recite_Round");
				if (theCurrentWord.getInt("Recite_Round") >= conMaxReciteRound) {
					ReciteOneWord(BookID, WordID, WordAbility, WordCount,CategoryID);
				} else {
					UpdateRound(CategoryID, BookID, WordID, WordRound);
					showNextWord();
				}
			} else
				showNextWord();
		} catch (Exception ee) {
		}
	}

	/**
	 * Toggles the current word between hidden (0) and revealed (1) and redraws it without
	 * stamping.
	 */
	void onSwitch() {
		try {
			JSONObject theCurrentWord = this.getCurrentWord();
			if (theCurrentWord.getInt("Book_Index") > 0) {
				theCurrentWord.put("Book_Index", 0);
			} else
				theCurrentWord.put("Book_Index", 1);
			showNewWord(false);
		} catch (Exception ee) {
		}
	}

	/**
	 * Toggles the example panel. Opening it fetches the word's example sentences and highlights
	 * its tab. The other panels below work the same way with their own lists.
	 */
	private void ShowExample() {
		if (RelativeType == RelativeTypeExample) {
			RelativeContent.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			RelativeType = RelativeTypeNone;
		} else {
			RelativeContent.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			lvPerson.setVisibility(View.VISIBLE);

			Explain2.setBackgroundColor(Constant.CandidateColor);
			Relation2.setBackgroundColor(Constant.CandidateColor);
			Example2.setBackgroundColor(Constant.SelectedColor);
			Category2.setBackgroundColor(Constant.CandidateColor);
			lvPerson.setVisibility(View.VISIBLE);
			RelativeType = RelativeTypeExample;
			JSONObject theCurrentWord = getCurrentWord();
			items = null;
			if (theCurrentWord != null) {
				try {
					items = Util.RetrieveWordExample(theCurrentWord
							.getInt("Word_ID"));
				} catch (Exception ee) {
				}
			}
			// Each sentence's show-translation flag starts from the user's translation-mode
			// setting.
			if (items != null && items.size() > 0) {
				adapter = new SentenceAdapter(this, R.layout.example_item,
						items);
				adapter.setSwitchShow(LinsenaUtil.IsShowTranslationMode(this));
				View.OnTouchListener otl = data.GetOneListener(this);
				for (int i = 0; i < items.size(); i++)
					items.get(i).setShowTrans(adapter.isSwitchShow());
				adapter.setForeColor(Color.BLACK);
				adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
				adapter.setOtl(otl);
				adapter.setFontSize(LinsenaUtil.GetTextSize(this));
				lvPerson.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick(AdapterView<?> a1,
							View v, int index, long arg3) {
						// Only the two listed user names get the change-example menu, and only while
						// the example panel is open, as the list keeps this listener on the other
						// panels. Otherwise iPosition stays -1, so request 12 does nothing. Returning
						// false lets the list handle the long click as well.
						iPosition=-1;
						if(RelativeType==RelativeTypeExample&&(LinsenaUtil.getUserName().equals("8610000000001")||LinsenaUtil.getUserName().equals("8610000000002")))
						{
							iPosition=index;
						    data.AddMenu(true, "更改例句", RelativeTypeChangeExample);
						    data.ShowPopupMenu(Recite.this, Explain2);							    
						}							
						return false;
					}
				});
				lvPerson.setAdapter(adapter);
			} else
				lvPerson.setAdapter(null);
		}
	}

	/**
	 * Toggles the explanation panel, filling the shared items list.
	 */
	private void ShowExplain() {
		if (RelativeType == RelativeTypeExplain) {
			RelativeContent.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			RelativeType = RelativeTypeNone;
		} else {
			RelativeContent.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			lvPerson.setVisibility(View.VISIBLE);

			RelativeType = RelativeTypeExplain;
			Example2.setBackgroundColor(Constant.CandidateColor);
			Relation2.setBackgroundColor(Constant.CandidateColor);
			Explain2.setBackgroundColor(Constant.SelectedColor);
			Category2.setBackgroundColor(Constant.CandidateColor);

			JSONObject theCurrentWord = getCurrentWord();
			items = null;
			if (theCurrentWord != null) {
				try {
					items = Util.RetrieveWordExplainEx(theCurrentWord
							.getInt("Word_ID"));
				} catch (Exception ee) {
				}
			}
			if (items != null && items.size() > 0) {
				adapter = new SentenceAdapter(this, R.layout.example_item,
						items);
				adapter.setSwitchShow(LinsenaUtil.IsShowTranslationMode(this));
				View.OnTouchListener otl = data.GetOneListener(this);
				for (int i = 0; i < items.size(); i++)
					items.get(i).setShowTrans(adapter.isSwitchShow());
				adapter.setForeColor(Color.BLACK);
				adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
				adapter.setOtl(otl);
				adapter.setFontSize(LinsenaUtil.GetTextSize(this));
				lvPerson.setAdapter(adapter);
			} else
				lvPerson.setAdapter(null);
		}
	}

	/**
	 * Toggles the relation panel, listing related words in the phonetic font.
	 */
	private void ShowRelation() {
		if (RelativeType == RelativeTypeRelation) {
			RelativeContent.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			RelativeType = RelativeTypeNone;
		} else {
			RelativeContent.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			lvPerson.setVisibility(View.VISIBLE);
			RelativeType = RelativeTypeRelation;

			Example2.setBackgroundColor(Constant.CandidateColor);
			Explain2.setBackgroundColor(Constant.CandidateColor);
			Relation2.setBackgroundColor(Constant.SelectedColor);
			Category2.setBackgroundColor(Constant.CandidateColor);

			JSONObject theCurrentWord = getCurrentWord();
			itemWords = null;
			if (theCurrentWord != null) {
				try {
					itemWords = Util.RetrieveWordRelation(theCurrentWord
							.getInt("Word_ID"));
				} catch (Exception ee) {
				}
			}
			if (itemWords != null && itemWords.size() > 0) {
				adapterWord = new WordArrayAdapter(this,
						R.layout.sentence_item, itemWords);
				data.GetOneListener(this);

				adapterWord.setForeColor(Color.BLACK);
				adapterWord.setBackColor(LinsenaUtil.GetWhiteColor(this));
				adapterWord.setFontSize(LinsenaUtil.GetTextSize(this));
				Typeface tf = Typeface.createFromAsset(getAssets(),
						"fonts/phonetic.ttf");
				adapterWord.setTf(tf);
				adapterWord.setTheAct(this);
				adapterWord.setData1(data);
				lvPerson.setAdapter(adapterWord);
			} else
				lvPerson.setAdapter(null);
		}
	}

	/**
	 * Toggles the category panel, listing words of the same category.
	 */
	private void ShowCategory() {
		if (RelativeType == RelativeTypeCategory) {
			RelativeContent.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			RelativeType = RelativeTypeNone;
		} else {
			RelativeContent.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			lvPerson.setVisibility(View.VISIBLE);

			RelativeType = RelativeTypeCategory;
			Example2.setBackgroundColor(Constant.CandidateColor);
			Explain2.setBackgroundColor(Constant.CandidateColor);
			Relation2.setBackgroundColor(Constant.CandidateColor);
			Category2.setBackgroundColor(Constant.SelectedColor);

			JSONObject theCurrentWord = getCurrentWord();
			itemWords = null;
			if (theCurrentWord != null) {
				try {
					itemWords = Util.RetrieveWordCategory(theCurrentWord
							.getInt("Word_ID"));
				} catch (Exception ee) {
				}
			}
			if (itemWords != null && itemWords.size() > 0) {
				adapterWord = new WordArrayAdapter(this,
						R.layout.sentence_item, itemWords);
				data.GetOneListener(this);
		
				adapterWord.setForeColor(Color.BLACK);
				adapterWord.setBackColor(LinsenaUtil.GetWhiteColor(this));
				adapterWord.setFontSize(LinsenaUtil.GetTextSize(this));
				Typeface tf = Typeface.createFromAsset(getAssets(),
						"fonts/phonetic.ttf");
				adapterWord.setTf(tf);
				adapterWord.setTheAct(this);
				adapterWord.setData1(data);
				lvPerson.setAdapter(adapterWord);
			} else
				lvPerson.setAdapter(null);
		}
	}

	@Override
	public void onClick(View v) {

		// Both tab rows open the same panels.
		if (v == Relation || v == Relation2)
			ShowRelation();
		else if (v == Example || v == Example2)
			ShowExample();
		else if (v == Explain || v == Explain2)
			ShowExplain();
		else if (v == Category || v == Category2)
			ShowCategory();

		if (v == switchtrans) {
			onSwitch();
		}
		// In category 23 this button applies the User_Addition score shown on its label, instead
		// of keeping the word.
		if (v == nextone) {
			if(theCategoryID==23)
				onAddition();
			else onNext();
		}

		// Tapping the word or its phonetic symbol plays the sound again.
		if (v == spelling || v == LinsenaSymbol || v == Symbol || v == LeftBrace
				|| v == RightBrace || v == spelling2
				|| v == LinsenaSymbol2 || v == Symbol2
				|| v == LeftBrace2 || v == RightBrace2) {
			RealSpeak();
		}

		if (v == knowthis) {
			onRecite();
		}

		if (v == leftButton) {
			data.AddMenu(true, "出错了", 213);
			data.ShowPopupMenu(this, v);
		}

		// Builds the popup menu; each item's id comes back as a request code in onActivityResult.
		if (v == ReciteType) {
			data.AddMenu(true, "字词查找", 207);
			JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
			JSONObject theCurrentWord = getCurrentWord();
			try {
				// The two score options appear only before the word has had its first round.
				if (theCurrentWord.getInt("Recite_Round") <= 0)
				{
					data.AddMenu(
							false,
							"设置分值为："
									+ theCurrentWord.getInt("Recite_Ability")
									+ " + " + jo.getInt("User_Addition"),
							209);

					data.AddMenu(
							false,
							"设置分值为："
									+ theCurrentWord.getInt("Recite_Ability")
									+ " + " + jo.getInt("User_Addition2"),
							210);
				}
				data.AddMenu(false, "参数设置", 211);
				if(theCurrentWord.getInt("Word_Type")==WordTypeMyRecord) //自己定义的类型，可以删除记录
				{
					data.AddMenu(false, "删除", 212);
				}
			} catch (Exception ee) {
			}
			data.ShowPopupMenu(this, v);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and still falls through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		switch (keyCode) {
		// Volume keys change the music stream that the player uses and consume the key press.
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads an image on a new thread with a 10 s connect timeout and passes it to handler as
	 * GET_DATA_SUCCESS.
	 */
	private void SetImage(final String path) {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					connection.setConnectTimeout(10 * 1000);
					// Only a 200 response is decoded. If the stream cannot be decoded,
					// decodeStream returns null and the picture is cleared.
					if (connection.getResponseCode() == 200) {
						InputStream is = connection.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						Message msg = Message.obtain();
						msg.obj = bitmap;
						msg.what = GET_DATA_SUCCESS;
						handler.sendMessage(msg);
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Redraws the screen from the current word: it resets the panels, the texts and the picture,
	 * then fills them according to Word_Type and whether Book_Index marks the word revealed.
	 */
	private void UpdateView() {
		RelativeContent.setVisibility(View.INVISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		WordRelative.setVisibility(View.GONE);
		RelativeType = RelativeTypeNone;

		LeftBrace.setText("");
		Symbol.setText("");
		RightBrace.setText("");

		LeftBrace2.setText("");
		Symbol2.setText("");
		RightBrace2.setText("");

		JSONObject theCurrentWord = this.getCurrentWord();
		spelling.setTextColor(Color.BLACK);
		spelling.setTextSize(LinsenaUtil.GetTextSize(this));
		spelling.setText("");
		spelling2.setTextColor(Color.BLACK);
		spelling2.setTextSize(LinsenaUtil.GetTextSize(this));
		spelling2.setText("");

		LinsenaSymbol.setVisibility(View.GONE);
		LinsenaSymbol2.setVisibility(View.GONE);
		spelling.setVisibility(View.VISIBLE);
		info.setVisibility(View.VISIBLE);
		spelling2.setVisibility(View.VISIBLE);
		info2.setVisibility(View.VISIBLE);
		picture.setVisibility(View.GONE);
		picture.setImageBitmap(null);
		// Cancels any pending reveal, so StartDictate must post its timers after this redraw.
		handler.removeCallbacks(shortRunnable);
		// Nothing left: shows the finished screen, hides the buttons and stops dictation.
		if (theCurrentWord == null) {
			info.setVisibility(View.GONE);
			spelling.setText("背记完成！");
			spelling.setTextColor(Color.RED);
			spelling.setTextSize(51);
			info.setText("");

			info2.setVisibility(View.GONE);
			spelling2.setText("背记完成！");
			spelling2.setTextColor(Color.RED);
			spelling2.setTextSize(51);
			info2.setText("");

			Ability.setText("");
			operateLayout.setVisibility(View.GONE);
			ReciteType.setVisibility(View.GONE);

			handler.removeCallbacks(longRunnable);
		} else {
			nextone.setVisibility(View.VISIBLE);
			spelling.setTextColor(Color.BLACK);
			LeftBrace.setTextColor(Color.BLACK);
			RightBrace.setTextColor(Color.BLACK);
			Symbol.setTextColor(Color.BLACK);

			spelling2.setTextColor(Color.BLACK);
			LeftBrace2.setTextColor(Color.BLACK);
			RightBrace2.setTextColor(Color.BLACK);
			Symbol2.setTextColor(Color.BLACK);
			try {
				// In category 23 the nextone label shows the score it will set, but only in round
				// 0; in later rounds the button is hidden.
				if(theCategoryID==23)
				{
					if(theCurrentWord.getInt("Recite_Round")==0)
					{
						JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
						nextone.setText("设为："+jo.getInt("User_Addition")+"+"+theCurrentWord.getInt("Recite_Ability"));
					}
					else nextone.setVisibility(View.GONE);
				}
				
				spelling.setText(theCurrentWord.getString("Word_Title"));
				spelling2.setText(theCurrentWord.getString("Word_Title"));
				// Prompt of stored ability, retiring score and count, e.g. "15—>15(3)".
				String sAbilityPrompt = theCurrentWord
						.getInt("Recite_Ability")
						+ "—>"
						+ caculateAbility(theCurrentWord)
						+ "("
						+ theCurrentWord.getInt("Recite_Count") + ")";
				Ability.setText(sAbilityPrompt);

				// Picture height is 37/48 of the screen height, e.g. 1920 px gives 1480 px.
				if(theCurrentWord.getInt("Word_Type")==WordTypeMyRecord){ //定义为图片
					spelling.setVisibility(View.GONE);
					info.setVisibility(View.GONE);
					picture.setVisibility(View.VISIBLE);
					DisplayMetrics dm1 = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm1);
					int screenHeight = dm1.heightPixels;
					ViewGroup.LayoutParams params1 = picture.getLayoutParams();
					params1.width = ViewGroup.LayoutParams.FILL_PARENT;
					params1.height = Math.round(screenHeight*37/48);
					picture.setLayoutParams(params1);			
					SetImage(LinsenaUtil.ReadIniString("GR2Media", "https://cdn.example/GR2/") + "User/"+theCurrentWord.getString("Word_UserID")+"/"+theCurrentWord
							.getString("Word_Explain"));
				}
				
				if(theCurrentWord.getInt("Word_Type")==5){
					info.setText(theCurrentWord.getString("Word_Content"));
				}
				
				if (theCurrentWord.getInt("Word_Type") == 4) {
					spelling.setTextColor(Color.BLUE);
					spelling.setTextSize(LinsenaUtil.GetTextSize(this)+2);
					info.setText(Html.fromHtml(theCurrentWord
							.getString("Word_Explain") + "\n\n"));
				}

				// English words speak when first shown hidden, and fill both text blocks.
				if (theCurrentWord.getInt("Word_Type") == WordTypeEnglishWord) {
					spelling.setTextSize(39);
					spelling2.setTextSize(39);
					if (theCurrentWord.getInt("Book_Index") == 0)
						RealSpeak();
					String Content = FetchContent();
					String Content2 = FetchContent2();
					info.setText(Content);
					info2.setText(Content2);
				}

				// Types 1 and 2 speak only once revealed.
				if (theCurrentWord.getInt("Word_Type") == 1||
						theCurrentWord.getInt("Word_Type") == 2) {
					spelling.setTextSize(60);
					if (theCurrentWord.getInt("Book_Index") > 0)
						RealSpeak();
					info.setText(Html.fromHtml(theCurrentWord
							.getString("Word_Explain") + "\n\n"));
				}

				bShowTrans = false;
				if (theCurrentWord.getInt("Book_Index") >= 1)
					bShowTrans = true;
				// 显隐切换
				if (bShowTrans) {
					if (theCurrentWord.getInt("Word_Type") == WordTypeEnglishWord) {
						if(theCategoryID!=23)
						     WordRelative.setVisibility(View.VISIBLE);
						picture.setVisibility(View.VISIBLE);
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int screenWidth = dm.widthPixels;
						ViewGroup.LayoutParams params = picture
								.getLayoutParams();
						params.width = ViewGroup.LayoutParams.FILL_PARENT;
						params.height = Math.round(screenWidth * 3 / 4);
						SetImage(LinsenaUtil.ReadIniString("GR2Media", "https://cdn.example/GR2/") + "English/Picture/"
								+ theCurrentWord.getString("Word_Title")
								+ ".jpg");
					}
					if (!theCurrentWord.isNull("Word_Symbol")) {
						LinsenaSymbol.setVisibility(View.VISIBLE);
						LeftBrace.setText("[");
						RightBrace.setText("]");
						String theSymbol = theCurrentWord
								.getString("Word_Symbol");
						Symbol.setText(theSymbol);

						LinsenaSymbol2.setVisibility(View.VISIBLE);
						LeftBrace2.setText("[");
						RightBrace2.setText("]");
						Symbol2.setText(theSymbol);
					} 
					
					info.setTextColor(Color.BLACK);
					info2.setTextColor(Color.BLACK);
				} else {
					scrollView.smoothScrollTo(0, 0);
					info.setTextColor(BackGroundColor);
					if (theCategoryID==23)
					{
						spelling.setText("");
					}
				}		
			} catch (Exception ee) {

			}
		}
	}
	
	/**
	 * Clears both timers, draws a new word, and then posts the reveal and step timers. The draw
	 * comes first because UpdateView cancels a pending reveal.
	 */
	void StartDictate()
	{
		handler.removeCallbacks(shortRunnable);
		handler.removeCallbacks(longRunnable);
		JSONObject jo = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
		showNextWord();
		try {
			int DelayTime = jo.getInt("User_DelayTime");
			handler.postDelayed(shortRunnable, DelayTime);
			int ReciteTime = jo.getInt("User_DelayTime")
					+ jo.getInt("User_ReciteTime");
			handler.postDelayed(longRunnable, ReciteTime);
		} catch (Exception ee) {
		}
	}

	/**
	 * The dictation timers wait while the screen is away; onStart starts them again.
	 */
	@Override
	protected void onStop() {
		handler.removeCallbacks(shortRunnable);
		handler.removeCallbacks(longRunnable);
		super.onStop();
	}

	/**
	 * Also runs when the screen comes back, e.g. from the settings screen, whose launch stopped
	 * the timers. Dictation then resumes with the new timings.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(theCategoryID==23)
			StartDictate();
		else UpdateView();
	}
}
