/*
 * Lists the books of the StoreFile database named by the "DBName" extra and makes the tapped book
 * the active one before closing. ShowValues builds the name list in GetBooks index order, so a row
 * position is also a book index. The current active book index is handed to the adapter for
 * display.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaBook;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class ChooseBook extends Activity  {
	ListView lvPerson;
	private StoreFile bookFile;
	private LinearLayout layout;
	private List<String> items = new ArrayList<String>();
	private String DB_File;
	private int ActiveBookIndex=0;

	private int CurrentValue;
	ImageButton rightTopBtn;
	TextView dbMaintainTitleBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.localdb);
		DB_File = this.getIntent().getExtras().getString("DBName");
		bookFile = new StoreFile(DB_File);
		ActiveBookIndex = bookFile.getActiveBookIndex();
		
		// CurrentValue keeps its default of 0, so the result code is set to 0 before any choice is
		// made.
		setResult(CurrentValue);
		layout = (LinearLayout) findViewById(R.id.Operate7);
		layout.setVisibility(View.GONE);

		rightTopBtn = (ImageButton) findViewById(R.id.right_btn7);
		rightTopBtn.setVisibility(View.GONE);
		dbMaintainTitleBtn = (TextView) findViewById(R.id.dbMaintainTitle);
		dbMaintainTitleBtn.setText("选择书本");

		lvPerson = (ListView) findViewById(R.id.lvPerson);
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this))); // 设置lvPerson的分割线颜色
		lvPerson.setDividerHeight(1); // 设置lvPerson的分割线高度
		
		lvPerson.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);

		// 在lvPerson中添加用户自定义的监听器
		lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) { 
				// Starts from book 0 so an out-of-range position still selects a valid book.
				LinsenaBook book = bookFile.GetBooks(0);
				
				if(position>=0 && position< bookFile.GetBookCount())
					book = bookFile.GetBooks(position);
				
				bookFile.SetActiveBook(book.getID());
				finish();
			}
		});

		ShowValues();
	}


	public void ShowValues() {
		try {

			items.clear();
			// Names are added in index order, so list position i maps to GetBooks(i) in the click
			// handler.
			for (int i = 0; i < bookFile.GetBookCount(); i++) {
				LinsenaBook book = bookFile.GetBooks(i);
				items.add(book.getBookName());
			}

			MyArrayAdapter2 adapter = new MyArrayAdapter2(this,
					R.layout.localdb_item, items);
			adapter.setForeColor(Color.BLACK);

			adapter.setBackColor(LinsenaUtil.GetWhiteColor(this)); // 设置Item项的背景颜色

			adapter.setActiveBookIndex(ActiveBookIndex);
			lvPerson.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
