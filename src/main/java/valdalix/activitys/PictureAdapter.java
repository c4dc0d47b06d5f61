/*
 * Grid adapter that fills a picture_item view with titles[position] and images[position]. The item
 * count comes from titles alone, so images must have at least as many entries. setForeColor sets
 * the title color applied from the next getView on.
 */
package valdalix.activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valdalix.model.R;

/**
 * 图片网格：每格一个图标和标题（picture_item），格数随标题数
 */
class PictureAdapter extends BaseAdapter {
	private String[] titles;
	private int[] images;
	private LayoutInflater inflater;
	/**
	 * Title text color. It stays 0 until setForeColor is called, and 0 as an ARGB color is fully
	 * transparent.
	 */
	private int ForeColor;

	public PictureAdapter(String[] titles, int[] images, Context context) {
		this.titles = titles;
		this.images = images;
		inflater = LayoutInflater.from(context);
	}

	public void setForeColor(int foreColor) {
		ForeColor = foreColor;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Title, color and image are all set on every call, so a recycled view shows nothing from
		// its previous position.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.picture_item, parent, false);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		title.setText(titles[position]);
		title.setTextColor(ForeColor);
		image.setImageResource(images[position]);
		return convertView;
	}
}
