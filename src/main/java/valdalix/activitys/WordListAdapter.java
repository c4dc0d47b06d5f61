/*
 * Turns a list of Word records into rows of five text columns: number, hardness, recite count,
 * accuracy and last recite date. Each getView inflates the row layout given to the constructor and
 * colors it with ForeColor, or blue for the word whose ID equals the adapter's ID. It shows the
 * count and accuracy columns when MaterialType is 2. These settings are read on every getView
 * call, so they take effect at the next redraw.
 */
package valdalix.activitys;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import valdalix.model.R;
import valdalix.model.Word;

class WordListAdapter extends ArrayAdapter<Word>   {  
    private int resourceId;  
    private int ForeColor;
    private int BackColor;
    /**
     * Word ID drawn in blue as the marked row.
     */
    private int ID;
    /**
     * The value 2 makes the count and accuracy columns visible; other values leave them as the
     * layout defines.
     */
    private int MaterialType;
    
	public int getMaterialType() {
		return MaterialType;
	}
	public void setMaterialType(int materialType) {
		MaterialType = materialType;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public int getForeColor() {
		return ForeColor;
	}
	public void setForeColor(int foreColor) {
		ForeColor = foreColor;
	}
	public int getBackColor() {
		return BackColor;
	}
	public void setBackColor(int backColor) {
		BackColor = backColor;
	}
	public WordListAdapter(Context context, int textViewResourceId,  
            List<Word> objects) {  
        super(context, textViewResourceId, objects);  
        resourceId = textViewResourceId;  
    } 
	@Override  
    public View getView(int position, View convertView, ViewGroup parent)  
    {  
        Word word = getItem(position);  
        // A new LinearLayout is built on each call and the row layout is inflated into it with
        // attachToRoot true, so the returned view is that container.
        LinearLayout WordListView = new LinearLayout(getContext());
        String inflater = Context.LAYOUT_INFLATER_SERVICE;  
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);  
        li.inflate(resourceId, WordListView, true);  
        TextView ExerciseID = (TextView) WordListView.findViewById(R.id.ExerciseID);          
        TextView ExerciseHardness = (TextView) WordListView.findViewById(R.id.ExerciseHardness);        
        TextView ExerciseAmount = (TextView) WordListView.findViewById(R.id.ExerciseAmount);          
        TextView ExerciseAccuracy = (TextView) WordListView.findViewById(R.id.ExerciseAccuracy);
        TextView ExerciseLastDate= (TextView) WordListView.findViewById(R.id.ExerciseLastDate);  
        ExerciseID.setTextColor(this.ForeColor);
        ExerciseHardness.setTextColor(this.ForeColor);
        ExerciseAmount.setTextColor(this.ForeColor);
        ExerciseAccuracy.setTextColor(this.ForeColor);
        ExerciseLastDate.setTextColor(this.ForeColor);
        // Blue overrides ForeColor for the one row whose ID matches the adapter's ID.
        if(word.getID()==this.getID())
        {  
            int color=Color.BLUE;            
        	ExerciseID.setTextColor(color);
            ExerciseHardness.setTextColor(color);
            ExerciseAmount.setTextColor(color);
            ExerciseAccuracy.setTextColor(color);
            ExerciseLastDate.setTextColor(color);
        }
        if(this.getMaterialType()==2)  
        {
        	ExerciseAmount.setVisibility(View.VISIBLE);
            ExerciseAccuracy.setVisibility(View.VISIBLE);
        }       
        // Zero-padded: ID 7 shows "007", recite count 5 shows "05", accuracy 85 shows "085"; wider
        // values print in full.
        ExerciseID.setText(String.format("%03d", word.getID()));       
        ExerciseAmount.setText(String.format("%02d", word.getReciteCount()));  
        ExerciseAccuracy.setText(String.format("%03d", word.getAccuracy()));  
        ExerciseHardness.setText(word.getHardnessString());        
        // getReciteJavaTime is taken as milliseconds since the epoch and shown as year-month-day
        // in the default time zone, with two-digit month and day, e.g. month 3 day 9 as "03-09".
        Date dat=new Date();
        dat.setTime(word.getReciteJavaTime());
        Calendar cd = new GregorianCalendar();                  
        cd.setTime(dat);//来替换上面的即刻时间  
        String TimeStr=String.format("%1$tY-%1$tm-%1$td", cd);
        ExerciseLastDate.setText(TimeStr);
        return WordListView;  
    } 
}
