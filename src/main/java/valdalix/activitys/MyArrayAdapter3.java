/*
 * Shows each string of the list as a centred 22-size label in a fixed blue-cyan colour, inflated
 * from the given layout into a fresh LinearLayout on every getView call. The stored ForeColor and
 * BackColor play no part in drawing.
 */
package valdalix.activitys;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import valdalix.model.R;

class MyArrayAdapter3 extends ArrayAdapter<String> {

	private int resourceId;
	private int ForeColor;// 前景色
	private int BackColor;// 背景色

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

	public MyArrayAdapter3(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position);
		LinearLayout layout = new LinearLayout(getContext());
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li;
		li = (LayoutInflater) getContext().getSystemService(inflater);
		// attachToRoot is true, so the inflated row sits inside the new layout and can be found
		// through it.
		li.inflate(resourceId, layout, true);
		TextView TextView1 = (TextView) layout.findViewById(R.id.tvFileName1);
		TextView1.setGravity(Gravity.CENTER);
		TextView1.setTextSize(22);

		TextView1.setText(item);
		// Fixed colour with red 0, green 0x88 and blue 0xdd, applied to every row whatever its
		// position.
		TextView1.setTextColor(Color.rgb(0, 0x88, 0xdd));
		return layout;
	}
}
