/*
 * Shows an edit box prefilled with the "WordName" extra, with the cursor placed at the end. When
 * the query button is tapped with non-empty trimmed text, the screen saves that text under the ini
 * key "SearchWordContent" and sets result code 20. It closes after a query tap whether or not the
 * text was empty. When no file exists at MainDoor.DICT_PATH, onCreate returns right after setting
 * the layout, so no widget is bound and no listener is attached.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;

import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class SearchOneWord extends Activity implements View.OnClickListener {
	private Button btnQuery;
	private EditText searchWordName;

	private RelativeLayout layout;
	private int TopValue = 0;

	private String wordName;

	ArrayList<FullWord> list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchoneword);
		// 词典不存在时不初始化控件
		File file = new File(MainDoor.DICT_PATH);
		if (file.exists() == false) {
			return;
		}

		Intent intent = this.getIntent();
		Bundle bd = intent.getExtras();
		wordName = bd.getString("WordName");
		TopValue = 0;

		searchWordName = (EditText) findViewById(R.id.rf_web_query_content);
		layout = (RelativeLayout) findViewById(R.id.rf_web_query_rl2);
		btnQuery = (Button) findViewById(R.id.rf_web_query);

		// The layout parameters are read only for logging and are set back unchanged.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;

		Log.i("Soudn", String.valueOf(TopValue));
		Log.i("Soudn", String.valueOf(screenHeight));
		Log.i("Soudn", String.valueOf(layout.getHeight()));
		Log.i("Soudn", String.valueOf(params.height));

		layout.setLayoutParams(params);

		btnQuery.setOnClickListener(this);

		searchWordName.setText(wordName);
		Editable etext = searchWordName.getText();
		// Moves the cursor to the end of the prefilled word so typing continues after it.
		Selection.setSelection(etext, etext.length());

	}

	public void onClick(View v) {

		if (v == btnQuery) {
			wordName = searchWordName.getText().toString().trim();

			if (wordName.isEmpty() == false) {
				setResult(20, new Intent());
				LinsenaUtil.WriteIniString(this, "SearchWordContent",
						wordName);

			}
			// With empty text no result is set, so the caller gets the default canceled result.
			finish();
		}

	}

}
