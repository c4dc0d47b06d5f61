/*
 * Shows the active book's recite settings as up to twelve clickable rows and lets the user change
 * each one through ChooseValue. onCreate loads the active book from StoreFile, picks the sentence
 * or word descriptor list by book type and hides rows past its length. ShowContent reads each
 * current value through GetValue. A click sends the descriptor, filled with current values, using
 * the setting index as request code; onActivityResult writes the returned value into the book and
 * redraws.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import valdalix.database.StoreFile;
import valdalix.model.LinsenaBook;
import valdalix.model.R;

/**
 * 设置当前内容库的当前书本（单词书、句子书）。每一行打开 ChooseValue，请求码即设置项的序号
 * （StoreConfig 的 ItemIndex），返回码即选定的值。
 */
public class SentenceSetting extends Activity implements View.OnClickListener {
	// 格式同 ReciteSetting："名称,类型,设置序号,%d,选项"，类型1的选项为 最小@最大@步长，类型2为各项名称
	private static final String[] WordSettings = {"背记方式,2,13,%d,全部显示@只显单词@只显释义@全部隐藏@选择测验@定时显词@定时隐词",
			"释义来源,2,16,%d,书本释义@字典释义@书本和字典", "单词发音,2,14,%d,发音@不发音", "抽词顺序,2,15,%d,顺序@倒序@随机",
			"记忆能力,1,6,%d,1@100@1", "第一次分值,1,1,%d,1@100@1", "第二次分值,1,2,%d,-100@%d@1", "熟词分值,1,7,%d,20@600@10",
			"牢记分值线,1,20,%d,30@800@10", "每组数量,1,4,%d,5@100@5", "判断时间,1,26,%d,1000@10000@500", "记忆时间,1,27,%d,1000@10000@500"};
	/**
	 * Sentence books use this shorter list. Index 16 here is the learning mode, while the word
	 * list uses 16 for the meaning source; both are read through getTransType.
	 */
	private static final String[] SentenceSettings = {"学习方式,2,16,%d,背记@浏览", "背记方式,2,13,%d,句子和解释@看句子想解释@看解释想句子",
			"抽句顺序,2,15,%d,顺序@倒序@随机", "记忆能力,1,6,%d,1@100@1", "第一次分值,1,1,%d,1@100@1", "第二次分值,1,2,%d,-100@%d@1",
			"熟句分值,1,7,%d,20@600@10", "牢记分值线,1,20,%d,30@800@10", "每组数量,1,4,%d,5@100@5"};
	/**
	 * Twelve text views and rows match the twelve word settings, so the nine sentence settings
	 * leave the last three rows hidden.
	 */
	private static final int[] TextIds = {R.id.PageTextview1, R.id.PageTextview2, R.id.PageTextview3, R.id.PageTextview4,
			R.id.PageTextview5, R.id.PageTextview6, R.id.PageTextview7, R.id.PageTextview8, R.id.PageTextview9,
			R.id.PageTextview10, R.id.PageTextview11, R.id.PageTextview12};
	private static final int[] RowIds = {R.id.more_page_row1, R.id.more_page_row2, R.id.more_page_row3, R.id.more_page_row4,
			R.id.more_page_row5, R.id.more_page_row6, R.id.more_page_row7, R.id.more_page_row8, R.id.more_page_row9,
			R.id.more_page_row10, R.id.more_page_row11, R.id.more_page_row12};

	private String[] Settings;
	/**
	 * Indexed in parallel with Settings: row i shows Settings[i].
	 */
	private TextView[] mSetupTVs = new TextView[TextIds.length];
	private TableRow[] mSetupTRs = new TableRow[RowIds.length];
	private LinsenaBook book;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sentence_setting);
		// The database name comes from the launching intent under Main.activeDBName1. The book is
		// read once here, and later results update this same object.
		book = new StoreFile(getIntent().getExtras().getString(Main.activeDBName1)).GetActiveBook();
		((TextView) findViewById(R.id.title)).setText(book.getBookName());
		Settings = (book.getBookType() == StoreFile.BOOKTYPE_SENTENCE) ? SentenceSettings : WordSettings;
		for (int i = 0; i < RowIds.length; i++) {
			mSetupTVs[i] = (TextView) findViewById(TextIds[i]);
			mSetupTRs[i] = (TableRow) findViewById(RowIds[i]);
			mSetupTVs[i].setOnClickListener(this);
			mSetupTRs[i].setOnClickListener(this);
			// Rows past the chosen list are hidden. Their listeners are still attached, but
			// onClick only checks the first Settings.length rows.
			mSetupTRs[i].setVisibility(i < Settings.length ? View.VISIBLE : View.GONE);
		}
		ShowContent();
	}

	// 各设置项的当前值，取自书本的读取方法（含缺省值和下限）
	private int GetValue(int ItemIndex) {
		// Maps the setting index from a descriptor's third field to a book getter. The only index
		// in these lists not listed here is 27, which falls to getReciteTimeValue.
		switch (ItemIndex) {
			case 1: return book.getFirstValue();
			case 2: return book.getSecondValue();
			case 4: return book.getGroupWordCount();
			case 6: return book.getSpeed();
			case 7: return book.getAcquaintedValue();
			case 13: return book.getReciteType();
			case 14: return book.getPronounceType();
			case 15: return book.getOrderType();
			case 16: return book.getTransType();
			case 20: return book.getFilterValue();
			case 26: return book.getJudgeTimeValue();
			default: return book.getReciteTimeValue();
		}
	}

	private void ShowContent() {
		for (int i = 0; i < Settings.length; i++) {
			String[] Pas = Settings[i].split(",");
			// Pas[2] is the setting index and Pas[4] holds the options.
			int Value = GetValue(Integer.valueOf(Pas[2]));
			String[] Values = Pas[4].split("@");
			// Type 2 rows show the option name at the stored index; for example, 抽词顺序 with value 2
			// shows 随机. Type 1 rows, or an index outside the options, show the number itself.
			boolean isLabel = Pas[1].equals("2") && Value >= 0 && Value < Values.length;
			mSetupTVs[i].setText(Pas[0] + "(" + (isLabel ? Values[Value] : String.valueOf(Value)) + ")");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The setting index arrives as the request code and the chosen value as the result code,
		// so no Intent extras are read here.
		book.SetConfigValue(requestCode, resultCode);
		// 第二次分值不高于第一次分值
		if (book.getSecondValue() > book.getFirstValue())
			book.setSecondValue(book.getFirstValue());
		ShowContent();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < Settings.length; i++) {
			if (v == mSetupTVs[i] || v == mSetupTRs[i]) {
				int ItemIndex = Integer.valueOf(Settings[i].split(",")[2]);
				Intent intent = new Intent(this, ChooseValue.class);
				// String.format fills the first %d with the current value. The second %d exists
				// only in 第二次分值 and gets the first score, so that row's range runs from -100 up to
				// the first score; other rows ignore the extra argument. For example, a first
				// score of 10 gives -100@10@1.
				intent.putExtra("Param", String.format(Settings[i], GetValue(ItemIndex), book.getFirstValue()));
				startActivityForResult(intent, ItemIndex);
			}
		}
	}
}
