package valdalix.activitys;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import valdalix.model.R;

/**
 * Adapts a list of strings for a ListView, drawing each in the tvFileName1 text view of the given
 * layout in ForeColor, or in blue when the string equals ActiveDBName.
 */
class   MyArrayAdapter extends   ArrayAdapter<String>
{
	/**
	 * Layout resource inflated for every row.
	 */
	private int resourceId;
	private int ForeColor;
	private int BackColor;
	private String ActiveDBName="";
	public   MyArrayAdapter( Context context,   int  textViewResourceId,List<String> objects) 
	{       
        super(context,textViewResourceId,objects);    
        resourceId=textViewResourceId;
	}
	
	
     public String getActiveDBName() {
		return ActiveDBName;
	}


	public void setActiveDBName(String activeDBName) {
		ActiveDBName = activeDBName;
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


     @Override 
	public   View getView ( int  position, View convertView, ViewGroup parent)
     {       
          // Each call inflates a new copy of resourceId into a new LinearLayout instead of reusing
          // convertView. ForeColor is 0 until setForeColor is called, and BackColor is stored but
          // not applied here.
          String   FullName = getItem(position);
   		LinearLayout view   = new   LinearLayout(getContext());
   		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(resourceId, view,  true);
   		TextView   textView      = (TextView)view.findViewById(R.id.tvFileName1);
        textView.setText(FullName);
        textView.setTextColor(ForeColor);     
        if(FullName.equals(ActiveDBName)) 
        {
        	textView.setTextColor(Color.BLUE);        	
        }
		return   view;
     }
}
