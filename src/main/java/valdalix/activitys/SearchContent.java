/*
 * Runs a word search and lists the results: the term comes from the launching intent's
 * "SearchWord" extra or from the edit box, is sent as a JSON request through
 * Util.GR2SearchContent, and each returned JSON object is shown as a row through a
 * SearchArrayAdapte. The results live in the items list, which SearchContent(String) clears and
 * refills and ShowWords wraps in a new adapter. Tapping a row flips that object's "Word_ErrorFlag"
 * and rebuilds the adapter. Before an adapter is replaced, and when the activity is destroyed, the
 * old adapter's release is called.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchContent extends Activity implements View.OnClickListener {
	private TextView btnQuery;
	private ImageButton btnOption;
	private EditText searchWordName;
	public static final String TEMP_FILE_NAME = "linsena.zip";
	public static final String SOUND_FILE_NAME = "linsena.wav";
	public final String SOUND_PATH = "Mp3";
	public static final int Addition = 4;
	public static final int conQueryWords = 7;
	private StoreFile readingData;// 解析数据

	private FullWord TheWord = null;
	private String SearchWord = "";
	private JSONArray theNewWords;
	private LinearLayout layout;
	private RelativeLayout layout2;

	private TextView spelling, info, LeftBrace,RightBrace,Symbol;

	private int ForeTextColor;
	ListView lvPerson;
	private List<JSONObject> items = new ArrayList<JSONObject>();
	private StoreFile data1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.searchcontent);
		Intent intent = this.getIntent();
		Bundle bd = intent.getExtras();
		// The launcher must supply a "SearchWord" extra. If it is an empty string, no query runs
		// and the list stays empty until the query button is used.
		SearchWord = bd.getString("SearchWord");
		// This store is handed to every adapter and is also used in onActivityResult for request
		// 19.
		data1 = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");

		// Must run before the first search, because ShowWords needs lvPerson to be bound.
		initWidgets();
		searchWordName.setText(SearchWord);
		if (!SearchWord.isEmpty()) {
			SearchContent(SearchWord);
			ShowWords();
		}

	}

	private void initWidgets() {

		searchWordName = (EditText) findViewById(R.id.rf_web_query_content); // 编辑框
		layout2 = (RelativeLayout) findViewById(R.id.All1);
		// 设置背景
		layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil
				.GetBackGroundImageIndex(this)]);
		// 查询按钮
		btnQuery = (TextView) findViewById(R.id.rf_web_query);

		btnQuery.setOnClickListener(this);
		btnQuery.setTextColor(Color.BLACK);
		searchWordName.setTextColor(Color.BLACK);
		lvPerson = (ListView) findViewById(R.id.lvPerson);
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil
				.GetDividerColor(this)));
		lvPerson.setDividerHeight(1);
		lvPerson.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil
				.GetBackGroundImageIndex(SearchContent.this)]);
		lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				// The position indexes items directly, which holds because every adapter is built
				// on this same list.
				JSONObject jo = items.get(position);

				try {

					// Any value other than 0 becomes 0, so 2 turns into 0 and 0 turns into 1. A
					// missing key throws, and the empty catch turns the tap into a no-op.
					if (jo.getInt("Word_ErrorFlag") == 0) {
						jo.put("Word_ErrorFlag", 1);
					} else {
						jo.put("Word_ErrorFlag", 0);
					}
					// Builds a new adapter so the row redraws with the new flag; the old adapter
					// is released inside ShowWords.
					ShowWords();
				} catch (Exception ex) {

				}

			}
		});
	}

	/**
	 * Sends the search request with operate type 7 (conQueryWords), a fixed user id, the term as
	 * FieldName and 0 as FieldValue.
	 */
	private void SearchContent(String SearchWord) {
		try {

			// Clearing first means a null response or an exception leaves an empty list, not the
			// previous results.
			items.clear();
			JSONObject jo = new JSONObject();
			jo.put("OperateType", conQueryWords);
			jo.put("UserID", 999092);
			jo.put("FieldName", SearchWord);
			jo.put("FieldValue", 0);

			theNewWords = Util.GR2SearchContent(jo);
			if (theNewWords != null) {

				// If an element fails to parse, the loop stops and the rows added before it stay
				// in items.
				for (int i = 0; i < theNewWords.length(); i++) {
					JSONObject word = theNewWords.getJSONObject(i);
					items.add(word);
				}
			}

		} catch (Exception ex) {

		}

	}

	/**
	 * Each call builds a fresh adapter over items with black text, the configured background
	 * colour and text size, and the phonetic font from assets.
	 */
	private void ShowWords() {
		SearchArrayAdapte adapter = new SearchArrayAdapte(SearchContent.this,
				R.layout.sentence_item, items);
		// 设置内容的字体颜色
		adapter.setForeColor(Color.BLACK);
		// 设置背景色
		adapter.setBackColor(LinsenaUtil.GetWhiteColor(SearchContent.this));
		// 设置字体大小
		adapter.setFontSize(LinsenaUtil.GetTextSize(SearchContent.this));
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/phonetic.ttf");
		adapter.setTf(tf);
		adapter.setTheAct(this);
		adapter.setData1(this.data1);

		// The adapter replaced here frees its player.
		if (lvPerson.getAdapter() != null)
			((SearchArrayAdapte) lvPerson.getAdapter()).release();
		lvPerson.setAdapter(adapter);
	}

	/**
	 * Only the query button is handled; trimmed empty text leaves the current list unchanged.
	 */
	public void onClick(View v) {

		if (v == btnQuery) {
			SearchWord = searchWordName.getText().toString().trim();
			if (SearchWord.isEmpty() == false) {
				SearchContent(SearchWord);
				ShowWords();
			}

		}

	}

	/**
	 * Opens WordExample for TheWord with its name, its id and an empty "BookTrans". Does nothing
	 * while TheWord is null.
	 */
	void ShowAllExample() {
		if (TheWord != null) {

			Intent intent = new Intent(SearchContent.this, WordExample.class);

			intent.putExtra("BookTrans", "");// 词典注释

			intent.putExtra("WordName", TheWord.getWordName());
			intent.putExtra("WordID", TheWord.getWordID());

			startActivity(intent);

		}

	}

	/**
	 * Request code 9 reopens the example screen. Request code 19 hands the result to data1
	 * together with data1's current word name. Any other code is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 9) {

			ShowAllExample();
		}

		if (requestCode == 19) {

			data1.ExecuteActivityResult(requestCode, resultCode,
					data1.GetWordName(), this);

		}

	}

	/**
	 * Builds the detail text. The dictionary section always comes first, and each later section is
	 * added only when its field is non-null and non-empty. The result ends with a newline. For
	 * example, trans "x" and aids "y" with nothing else give "【字典】x\n【助记】y\n". Returns "" when
	 * TheWord is null.
	 */
	private String FetchContent() {
		String sText = "";
		if (TheWord != null) {
			sText = "【字典】" + TheWord.getWordTrans();

			// 助记
			if (TheWord.getAids() != null && TheWord.getAids().length() > 0)
				sText = sText + "\n【助记】" + TheWord.getAids();

			// Explain
			if (TheWord.getExplain() != null
					&& TheWord.getExplain().length() > 0)
				sText = sText + "\n【英释】" + TheWord.getExplain();
			// 例句/例句翻译
			if (TheWord.getSentence() != null
					&& TheWord.getSentence().length() > 0) {

				// The example sentence is added only together with a non-null translation, and
				// both are trimmed.
				if (TheWord.getTranslation() != null) {
					sText = sText + "\n【例句】" + TheWord.getSentence().trim();
					sText = sText + "\n" + TheWord.getTranslation().trim();
				}
			}
			// 近义
			if (TheWord.getSynonymy() != null
					&& TheWord.getSynonymy().length() > 0) {

				sText = sText + "\n【近义】" + TheWord.getSynonymy();

			}
			// 反义
			if (TheWord.getAntonym() != null
					&& TheWord.getAntonym().length() > 0) {

				sText = sText + "\n【反义】" + TheWord.getAntonym();

			}

			// 类比
			if (TheWord.getAnalopy() != null
					&& TheWord.getAnalopy().length() > 0) {

				// Unlike the sections above, the analogy and GRE sections put their content on a
				// new line after the label.
				sText = sText + "\n【类比】\n" + TheWord.getAnalopy();

			}

			// GRE反义
			if (TheWord.getGREAntonym() != null
					&& TheWord.getGREAntonym().length() > 0) {

				sText = sText + "\n【GRE反义】\n" + TheWord.getGREAntonym();

			}

			sText = sText + "\n";

		}

		return sText;
	}

	/**
	 * With no word, shows the not-found message in spelling and blanks the bracket, symbol and
	 * info views. Otherwise it wraps the phonetic symbol in brackets and fills info from
	 * FetchContent, all in ForeTextColor.
	 */
	private void UpdateView() {

		if (TheWord == null) {

			spelling.setText("抱歉，没查到！");
			spelling.setTextColor(ForeTextColor);
			LeftBrace.setText("");
			Symbol.setText("");
			RightBrace.setText("");
			info.setText("");
		} else {
			LeftBrace.setText("[");
			RightBrace.setText("]");
			spelling.setText(TheWord.getWordName());
			spelling.setTextColor(ForeTextColor);
			LeftBrace.setTextColor(ForeTextColor);
			RightBrace.setTextColor(ForeTextColor);
			Symbol.setTextColor(ForeTextColor);
			Symbol.setText(TheWord.getWordSymbol());
			String sText = FetchContent();
			info.setText(sText);
			info.setTextColor(ForeTextColor);
		}

	}

	protected void onResume() {
		super.onResume();

	}

	/**
	 * Releases the current adapter before the activity goes away, the same way ShowWords does when
	 * it swaps adapters.
	 */
	protected void onDestroy() {
		if (lvPerson.getAdapter() != null)
			((SearchArrayAdapte) lvPerson.getAdapter()).release();
		super.onDestroy();

	}

}
