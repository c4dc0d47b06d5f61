/*
 * Shows a one-shot picker list built from a comma-separated "Param" extra and returns the picked
 * number as the activity's result code. onCreate parses the title, the mode, a start value and an
 * "@"-separated choice field, then clamps the start value into range. ShowValues fills items and
 * marks the current row. The click handler reads items back, so both rely on the same list and on
 * ChooseType.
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

import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class ChooseValue extends Activity {
        TextView dbMaintainTitleBtn;
		ListView lvPerson;
		ImageButton rightTopBtn;
		private LinearLayout layout;	
		/**
		 * Row texts shared by ShowValues and the click handler; in digit mode each entry must
		 * parse as an int.
		 */
		private List<String> items= new ArrayList<String>(); 
		private int MaxValue=1;				
		private int MinValue=0;				
		private int CurrentValue=0;			
		private int StepValue=1;			
		private int ChooseType=1;			
		private String Title="";            
		private String[] arrChoice;          
		public static final int Choose_type_digit_only =1;        
		public static final int Choose_type_digitAndchar =2;      
		
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			setContentView(R.layout.localdb);
			boolean Initialed=false;
			Bundle bundle = getIntent().getExtras();
			String strParam = bundle.getString("Param");		
			// Fields are read as title, mode, an unread field, start value and choices;
			// "Size,1,x,25,10@20@5" gives mode 1 with min 10, max 20, step 5 and start 25. With
			// fewer than five fields nothing is parsed and the defaults 0..1 step 1 stay.
			String []str = strParam.split(",");            
			if (str.length>=5) {	
				Title=str[0];
				ChooseType = Integer.valueOf(str[1]);			
				CurrentValue=Integer.valueOf(str[3]);
				arrChoice= str[4].split("@");
				// In label mode the choices are the labels and the value is a row index, so
				// "A@B@C" gives the range 0..2.
				if (ChooseType==Choose_type_digitAndchar && arrChoice.length>=2) {  
					MinValue=0;
					MaxValue=arrChoice.length-1;
					StepValue=1;			
					Initialed=true;
				}			
				if (ChooseType==Choose_type_digit_only && arrChoice.length>=3) {	
					MinValue=Integer.valueOf(arrChoice[0]);
					MaxValue=Integer.valueOf(arrChoice[1]);
					StepValue=Integer.valueOf(arrChoice[2]);						
					Initialed=true;
				}				
				// Any other mode, or too few choices, shows an error toast and finishes.
				if (!Initialed) {							
					LinsenaUtil.DisplayToastLong("出错了!");
					finish();					
				}
			}			
			// Clamps into range, so start 25 with range 10..20 becomes 20. The result code is set
			// here so that leaving without a pick still returns this value.
			CurrentValue=Math.max(MinValue, CurrentValue);									
			CurrentValue=Math.min(MaxValue, CurrentValue);									
			setResult(CurrentValue);           
			layout = (LinearLayout) findViewById(R.id.Operate7);
			layout.setVisibility(View.GONE);	
			
			rightTopBtn = (ImageButton)findViewById(R.id.right_btn7);
			rightTopBtn.setVisibility(View.GONE);
			dbMaintainTitleBtn = (TextView) findViewById(R.id.dbMaintainTitle);
			dbMaintainTitleBtn.setText(Title);	
			
			lvPerson = (ListView) findViewById(R.id.lvPerson);	
			lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));	
			lvPerson.setDividerHeight(1);
			lvPerson.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
			lvPerson.setOnItemClickListener(new ListView.OnItemClickListener(){
												public void onItemClick(AdapterView<?> parent, View view,int position,long id){
													// Label mode returns the row index; digit mode
													// parses the row text, so the order in which rows
													// were listed does not matter here.
													if (ChooseType!=Choose_type_digit_only) {
														CurrentValue=position;
													}
													else {
														CurrentValue=Integer.parseInt(items.get(position));
													}
													setResult(CurrentValue);						   
													finish();
												}           			
											});	
			ShowValues();
		}
		public void ShowValues(){
			try {
					items.clear();
					int CurrentIndex=0;							
					// Label mode lists choices 0..MaxValue, and CurrentValue is already an index.
					if (ChooseType!=Choose_type_digit_only) {	
						for(int i=0;i<=MaxValue;i++) {
							items.add(arrChoice[i]);
						}						
					}
					else {
						int centerValue=CurrentValue;										
						// This extra first row moves every later row down by one; indexOf below
						// still finds the right position.
						if (MinValue<0)	items.add(String.valueOf(-30000));
			            // The start value's half of the range sets the order: 10..20 step 5 with
			            // start 20 (midpoint 15) lists 20, 15, 10 and marks row 0, while start 12
			            // lists 10, 15, 20. Descending lists step down from MaxValue, so 0..10
			            // step 3 gives 10, 7, 4, 1.
			            if(centerValue< (MinValue + MaxValue)/2){                           
			            	for(int i=MinValue;i<=MaxValue;i+=StepValue){
			            		items.add(String.valueOf(i));
		            		}
		            	}
			            else{
			            	for(int i=MaxValue;i>=MinValue;i-=StepValue){  
			            		items.add(String.valueOf(i));
			            	}
			            }			
			            // From here CurrentValue holds a list position, not the value. If the
			            // value is absent, indexOf gives -1 and no row is marked.
			            CurrentIndex = items.indexOf(String.valueOf(centerValue));		
			            CurrentValue=CurrentIndex;						
					}
					MyArrayAdapter1 adapter =  new MyArrayAdapter1(this, R.layout.localdb_item, items);							
					// A negative index marks no row; otherwise the adapter gets that row's text to
					// mark.
					adapter.setCurrentValue(CurrentValue<0 ? null : items.get(CurrentValue));
					adapter.setForeColor(Color.BLACK);
					adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
					lvPerson.setAdapter(adapter);						
				}catch(Exception e1){
					e1.printStackTrace();
				}			
		}		
}
