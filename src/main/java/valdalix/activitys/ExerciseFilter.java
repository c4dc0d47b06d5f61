/*
 * Lets the user edit the exercise filter settings of the active book loaded from the StoreFile
 * named by the intent's "DBName" extra. Four check boxes write 1 or 0 into the book's hardness
 * flags as they change. Six list rows show the accuracy, round-count and date bounds. Tapping one
 * of the first four rows starts ChooseValue for a result whose request code names the setting, and
 * the last two rows open date pickers. Each path writes straight into the shared book object and
 * then calls ShowContent1 to rebuild the list, which onResume also does.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaBook;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class ExerciseFilter extends Activity {

	/**
	 * Backs the adapter and is cleared and refilled in a fixed order by ShowContent1, so row
	 * positions 0–5 match the cases in the item click listener.
	 */
	private List<String> items = new ArrayList<String>();
	MyArrayAdapter adapter;
	private int year;
	private int month;
	private int date;
	private LinsenaBook book;
	private CheckBox condition1;
	private CheckBox condition2;
	private CheckBox condition3;
	private CheckBox condition4;
	ListView lvPerson;
	ImageButton rightTopBtn;
	private LinearLayout layout;
	private LinearLayout layoutCondition;
	private RelativeLayout relativeLayout;
	private TextView ExerciseDecorate;
	private StoreFile data;
	private String DB_File;

	public static final String ExerciseStartDateName="ExerciseStartDate";
	public static final String ExerciseEndDateName="ExerciseEndDate";

	public static final int READING_WORD_DB_ID=6;
	Calendar mycalendar = null;
	TextView dbMaintainTitleBtn;

	/**
	 * Shared by all four check boxes; it tells them apart by identity and maps checked to 1 and
	 * unchecked to 0, so any other button is ignored.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			int value=0;
			if (isChecked)
				value=1;
			if(buttonView==condition1)
			{
				book.setHardnessUnknown(value);
			}
			else
			{
				if(buttonView==condition2)
					book.setHardnessEasy(value);
				else
					if(buttonView==condition3)
						book.setHardnessMiddle(value);
					else
						if(buttonView==condition4)
							book.setHardnessHard(value);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localdb);

		layout=(LinearLayout) findViewById(R.id.Operate7);
		layout.setVisibility(View.GONE);

		layoutCondition=(LinearLayout) findViewById(R.id.layoutCondition);
		layoutCondition.setVisibility(View.VISIBLE);

		ExerciseDecorate=(TextView) findViewById(R.id.ExerciseDecorate);
		ExerciseDecorate.setVisibility(View.VISIBLE);

		rightTopBtn=(ImageButton)findViewById(R.id.right_btn7);
		rightTopBtn.setVisibility(View.GONE);

		condition1=(CheckBox)findViewById(R.id.conditon1);
		condition2=(CheckBox)findViewById(R.id.conditon2);
		condition3=(CheckBox)findViewById(R.id.conditon3);
		condition4=(CheckBox)findViewById(R.id.conditon4);

		dbMaintainTitleBtn=(TextView)findViewById(R.id.dbMaintainTitle);
		dbMaintainTitleBtn.setText("过滤条件");

		lvPerson = (ListView)findViewById(R.id.lvPerson);
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
		lvPerson.setDividerHeight(1);

		lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0–3 open the value chooser with the setting's current value put into
				// %d, and 4 and 5 open date pickers; this order must match the rows added in
				// ShowContent1.
				switch(position){
				case 0:
					ChangeChoice("正确率大于等于,1,11,%d,0@100@1",book.getMinAbility());
					break;
				case 1:
					ChangeChoice("正确率小于等于,1,12,%d,0@100@1",book.getMaxAbility());
					break;
				case 2:
					ChangeChoice("做题遍数大于等于,1,9,%d,0@300@1",book.getMinRoundNum());
					break;
				case 3:
					ChangeChoice("做题遍数小于等于,1,10,%d,0@300@1",book.getMaxRoundNum());
					break;
				}
				if(position==4)
					SelectStartDate();
				if(position==5)
					SelectEndDate();
			}
		});

		// The starting intent must carry extras with a "DBName" string, since getExtras() returns
		// null when there are none and this line would then throw.
		DB_File=getIntent().getExtras().getString("DBName");
		data=new StoreFile(DB_File);

		book=data.GetActiveBook();
		// The boxes are set from the book before the listener is attached, so these initial
		// setChecked calls do not write back into the book; a flag of 1 or more counts as checked.
		condition1.setChecked(book.getHardnessUnknown()>=1);
		condition2.setChecked(book.getHardnessEasy()>=1);
		condition3.setChecked(book.getHardnessMiddle()>=1);
		condition4.setChecked(book.getHardnessHard()>=1);

		condition1.setOnCheckedChangeListener(listener);
		condition2.setOnCheckedChangeListener(listener);
		condition3.setOnCheckedChangeListener(listener);
		condition4.setOnCheckedChangeListener(listener);

	}
	// The third comma-separated field of the parameter is the request code
	private void ChangeChoice(String Tag, int value) {
		Intent intent = new Intent();
		intent.setClass(this, ChooseValue.class);
		// The formatted text travels as "Param"; for example, value 60 on the first row gives
		// "正确率大于等于,1,11,60,0@100@1".
		intent.putExtra("Param", String.format(Tag, value));
		// Splitting the unformatted tag is enough because %d sits after the third field; with
		// fewer than three fields no activity is started.
		String[] TagParams = Tag.split(",");
		if (TagParams.length >= 3)
			startActivityForResult(intent, Integer.valueOf(TagParams[2]));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chooser's result code is stored as the new value, and the request code (9 to 12,
		// taken from ChangeChoice) picks which setting SetConfigValue changes before the list is
		// rebuilt.
		book.SetConfigValue(requestCode, resultCode);
		ShowContent1();
	}
	private String GetFormatDate(long Delphi)
	{
		Date date = new Date();
		// Converts the StoreFile time value to Java milliseconds; the format reuses argument 1
		// three times to give year-month-day with zero-padded month and day.
		date.setTime(StoreFile.delphiTimeToJavaLongTime(Delphi));
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return String.format("%1$tY-%1$tm-%1$td", cal);
	}
	private void ShowContent1()
	{
		items.clear();
		items.add(String.format("正确率大于等于(%d)",book.getMinAbility()));
		items.add(String.format("正确率小于等于(%d)",book.getMaxAbility()));
		items.add(String.format("做题遍数大于等于(%d)",book.getMinRoundNum()));
		items.add(String.format("做题遍数小于等于(%d)",book.getMaxRoundNum()));
		items.add(String.format("做题时间大于等于(%s)",GetFormatDate(book.getStartTime())));
		items.add(String.format("做题时间小于等于(%s)",GetFormatDate(book.getEndTime())));

		// A new adapter is built on every call instead of updating the old one, so each refresh
		// re-reads all six values from the book.
		adapter = new MyArrayAdapter (this, R.layout.localdb_item, items); 
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
		lvPerson.setDividerHeight(1);

		// The background image and decoration colour are read from LinsenaUtil on every refresh,
		// so settings changed on another screen appear again through onResume.
		relativeLayout=(RelativeLayout)findViewById(R.id.Background);
		relativeLayout.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		ExerciseDecorate.setBackgroundColor(LinsenaUtil.GetDividerColor(this));
		
		adapter.setForeColor(Color.BLACK);
		adapter.setBackColor(Color.BLACK);
		lvPerson.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		ShowContent1();
		super.onResume();
	}

	private void SelectStartDate() {
		Date date = StoreFile.delphiTimeToJavaDateTime(book.getStartTime());
		// Date.getYear counts from 1900 and getMonth is zero-based, the same month base
		// DatePickerDialog uses, so only the year needs shifting.
		year=date.getYear()+1900;
		month=date.getMonth();
		this.date=date.getDate();
		new DatePickerDialog(this, StartDateListener, year, month, this.date).show();
	}
	private DatePickerDialog.OnDateSetListener StartDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			// Start dates are stored at 00:00:20 of the chosen day and end dates at 23:59:50, so a
			// range whose start and end fall on the same day spans nearly that whole day.
			Date curdate = new Date(year - 1900, month, dayOfMonth, 0, 0, 20);
			long delphiTime = (long)StoreFile.javaTimeToDelphiTime(curdate);
			book.setStartTime(delphiTime);
			ShowContent1();
		}
	};		

	private void SelectEndDate() {
		Date date = StoreFile.delphiTimeToJavaDateTime(book.getEndTime());
		year=date.getYear()+1900;
		month=date.getMonth();
		this.date=date.getDate();
		new DatePickerDialog(this, EndDateListener, year, month, this.date).show();
	}
	private DatePickerDialog.OnDateSetListener EndDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			Date curdate = new Date(year - 1900, month, dayOfMonth, 23, 59, 50);
			long delphiTime = (long)StoreFile.javaTimeToDelphiTime(curdate);
			book.setEndTime(delphiTime);
			ShowContent1();
		}
	};
}
