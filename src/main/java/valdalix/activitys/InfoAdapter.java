/*
 * Builds list rows for LinsenaSentence items. Each row shows a sentence with an optional index and
 * timestamp, an optional answer, and a translation the user can hide or reveal by tapping it.
 * Whether the translation shows is kept on each sentence through isShowTrans, so getView rebuilds
 * rows in the right state, and onClick, registered on every translation view, flips both the flag
 * and the view in place. Colours, font size and UserID are read on each getView call, so they
 * should be set before the list is shown.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import valdalix.model.LinsenaSentence;
import valdalix.model.R;

class InfoAdapter extends ArrayAdapter<LinsenaSentence> implements View.OnClickListener{
	private int resourceId;
	private int ForeColor;
	private int BackColor;
	private int FontSize;
	/**
	 * A UserID of 10000 or more makes getView append each sentence's date to its row.
	 */
	private int UserID;
	
	
	public int getUserID() {
		return UserID;
	}
	public void setUserID(int userID) {
		UserID = userID;
	}
	public int getResourceId() {
		return resourceId;
	}
	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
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
	public int getFontSize() {
		return FontSize;
	}
	public void setFontSize(int fontSize) {
		FontSize = fontSize;
	}
	public InfoAdapter(Context context, int textViewResourceId,
			List<LinsenaSentence> objects) {
		super(context, textViewResourceId, objects);
		resourceId=textViewResourceId;
	}

	// Toggles between the translation and a blank placeholder of similar width
	@Override
	public void onClick(View view) {
		// The sentence comes from the tag set in getView. Hiding shows as many spaces as the
		// translation has characters, capped at 66, in the background colour; for example, a
		// 10-character translation becomes 10 spaces and a 100-character one becomes 66.
		LinsenaSentence sen = (LinsenaSentence) view.getTag();
		String translation = sen.getTranslation();
		if (sen.isShowTrans()) {
			sen.setShowTrans(false);
			int len=translation.length();
			TextView v=(TextView) view;
			v.setText("                                                                  ".subSequence(0,Math.min(66,len)));
			v.setTextColor(BackColor);
		} else {
			sen.setShowTrans(true);
			TextView v=(TextView) view;
			v.setTextColor(ForeColor);
			v.setText(translation);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		LinsenaSentence sentence = getItem(position);
		String dateText="";
		if (UserID>=10000)
		{
			// getTheDate is counted in units of 10,000 ms, so a stored 1 becomes 10 seconds after
			// the epoch, formatted in the device's default time zone.
			date.setTime(sentence.getTheDate()*10000L);
			dateText="("+sdf.format(date)+")";
		}
		
		// convertView is not reused; a new LinearLayout is inflated for every row.
		LinearLayout layout = new LinearLayout(getContext());
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(resourceId, layout, true);
		TextView tvSentence = (TextView) layout.findViewById(R.id.tvSentence);
		TextView tvAnswer = (TextView) layout.findViewById(R.id.tvAnswer);
		tvAnswer.setTextColor(Color.BLUE);
		// The answer line is filled and made visible only for a non-blank answer; otherwise it
		// keeps the layout's own visibility.
		if (sentence.getAnswer()!=null&&!sentence.getAnswer().trim().isEmpty())
		{
			tvAnswer.setText("答复："+sentence.getAnswer());
			tvAnswer.setVisibility(View.VISIBLE);
		}
		
		tvSentence.setTag(sentence);
		tvSentence.setBackgroundColor(Color.rgb(221, 221, 221));
		tvSentence.setTextColor(ForeColor);
		tvSentence.setTextSize(FontSize);
		tvSentence.setGravity(Gravity.CENTER_VERTICAL);
		// An index above 0 is put in front of the text, so index 3 with " Hi " gives "3.Hi"
		// followed by any date text.
		if(sentence.getIndex()>0)
			tvSentence.setText(sentence.getIndex()+"."+sentence.getSentence().trim()+dateText);
		else
			tvSentence.setText(sentence.getSentence().trim()+dateText);
		
		TextView tvTranslation=(TextView)layout.findViewById(R.id.tvTranslaion);
		tvTranslation.setTextColor(ForeColor);
		if (sentence.isShowTrans()) {
			tvTranslation.setText(sentence.getTranslation());
		} 
		else
		{
			// A hidden translation renders as as many spaces as the text has characters, at most
			// 65, so the row holds room for the text without showing it.
			tvTranslation.setText("                                                                 ".subSequence(0, Math.min(65, sentence.getTranslation().length())));
		}
		tvTranslation.setTag(sentence);
		tvTranslation.setOnClickListener(this);
		tvTranslation.setTextSize(FontSize);
		tvTranslation.setGravity(Gravity.CENTER_VERTICAL);
		
		return layout;
	}
}
