/*
 * Builds one list row per LinsenaDataInfo by inflating the given layout, numbering the entry from
 * one and colouring the number cell with the item's own colour. The row text comes from
 * underscore-separated parts of the item's file name, each passed through FullWord.DecryptString.
 * The content type set beforehand picks the row style: a message row shows its text and the
 * modified date, and a help row shows a title and a body. Colours and content type come from the
 * setters and apply to every row built after they change.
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

import java.text.SimpleDateFormat;
import java.util.List;

import valdalix.model.FullWord;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.R;

//显示笔记本列表的Adapter
class DBInfoListAdapter extends ArrayAdapter<LinsenaDataInfo> {

	private int resourceId;
	private int ForeColor;
	private int BackColor;
	/**
	 * Compared against the Statistics content-type constants in getView; any other value leaves
	 * every row's sentence empty.
	 */
	private int ContentType;

	public void setContentType(int contentType) {
		ContentType = contentType;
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

	public DBInfoListAdapter(Context context, int textViewResourceId,
			List<LinsenaDataInfo> list) {
		super(context, textViewResourceId, list);
		resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinsenaDataInfo p = getItem(position);

		// A new container is made for each call, and the layout is inflated into it with
		// attachToRoot true so that findViewById below searches the inflated cells.
		LinearLayout linearLayout = new LinearLayout(getContext());
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		vi.inflate(resourceId, linearLayout, true);

		TextView tvSequence = (TextView) linearLayout
				.findViewById(R.id.tvSequence);
		TextView tvSentence = (TextView) linearLayout
				.findViewById(R.id.tvSentence);
		TextView tvTranslation = (TextView) linearLayout
				.findViewById(R.id.tvTranslaion);

		tvSequence.setBackgroundColor(p.GetColor());
		tvSequence.setTextColor(Color.WHITE);

		// Positions are zero-based, so the first row shows "1".
		tvSequence.setText((position + 1) + "");
		tvSentence.setTextColor(ForeColor);
		tvTranslation.setTextColor(Color.rgb(40, 40, 40));

		// 载入文件名过程、并获取Info信息
		String fileName = p.getFileName();
		// The first ShowMessage.MobileDirValueLength characters are cut off before splitting on "_".
		// Indexes 2, 3 and 4 are read below, so only names with at least five parts get text.
		String[] array = fileName.substring(ShowMessage.MobileDirValueLength)
				.split("_");

		// Cleared first so a row whose name has too few parts, or whose parsing throws, shows
		// empty text.
		tvSentence.setText("");
		try {
			// Message rows use part 4 as the text plus the date in unpadded "(yyyy-M-d)" form, and
			// hide the translation. Part 2 must parse as an int colour, and a non-numeric value
			// throws after the text is already set.
			if (ContentType == Statistics.CONTENT_TYPE_SysMessage && array.length >= 5) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"(yyyy-M-d)");
				tvSentence.setText("  "
						+ FullWord.DecryptString(array[4], "OneDream").trim()
						+ dateFormat.format(p.getLastModified()));
				tvTranslation.setVisibility(View.GONE);
				tvSentence.setTextColor(Integer.valueOf(array[2]));
			}
			// Help rows put part 3 in the sentence and part 4 in the translation, which stays
			// visible.
			if (ContentType == Statistics.CONTENT_TYPE_Help && array.length >= 5) {
				tvSentence.setText(" "
						+ FullWord.DecryptString(array[3], "OneDream").trim());
				tvTranslation.setText("    "
						+ FullWord.DecryptString(array[4], "OneDream").trim());
				tvSentence.setTextColor(Integer.valueOf(array[2]));
			}
		} catch (Exception e) {
			// Any decrypt or parse failure is only logged, and the row is still returned with
			// whatever was set before it.
			e.printStackTrace();
		}
		p.setEnabled(true);
		return linearLayout;
	}
}
