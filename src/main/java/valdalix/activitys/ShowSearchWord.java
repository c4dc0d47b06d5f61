/*
 * Looks up one word in the dictionary opened from MainDoor.DICT_PATH, starting from the text saved
 * under SearchWordContent, and shows its spelling, phonetic symbol and an explanation built by
 * FetchContent. TheWord holds the current result and is shared by every action; null means nothing
 * was found, and the menu and pronunciation steps then skip while the display shows a not-found
 * message. The query button repeats the lookup on the trimmed edit text, and tapping the spelling,
 * symbol or braces streams a pronunciation. The option button opens a StoreFile popup whose
 * choices return through onActivityResult as 21 (add to the user's word book on the server) or 9
 * (open WordRelative).
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

public class ShowSearchWord extends Activity implements View.OnClickListener {
	private TextView  spelling, info, Symbol, LeftBrace, RightBrace, btnQuery;
	private StoreFile data, readingData;
	private FullWord TheWord = null;
	private int ForeTextColor;
	private LinearLayout layout ;
	private RelativeLayout layout2;
	private ImageButton btnOption ;
	private String SearchWord = "";
	private EditText searchWordName;
	public static final String SOUND_FILE_NAME = "linsena.wav";
	public static final String TEMP_FILE_NAME = "linsena.zip";
	private MediaPlayer mMediaPlayer;
	/**
	 * Menu.FIRST is 1, so conAppendBook is 8; it is sent as the OperateType when adding a word to
	 * the book.
	 */
	public static final int Addition = Menu.FIRST + 3;
	public static final int conAppendBook = Menu.FIRST + 7;
	public final String SOUND_PATH = "Mp3";
	protected void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showsearchword);

		SearchWord =LinsenaUtil.ReadIniString(this,"SearchWordContent","");

		// The first lookup runs before the views exist; its result is drawn by UpdateView after
		// initWidgets.
		data = new StoreFile(MainDoor.DICT_PATH,false);
		TheWord = data.RetrieveOneExplantion(SearchWord);
		// Right Color
		ForeTextColor = Color.BLACK;
		// RealSpeak reuses this one player for every pronunciation; onDestroy releases it.
		mMediaPlayer = new MediaPlayer();
		// initWidgets must run before the edit text is filled, since it assigns searchWordName.
		initWidgets();
		searchWordName.setText(SearchWord);
		// 使用这个方式后，光标会自动放在最后
		Editable editable = searchWordName.getText();
		Selection.setSelection(editable, editable.length());

		UpdateView();
		// Closes the soft keyboard for the edit text's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchWordName.getWindowToken(), 0);
	}
	private void initWidgets() {
		layout = (LinearLayout) findViewById(R.id.ReciteWord);
		layout.setOnClickListener(this);
		info = (TextView) findViewById(R.id.info);
		info.setOnClickListener(this);
		spelling = (TextView) findViewById(R.id.SearchWordspelling);
		LeftBrace = (TextView) findViewById(R.id.SearchWordLeftBrace);
		RightBrace = (TextView) findViewById(R.id.SearchWordRightBrace);
		Symbol = (TextView) findViewById(R.id.SearchWordWordSymbol);
		searchWordName = (EditText) findViewById(R.id.rf_web_query_content);
		// Returns false so the edit text still handles the touch itself after being made
		// focusable.
		searchWordName.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {
				searchWordName.setFocusable(true);
				searchWordName.setFocusableInTouchMode(true);
				return false;
			}
		});
		btnOption = (ImageButton) findViewById(R.id.right_btn);
		btnOption.setOnClickListener(this);

		spelling.setOnClickListener(this);
		LeftBrace.setOnClickListener(this);
		RightBrace.setOnClickListener(this);
		Symbol.setOnClickListener(this);
		// The phonetic symbol uses a font loaded from the app's assets.
		Typeface face=Typeface.createFromAsset(getAssets(), "fonts/phonetic.ttf");
		Symbol.setTypeface(face);

		info.setTextColor(ForeTextColor);
		spelling.setTextColor(ForeTextColor);
		LeftBrace.setTextColor(ForeTextColor);
		RightBrace.setTextColor(ForeTextColor);

		info.setTextSize(LinsenaUtil.GetTextSize(this));
		// Spelling and braces are 4 larger than the base size, so a base of 18 gives 22.
		spelling.setTextSize(LinsenaUtil.GetTextSize(this) + 4);
		LeftBrace.setTextSize(LinsenaUtil.GetTextSize(this) + 4);
		RightBrace.setTextSize(LinsenaUtil.GetTextSize(this) + 4);
		Symbol.setTextSize(LinsenaUtil.GetTextSize(this) );

		layout2 = (RelativeLayout) findViewById(R.id.All1);
		layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);

		btnQuery = (TextView)findViewById(R.id.rf_web_query);
		btnQuery.setOnClickListener(this);

		btnQuery.setTextColor(Color.BLACK);
		searchWordName.setTextColor(Color.BLACK);

		// Touches on the explanation are handled by a listener that StoreFile supplies.
		View.OnTouchListener onTouchListener = data.GetOneListener(this);
		info.setOnTouchListener(onTouchListener);
	}
	public void onClick(View view) {

		// The checks are separate ifs rather than else-ifs; each view matches at most one of them.
		if(view ==  btnQuery) {
			SearchWord = searchWordName.getText().toString().trim();
			// Blank input is ignored, keeping the previous word and display.
			if(!SearchWord.isEmpty()){
				TheWord = data.RetrieveOneExplantion(SearchWord);
				UpdateView();
			}
		}
		if(view ==  btnOption && TheWord != null) {
			// The codes 21 and 9 are the request codes onActivityResult dispatches on.
			data.AddMenu(true,"添加单词到笔记本中",21);
			data.AddMenu(false,"显示单词的相关信息",9);
			data.ShowPopupMenu(ShowSearchWord.this,view);
		}
		if(view == spelling || view == Symbol || view == LeftBrace ||
				view == RightBrace) {
			if(TheWord != null)
				RealSpeak(TheWord.getWordName());
		}
	}
	private void RealSpeak(String WordName) {
		try {
			JSONObject jsonObject = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
			int User_PronounceWord = 0;
			User_PronounceWord = jsonObject.getInt("User_PronounceWord");
			// Pronunciation only plays when the user setting User_PronounceWord is 1; a missing
			// key throws and the exception is swallowed below, so nothing plays.
			if (User_PronounceWord == 1) {
				if(!WordName.isEmpty()) {
					String mSendAddress = LinsenaUtil.ReadIniString("GR2Media", "https://sound-store.example/GR2/") + "English/Sound/";
					String LowerWord = WordName.toLowerCase();
					String WordInitial = LowerWord.substring(0,1).toUpperCase();//取得首字母，并大写
					// The path puts the lowercase word under a folder named by its uppercased
					// initial; for example, "Apple" gives English/Sound/A/apple.wav after the
					// configured base.
					mSendAddress = mSendAddress + WordInitial +"/"+ LowerWord + ".wav";
					// stop and reset return the player to the idle state, which setDataSource
					// requires even while a previous word is still playing.
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(mSendAddress);
					// Preparation runs in the background, and the listener starts playback once
					// the stream is ready.
					mMediaPlayer.prepareAsync();
					mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer arg0) {
							mMediaPlayer.start();
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}
	void AppendWordToReadingWordDB () {
		if (TheWord != null) {
			try {
				JSONObject oneMessage = new JSONObject();
				// The server request names the operation, the user, field 0 and the word's ID.
				oneMessage.put("OperateType",conAppendBook);
				oneMessage.put("UserID",LinsenaUtil.getUserID());
				oneMessage.put("FieldName",0);
				oneMessage.put("FieldValue",TheWord.getWordID());
				Util.GR2ConfigUserInfo(oneMessage);
			}catch (Exception e) {
			}
			// The toast is shown after the try block, whether or not the send threw.
			LinsenaUtil.DisplayToastShort(ShowSearchWord.this,TheWord.getWordName()+"已经加入词库!");

		}
	}
	void ShowAllExample() {
		if(TheWord != null){

			Intent intent = new Intent(ShowSearchWord.this,WordRelative.class);

			// WordRelative receives the translation, name, symbol and ID as intent extras.
			intent.putExtra("WordTrans",TheWord.getWordTrans());
			intent.putExtra("WordName",TheWord.getWordName());
			intent.putExtra("WordSymbol",TheWord.getWordSymbol());
			intent.putExtra("WordID",TheWord.getWordID());
			startActivity(intent);

		}
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode, Intent data) {
		// Each code is tested separately; 9 and 21 come from the option popup.
		if (requestCode == 9) {
			ShowAllExample();
		}
		if (requestCode == 21) {
			AppendWordToReadingWordDB();
		}

		if (requestCode == 19) {
			// The parameter named data shadows the StoreFile field, hence this.data; code 19 is
			// handed back to StoreFile with the word name it holds.
			this.data.ExecuteActivityResult(requestCode, resultCode,
					this.data.GetWordName(),this);
		}
	}

	private String FetchContent() {
		String LineString = "";
		// A null word yields an empty string.
		if (TheWord != null) {
			LineString = TheWord.getWordTrans();

			// Each optional section is appended on its own line with a bracketed heading only when
			// it is non-null and non-empty; for example, translation "n. apple" with aids "ap"
			// gives "n. apple\n【助记】ap\n".
			if (TheWord.getAids() != null && TheWord.getAids().length() > 0) {

				LineString = LineString + "\n【助记】" + TheWord.getAids();
			}
			if (TheWord.getExplain() != null && TheWord.getExplain().length() > 0) {
				LineString = LineString + "\n【英释】" + TheWord.getExplain();
			}
			if (TheWord.getSentence() != null && TheWord.getSentence().length() > 0) {
				// The example sentence is added only if its translation is also non-null; both are
				// trimmed.
				if (TheWord.getTranslation() != null) {
					LineString = LineString + "\n【例句】"
							+ TheWord.getSentence().trim() + "\n"
							+ TheWord.getTranslation().trim();
				}

			}
			if (TheWord.getSynonymy() != null && TheWord.getSynonymy().length() > 0) {
				LineString = LineString + "\n【近义】" + TheWord.getSynonymy();
			}
			if (TheWord.getAntonym() != null && TheWord.getAntonym().length() > 0) {
				LineString = LineString + "\n【反义】" + TheWord.getAntonym();
			}
			if (TheWord.getAnalopy() != null && TheWord.getAnalopy().length() > 0) {
				// Analogy and GRE antonym text start on the line below their heading.
				LineString = LineString + "\n【类比】" + '\n' + TheWord.getAnalopy();
			}
			if (TheWord.getGREAntonym() != null && TheWord.getGREAntonym().length() > 0) {
				LineString = LineString + "\n【GRE反义】" + '\n' + TheWord.getGREAntonym();
			}


			LineString = LineString + "\n";
		}
		return LineString;
	}

	private void UpdateView() {
		// A failed lookup shows the not-found message in the spelling view and clears the other
		// fields.
		if(TheWord == null ){
			spelling.setText("抱歉，没查到！");
			spelling.setTextColor(ForeTextColor);
			LeftBrace.setText("");
			Symbol.setText("");
			RightBrace.setText("");
			info.setText("");

		}
		else {
			LeftBrace.setText("[");
			RightBrace.setText("]");
			spelling.setText(TheWord.getWordName());
			spelling.setTextColor(ForeTextColor);
			LeftBrace.setTextColor(ForeTextColor);
			RightBrace.setTextColor(ForeTextColor);
			Symbol.setTextColor(ForeTextColor);
			Symbol.setText(TheWord.getWordSymbol());

			String LineString = FetchContent();
			info.setText(LineString);
			info.setTextColor(ForeTextColor);

		}
	}

	protected void onResume() {
		// Runs after onCreate as well, so the first screen is drawn twice; FecthWordOtherInfo is
		// called even when TheWord is null.
		data.FecthWordOtherInfo(TheWord);
		UpdateView();
		super.onResume();
	}

	protected void onDestroy() {
		// Frees the player created in onCreate.
		mMediaPlayer.release();
		super.onDestroy();
	}

}
