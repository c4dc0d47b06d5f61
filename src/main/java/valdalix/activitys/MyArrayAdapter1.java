/*
 * Shows each string of the list as a row inflated from the given layout resource, putting the text
 * in the view with id tvFileName1. Text uses ForeColor, except that the row whose string equals
 * the value given to setCurrentValue is drawn in blue. Each getView call builds a fresh
 * LinearLayout and inflates into it, so convertView is never reused.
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

import java.util.List;

import valdalix.model.R;

class MyArrayAdapter1 extends ArrayAdapter<String> {

	private int resourceId;
	private String CurrentValue;
	private int ForeColor;// 前景色
	private int BackColor;// 背景色

	public void setCurrentValue(String currentValue) {
		this.CurrentValue = currentValue;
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

	public MyArrayAdapter1(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		// Kept because getView inflates this layout itself instead of relying on the superclass to
		// build the row.
		resourceId = textViewResourceId;
		context.getSharedPreferences("LinsenaShare", Context.MODE_PRIVATE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String theFile = getItem(position);
		LinearLayout layout = new LinearLayout(getContext());
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(inflater);
		// attachToRoot is true, so the inflated view becomes a child of the new layout, and the
		// findViewById below searches that child.
		li.inflate(resourceId, layout, true);
		TextView TextView1 = (TextView) layout.findViewById(R.id.tvFileName1);
		TextView1.setText(theFile);
		TextView1.setTextColor(ForeColor);
		// This runs after ForeColor is applied, so the match colour wins. If CurrentValue is null
		// no row matches, because equals(null) is false.
		if (theFile.equals(CurrentValue)) {
			TextView1.setTextColor(Color.BLUE);
		}
		return layout;
	}
}
