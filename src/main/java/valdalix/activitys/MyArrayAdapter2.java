/*
 * Shows each string of the list as a row inflated from the given layout resource, with the text in
 * the tvFileName1 view coloured by ForeColor. The highlight follows a position, not a value: the
 * row whose index equals ActiveBookIndex is drawn in blue. Every getView call builds a new
 * LinearLayout and inflates into it, and convertView is ignored.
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

class MyArrayAdapter2 extends ArrayAdapter<String> {

    private int resourceId;
    /**
     * Starts at 0, so the first row is drawn blue until setActiveBookIndex is called. A value
     * outside the list, such as -1, leaves every row in ForeColor.
     */
    private int ActiveBookIndex = 0;
    private int ForeColor;// 前景色
    private int BackColor;// 背景色

    public int getActiveBookIndex() {
        return ActiveBookIndex;
    }

    public void setActiveBookIndex(int activeBookIndex) {
        ActiveBookIndex = activeBookIndex;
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

    public MyArrayAdapter2(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String theFile = getItem(position);
        LinearLayout layout = new LinearLayout(getContext());
        String inflater = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) getContext().getSystemService(inflater);
        // Inflating with attachToRoot true makes the row a child of the fresh layout, which is
        // what the findViewById below searches.
        li.inflate(resourceId, layout, true);
        TextView TextView1 = (TextView) layout.findViewById(R.id.tvFileName1);
        TextView1.setTextColor(ForeColor);

        TextView1.setText(theFile);
        // Compared by index, so if items are inserted or removed the same position stays
        // highlighted even when it now holds another string.
        if (position == ActiveBookIndex) {
            TextView1.setTextColor(Color.BLUE);
        }

        return layout;
    }
}
