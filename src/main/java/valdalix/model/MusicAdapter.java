/*
 * Renders each LinsenaDataInfo as a list row whose look depends on the item's data type, on shared
 * state and on values pushed in by the owner. Callers set the foreground color, the fluent size
 * limit and the downloaded-name list through the setters before the list draws, since getView
 * reads them on each call. While binding, getView also writes back to the item, enabling or
 * disabling it by comparing its file size with the limit.
 */
package valdalix.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import valdalix.activitys.PlayService;
import valdalix.database.StoreFile;

public class MusicAdapter extends ArrayAdapter<LinsenaDataInfo> {
	private int resourceId;
	private int ForeColor;
	/**
	 * Size limit in bytes; items larger than this are greyed and disabled. It starts at 0, so
	 * until it is set every item with a positive size is disabled.
	 */
	private long FluentTotalSize;
	private ArrayList<String> downloadedList;

	public void setDownloadedList(ArrayList<String> downloadedList) {
		this.downloadedList = downloadedList;
	}

	public long getFluentTotalSize() {
		return FluentTotalSize;
	}

	public void setFluentTotalSize(long fluentTotalSize) {
		FluentTotalSize = fluentTotalSize;
	}

	public int getForeColor() {
		return ForeColor;
	}

	public void setForeColor(int foreColor) {
		ForeColor = foreColor;
	}

	public MusicAdapter(Context context, int resource,
			List<LinsenaDataInfo> datalist) {
		super(context, resource, datalist);
		resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinsenaDataInfo info = getItem(position);
		LinearLayout commonlayout = new LinearLayout(getContext());
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(resourceId, commonlayout, true);
		ImageView albumPhoto = (ImageView) commonlayout
				.findViewById(R.id.albumPhoto);
		TextView title = (TextView) commonlayout.findViewById(R.id.title);

		TextView studycount = (TextView) commonlayout
				.findViewById(R.id.studycount);
		TextView hardness = (TextView) commonlayout.findViewById(R.id.hardness);
		TextView lastmodified = (TextView) commonlayout
				.findViewById(R.id.lastmodified);
		TextView filesize = (TextView) commonlayout.findViewById(R.id.filesize);
		TextView mainfilesize = (TextView) commonlayout
				.findViewById(R.id.mainfileSize);
		LinearLayout commonlayoutsub = (LinearLayout) commonlayout
				.findViewById(R.id.commonlayoutsub);
		LinearLayout commonlayoutmain = (LinearLayout) commonlayout
				.findViewById(R.id.commonlayoutmain);
		title.setTextColor(getForeColor());
		mainfilesize.setTextColor(getForeColor());

		studycount.setTextColor(Color.rgb(81, 81, 81));
		hardness.setTextColor(Color.rgb(81, 81, 81));
		lastmodified.setTextColor(Color.rgb(81, 81, 81));
		filesize.setTextColor(Color.rgb(81, 81, 81));

		studycount.setTextSize(12);
		hardness.setTextSize(12);
		lastmodified.setTextSize(12);
		filesize.setTextSize(12);

		albumPhoto.setImageResource(R.drawable.dir);
		title.setText(info.getSimpleFile());
		// A name found in downloadedList gets the suffix; a null downloadedList means no row gets it.
		if (downloadedList != null && downloadedList.indexOf(info.getSimpleFile()) >= 0) {
			title.setText(info.getSimpleFile() + "(已下载)");
		}

		// Colors apply in order, so the grey for an oversized file overrides the blue given to the
		// item whose name equals PlayService.FileName.
		if (info.getSimpleFile().equals(PlayService.FileName)) {
			title.setTextColor(Color.BLUE);
		}
		// Reset to enabled first because the same item object is bound again on later calls and
		// may have been disabled before.
		info.setEnabled(true);
		if (info.getFileSize() > getFluentTotalSize()) {
			title.setTextColor(Color.GRAY);
			info.setEnabled(false);
		}
		if (info.getDataType() == 3) {
			commonlayoutsub.setVisibility(View.GONE);
		}
		if (info.getDataType() == 2) {
			albumPhoto.setImageResource(R.drawable.audio);
			// Zero-padded to three digits, e.g. 7 becomes 007.
			studycount.setText(String.format(" %03d次  ", info.getStudyCount()));
			hardness.setText(" " + info.getHardnessString() + " ");
			Date d = new Date();
			d.setTime(StoreFile.delphiTimeToJavaLongTime(info.getLastModified()));
			Calendar mCal = new GregorianCalendar();
			mCal.setTime(d);
			// Year-month-day, with month and day zero-padded.
			lastmodified.setText(String.format("  %1$tY-%1$tm-%1$td  ", mCal));
			// Rounds the size up to whole megabytes: 1,500,000 bytes gives (1,500,000 + 1,048,575)
			// / 1,048,576 = 2, exactly 1,048,576 gives 1, and 0 gives 0.
			long l = 1024 * 1024;
			filesize.setText(String.valueOf((info.getFileSize() + l - 1) / l)
					+ "M   ");
		}
		if (info.getDataType() == 0) {
			albumPhoto.setImageResource(R.drawable.audio);
			commonlayoutsub.setVisibility(View.GONE);
			long l = 1024 * 1024;
			mainfilesize.setText(String.valueOf((info.getFileSize() + l - 1)
					/ l) + "M ");
		}
		return commonlayout;
	}
}
