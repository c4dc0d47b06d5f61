/*
 * Shows one word, whose name, phonetic symbol and translation arrive as intent extras, with four
 * switchable tabs: related words, example sentences, a free-text explanation and category words.
 * Each tab TextView calls a Show method. That method marks its tab selected, swaps between the
 * ListView and the explanation scroll area, fetches its data from Util on first view, caches it in
 * a field and binds an adapter. The three bottom buttons close the screen with result codes 100,
 * 200 or 0. Each passes ReturnIntent, which gets extras only after an example change is applied in
 * onActivityResult.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.FullWord;
import valdalix.model.LinsenaSentence;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

public class WordRelative extends Activity implements View.OnClickListener {
	/**
	 * Tab codes stored in RelativeType; onActivityResult also compares request codes against them,
	 * and 12 is the code given to the change-example menu entry.
	 */
	public static final int RelativeTypeRelation = 0;
	public static final int RelativeTypeExample = 1;
	public static final int RelativeTypeExplain = 2;
	public static final int RelativeTypeCategory = 3;
	public static final int RelativeTypeChangeExample = 12;

	public static final String SOUND_FILE_NAME = "linsena.wav";
	public static final String TEMP_FILE_NAME = "linsena.zip";

	public final String SOUND_PATH = "Mp3";
	private LinearLayout layout;
	private RelativeLayout layout2;
	ListView lvPerson;

	private boolean bShowTrans, bShowWord; // 是否显示翻译和单词
	private int RelativeType; // 关联单词的类型

	private ImageButton ReciteType;
	private TextView WordCaption;
	private String WordName, WordSymbol, WordTrans;
	private int WordID;
	private StoreFile data; // 存储单词数据
	private TextView spelling;
	private TextView info;
	private TextView Symbol;

	private TextView Relation, Example, Explain, Category;
	private TextView LeftBrace, RightBrace;
	private Button switchtrans; // 回上一界面
	private Button knowthis; // 记住了
	private Button nextone; // 留下来记
	/**
	 * Lazily filled caches: null means not fetched yet; once a fetch returns a list, later visits
	 * to the tab reuse it without querying again.
	 */
	private List<LinsenaSentence> items;
	private List<FullWord> itemWords;
	private List<FullWord> itemCategory;
	private SentenceAdapter adapter;
	private WordArrayAdapter adapterWord;
	ScrollView ScrollExplain; // 包装整个解释的滚动区域
	TextView WordExplain; // 真正的解释内容
	boolean isLongClickModule = false;
	boolean isLongClicking = false;
	private int ResultCode = 0;
	/**
	 * Position of the example an admin long-pressed; -1 means none, and onActivityResult acts only
	 * when it lies inside items.
	 */
	private int iPosition = -1; // 当前选中的内容

	/**
	 * Cached explanation; while it is empty, ShowExplain queries again on every visit.
	 */
	private String TheExplain = "";
	/**
	 * Stays null until an example change is applied, and every exit path hands it to setResult, so
	 * the caller may receive no data Intent.
	 */
	Intent ReturnIntent = null;

	private String activeDBName = "Word_DBName";

	public WordRelative() {
		items = null;
		itemWords = null;
		itemCategory = null;
	}

	public static final int Addition = 4; // 添加

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_relative);
		// getInt yields 0 when WordID is absent, so lookups would then run for ID 0.
		Bundle extras = getIntent().getExtras();
		WordName = extras.getString("WordName");
		WordID = extras.getInt("WordID");
		WordSymbol = extras.getString("WordSymbol");
		WordTrans = extras.getString("WordTrans");
		// data must exist before initWidgets, which uses it to style the buttons and text views
		// and to supply the touch listener.
		data = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");
		initWidgets();
		spelling.setText(WordName);
		Symbol.setText(WordSymbol);
		info.setText(WordTrans);
		ShowRelation(); // 默认是显示关联词
	}

	private void initWidgets() {
		layout = (LinearLayout) findViewById(R.id.ReciteWord);
		layout.setOnClickListener(this);
		knowthis = (Button) findViewById(R.id.btnKnowed);
		switchtrans = (Button) findViewById(R.id.btnTrans);
		nextone = (Button) findViewById(R.id.btnNextone);
		WordCaption = (TextView) findViewById(R.id.WordCaption);
		data.InitialButton(switchtrans, "回上一界面", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(nextone, "留下来再记", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		data.InitialButton(knowthis, "记住了离开", 16,
				LinsenaUtil.GetWhiteColor(this), R.drawable.night_button, this);
		ReciteType = (ImageButton) findViewById(R.id.right_btn);
		spelling = (TextView) findViewById(R.id.spelling);
		LeftBrace = (TextView) findViewById(R.id.LeftBrace);
		RightBrace = (TextView) findViewById(R.id.RightBrace);
		WordExplain = (TextView) findViewById(R.id.WordExplain);
		info = (TextView) findViewById(R.id.info);
		Symbol = (TextView) findViewById(R.id.WordSymbol);
		Relation = (TextView) findViewById(R.id.Relation);
		Example = (TextView) findViewById(R.id.Example);
		Explain = (TextView) findViewById(R.id.Explain);
		Category = (TextView) findViewById(R.id.Category);
		Relation.setTextColor(Constant.RelativeTextColor);
		Example.setTextColor(Constant.RelativeTextColor);
		Explain.setTextColor(Constant.RelativeTextColor);
		Category.setTextColor(Constant.RelativeTextColor);
		Relation.setBackgroundColor(Constant.CandidateColor);
		Example.setBackgroundColor(Constant.CandidateColor);
		Explain.setBackgroundColor(Constant.CandidateColor);
		Category.setBackgroundColor(Constant.CandidateColor);
		Relation.setOnClickListener(this);
		Example.setOnClickListener(this);
		Explain.setOnClickListener(this);
		Category.setOnClickListener(this);
		ScrollExplain = (ScrollView) findViewById(R.id.ScrollExplain);
		ReciteType.setOnClickListener(this);

		// The spelling is drawn 10 above the base size and the braces 4 above; with a base of 16
		// that gives 26 and 20.
		data.InitialTextView(spelling,
				LinsenaUtil.GetTextSize(this) + 4 + 6, Color.BLUE, this);
		data.InitialTextView(LeftBrace, LinsenaUtil.GetTextSize(this) + 4,
				Color.BLUE, this);
		data.InitialTextView(RightBrace, LinsenaUtil.GetTextSize(this) + 4,
				Color.BLUE, this);
		data.InitialTextView(info, LinsenaUtil.GetTextSize(this),
				Color.BLACK, this);
		data.InitialTextView(Symbol, LinsenaUtil.GetTextSize(this),
				Color.BLUE, this);
		data.InitialTextView(WordExplain, LinsenaUtil.GetTextSize(this),
				Color.BLACK, this);
		// The phonetic font asset is needed to render the symbol glyphs in WordSymbol.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/phonetic.ttf");
		Symbol.setTypeface(tf);

		layout2 = (RelativeLayout) findViewById(R.id.All1);
		layout2.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil
				.GetBackGroundImageIndex(this)]);
		lvPerson = (ListView) findViewById(R.id.lvPerson);
		int dividerColor = LinsenaUtil.GetDividerColor(this);
		lvPerson.setDivider(new ColorDrawable(dividerColor));
		lvPerson.setDividerHeight(1); // 设置分隔条是1个象素

		// The same kind of touch listener from StoreFile is attached to the explanation text and
		// to example rows.
		View.OnTouchListener otl = data.GetOneListener(this);
		WordExplain.setOnTouchListener(otl);
	}

	/**
	 * Selects the example tab, loads the examples once per activity and rebuilds the sentence
	 * adapter on each visit.
	 */
	private void ShowExample() {
		// 显示例句
		Explain.setBackgroundColor(Constant.CandidateColor);
		Relation.setBackgroundColor(Constant.CandidateColor);
		Example.setBackgroundColor(Constant.SelectedColor);
		Category.setBackgroundColor(Constant.CandidateColor);
		ScrollExplain.setVisibility(View.GONE);
		lvPerson.setVisibility(View.VISIBLE);
		RelativeType = RelativeTypeExample;
		if (items == null) {
			items = Util.RetrieveWordExample(WordID);
		}
		// With no examples the adapter is set to null so rows from the previous tab do not stay
		// visible.
		if (items != null && items.size() > 0) {
			adapter = new SentenceAdapter(this, R.layout.example_item, items);
			// Every sentence's own show-translation flag is copied from the adapter's mode, so all
			// rows start in the same display state.
			boolean bTransMode = LinsenaUtil.IsShowTranslationMode(this);
			adapter.setSwitchShow(bTransMode);
			View.OnTouchListener otl = data.GetOneListener(this);
			for (int i = 0; i < items.size(); i++)
				items.get(i).setShowTrans(adapter.isSwitchShow());
			adapter.setForeColor(Color.BLACK);
			adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
			adapter.setOtl(otl); // 设置触屏事件
			adapter.setFontSize(LinsenaUtil.GetTextSize(this));
			lvPerson.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Reset first so a long press by a non-admin user leaves no stale position for
					// onActivityResult to apply.
					iPosition = -1;
					// Only two fixed user names get the menu; its entry carries code 12, which
					// onActivityResult handles as a change of the example at iPosition.
					boolean bADMIN = (LinsenaUtil.getUserName().equals("8610000000001")||LinsenaUtil.getUserName().equals("8610000000002"));
					if (bADMIN) {
						iPosition = position;
						data.AddMenu(true, "更改例句", RelativeTypeChangeExample);
						data.ShowPopupMenu(WordRelative.this, Explain);
					}

					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			lvPerson.setAdapter(adapter);
		} else
			lvPerson.setAdapter(null);

	}

	/**
	 * Shows the scrollable explanation instead of the list; unlike the other tabs it leaves
	 * RelativeType unchanged.
	 */
	private void ShowExplain() {
		Example.setBackgroundColor(Constant.CandidateColor);
		Relation.setBackgroundColor(Constant.CandidateColor);
		Explain.setBackgroundColor(Constant.SelectedColor);
		Category.setBackgroundColor(Constant.CandidateColor);
		lvPerson.setVisibility(View.GONE);
		ScrollExplain.setVisibility(View.VISIBLE);
		if (TheExplain.isEmpty()) {
			JSONObject obj = Util.RetrieveWordExplain(WordID);
			if (obj != null) {
				// Any JSON error, such as a missing WORD_Explain key, is swallowed, leaving the
				// text empty so the next visit fetches again.
				try {
					TheExplain = obj.getString("WORD_Explain");
				} catch (Exception err) {
				}
			}
		}
		WordExplain.setText(TheExplain);
	}

	/**
	 * Default tab: shows related words with the phonetic font. It shares the adapterWord field
	 * with ShowCategory, so switching tabs replaces that adapter.
	 */
	private void ShowRelation() {
		ScrollExplain.setVisibility(View.GONE);
		lvPerson.setVisibility(View.VISIBLE);
		RelativeType = RelativeTypeRelation;
		Example.setBackgroundColor(Constant.CandidateColor);
		Explain.setBackgroundColor(Constant.CandidateColor);
		Relation.setBackgroundColor(Constant.SelectedColor);
		Category.setBackgroundColor(Constant.CandidateColor);
		if (itemWords == null)
			itemWords = Util.RetrieveWordRelation(WordID);
		if (itemWords != null && itemWords.size() > 0) {
			adapterWord = new WordArrayAdapter(this, R.layout.sentence_item,
					itemWords);
			data.GetOneListener(this);
			adapterWord.setForeColor(Color.BLACK);
			adapterWord.setBackColor(LinsenaUtil.GetWhiteColor(this));
			adapterWord.setFontSize(LinsenaUtil.GetTextSize(this));
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/phonetic.ttf");
			adapterWord.setTf(tf);
			adapterWord.setTheAct(this);
			adapterWord.setData1(data);
			lvPerson.setAdapter(adapterWord);
		} else
			lvPerson.setAdapter(null);

	}

	/**
	 * Same flow as ShowRelation but fed by the category list, cached separately in itemCategory.
	 */
	private void ShowCategory() {
		ScrollExplain.setVisibility(View.GONE);
		lvPerson.setVisibility(View.VISIBLE);
		RelativeType = RelativeTypeCategory;
		Example.setBackgroundColor(Constant.CandidateColor);
		Explain.setBackgroundColor(Constant.CandidateColor);
		Relation.setBackgroundColor(Constant.CandidateColor);
		Category.setBackgroundColor(Constant.SelectedColor);
		if (itemCategory == null)
			itemCategory = Util.RetrieveWordCategory(WordID);
		if (itemCategory != null && itemCategory.size() > 0) {
			adapterWord = new WordArrayAdapter(this, R.layout.sentence_item,
					itemCategory);
			data.GetOneListener(this);
			adapterWord.setForeColor(Color.BLACK);
			adapterWord.setBackColor(LinsenaUtil.GetWhiteColor(this));
			adapterWord.setFontSize(LinsenaUtil.GetTextSize(this));
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/phonetic.ttf");
			adapterWord.setTf(tf);
			adapterWord.setTheAct(this);
			adapterWord.setData1(data);
			lvPerson.setAdapter(adapterWord);
		} else
			lvPerson.setAdapter(null);

	}

	/**
	 * Request code 19 is handed to StoreFile with its current word name; codes 0 to 2 redraw the
	 * matching tab, and code 12 applies a pending example change.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理代码 响应重新设置界面后的功能

		if (requestCode == 19) {
			this.data.ExecuteActivityResult(requestCode, resultCode,
					this.data.GetWordName(), this);
		}

		if (requestCode == RelativeTypeRelation)
			ShowRelation();
		if (requestCode == RelativeTypeExample)
			ShowExample();
		if (requestCode == RelativeTypeExplain)
			ShowExplain();
		if (requestCode == RelativeTypeChangeExample) {
			// The bounds check rejects -1, so nothing happens unless an admin long press recorded
			// a position.
			if (items != null && iPosition < items.size() && iPosition >= 0) {
				Util.GR2ChangeExample(WordID, items.get(iPosition)
						.getSentence(), items.get(iPosition).getTranslation());
				// The sentence and translation of the chosen example are passed to Util and stored
				// in ReturnIntent, so the caller receives them when this screen closes.
				if (ReturnIntent==null)
					ReturnIntent = new Intent();
				ReturnIntent.putExtra("Sentence",items.get(iPosition).getSentence());
				ReturnIntent.putExtra("Translation",  items.get(iPosition).getTranslation());
			}

		}

	}

	/**
	 * Bottom buttons finish with 100 (keep studying), 200 (remembered) or 0 (back); the tab labels
	 * switch content without leaving.
	 */
	@Override
	public void onClick(View v) {
		if (v==nextone) {
			ResultCode = 100;
			setResult(ResultCode, ReturnIntent);
			finish();
		} else if (v == knowthis) {
			ResultCode = 200;
			setResult(ResultCode, ReturnIntent);
			finish();
		} else if (v == switchtrans) {
			ResultCode = 0;
			setResult(ResultCode, ReturnIntent);
			finish();
		} else if (v == Relation)
			ShowRelation();
		else if (v == Example)
			ShowExample();
		else if (v == Explain)
			ShowExplain();
		else if (v == Category)
			ShowCategory();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports result 0 with ReturnIntent before the default handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(0, ReturnIntent);
		}
		return super.onKeyDown(keyCode, event); // 继续返回操作
	}
}
