/*
 * Pops up a word's dictionary entry near a vertical position given in the "TopValue" extra. The
 * entry is looked up in the StoreFile at MainDoor.DICT_PATH, and the first match's name, phonetic
 * symbol and translation are shown. Buttons add the word to the user's book through
 * Util.GR2ConfigUserInfo (operate type 8), play a remote .wav pronunciation, or close with result
 * 19. Any touch the child views do not consume closes the popup with RESULT_OK. The add and
 * pronounce actions need at least one entry in list; the query button does not.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import valdalix.database.StoreFile;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

/**
 * 单词释义弹出界面：显示释义，可发音并加入生词本
 */
public class SearchWord extends Activity implements View.OnClickListener {
	public static final int conAppendBook = 8;
	ArrayList<FullWord> list = null;
	private String wordName;
	private int TopValue = 0;
	private Button btnAddNotes;

	private StoreFile readingData;// 解析数据
	private MediaPlayer mMediaPlayer;
	private TextView tvWordName, tvExplanation, LeftBrace, Symbol, RightBrace;
	private Button btnQuery;
	private ImageView Pronounce;
	private StoreFile data;

	private RelativeLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchword);

		// 词典不存在时不初始化控件
		File file = new File(MainDoor.DICT_PATH);
		// Without the dictionary file, no widget is bound and no lookup is made.
		if (file.exists() == false) {
			return;
		}

		Intent intent = this.getIntent();
		Bundle bd = intent.getExtras();
		wordName = bd.getString("WordName");
		// Bundle.getInt gives 0 when the extra is absent, which puts the popup near the top.
		TopValue = bd.getInt("TopValue");

		tvWordName = (TextView) findViewById(R.id.rf_web_query_title);
		tvExplanation = (TextView) findViewById(R.id.rf_web_query_content);
		btnQuery = (Button) findViewById(R.id.rf_web_query);
		btnAddNotes = (Button) findViewById(R.id.rf_web_query_addnotes);
		Pronounce = (ImageView) findViewById(R.id.Pronounce);
		layout = (RelativeLayout) findViewById(R.id.rf_web_query_rl2);
		LeftBrace = (TextView) findViewById(R.id.LeftBrace);
		RightBrace = (TextView) findViewById(R.id.RightBrace);
		Symbol = (TextView) findViewById(R.id.WordSymbol);
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/phonetic.ttf");
		Symbol.setTypeface(tf);

		btnQuery = (Button) findViewById(R.id.rf_web_query);

		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;

		Log.i("Soudn", String.valueOf(TopValue));
		Log.i("Soudn", String.valueOf(screenHeight));
		Log.i("Soudn", String.valueOf(layout.getHeight()));
		Log.i("Soudn", String.valueOf(params.height));
		// 这部分需要根据屏幕手动调整
		if (TopValue >= screenHeight * 3 / 5) {
			params.topMargin = TopValue - 180;
			params.topMargin = Math.max(params.topMargin, 0);
		} else {
			params.topMargin = TopValue + 6;
		}
		layout.setLayoutParams(params);

		btnAddNotes.setOnClickListener(this);
		btnQuery.setOnClickListener(this);
		Pronounce.setOnClickListener(this);
		data = new StoreFile(MainDoor.DICT_PATH, false);

		// Only the first entry of this list is ever shown or acted on.
		list = data.RetrieveExplantion(wordName);

		tvWordName.setText(wordName);
		tvExplanation.setText("");
		LeftBrace.setText("");
		Symbol.setText("");
		RightBrace.setText("");

		if (list.size() > 0) {
			tvWordName.setText(list.get(0).getWordName());
			// The brackets appear only when there is a phonetic symbol, so an entry without one
			// shows the bare word.
			if (!list.get(0).getWordSymbol().isEmpty()) {
				LeftBrace.setText("[");
				Symbol.setText(list.get(0).getWordSymbol());
				RightBrace.setText("]");
			}
			tvExplanation.setText(list.get(0).getWordTrans());
		}

	}

	/**
	 * Any touch that reaches the activity closes it with RESULT_OK.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		setResult(RESULT_OK, new Intent());
		finish();
		return true;
	}

	public void onClick(View v) {

		// With no lookup results, adding and pronouncing are ignored, but the query button below
		// still closes the popup.
		if (list.size() > 0) {
			if (v == btnAddNotes) {
				try {
					JSONObject obj = new JSONObject();
					// The word is identified by its id in FieldValue, and FieldName is 0.
					obj.put("OperateType", conAppendBook);
					obj.put("UserID", LinsenaUtil.getUserID());
					obj.put("FieldName", 0);
					obj.put("FieldValue", list.get(0).getWordID());
					Util.GR2ConfigUserInfo(obj);
				} catch (Exception ex) {

				}
				// The success toast is shown even when building or sending the request threw,
				// since the catch above is empty.
				LinsenaUtil.DisplayToastShort("添加  " + list.get(0).getWordName()
						+ "  成功！");

			}

			if (v == Pronounce) {
				// A new MediaPlayer is created on every tap, and the previous one is freed.
				if (mMediaPlayer != null)
					mMediaPlayer.release();
				mMediaPlayer = new MediaPlayer();
				try {
					String SearchWord = list.get(0).getWordName();

					if (SearchWord.isEmpty() == false) {
						// The sound path takes the lowercased word under a folder named after its
						// upper-cased first letter. For example, "Apple" becomes
						// <base>English/Sound/A/apple.wav, where the base comes from the ini key
						// "GR2Media" or the built-in default.
						String sMp3Name = SearchWord.toLowerCase();

						String szFilesMp3 = LinsenaUtil.ReadIniString("GR2Media", "https://media.example/GR2/") + "English/Sound/"
								+ sMp3Name.substring(0, 1).toUpperCase() + "/"
								+ sMp3Name + ".wav";

						mMediaPlayer.stop();
						mMediaPlayer.reset();
						mMediaPlayer.setDataSource(szFilesMp3);// 设置播放源
						// Preparation runs in the background, and the prepared listener starts
						// playback once the stream is ready.
						mMediaPlayer.prepareAsync();

						mMediaPlayer
								.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									public void onPrepared(MediaPlayer mp) {
										mMediaPlayer.start();// 开始播放
									}
								});

					}
				} catch (Exception ex) {

				}

			}

		}

		if (v == btnQuery) {
			// Result code 19 tells the caller that the user asked for a full query.
			setResult(19, new Intent());
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		super.onDestroy();
	}

}
