/*
 * Builds one list row per LinsenaSentence, showing the sentence and a translation that the user
 * can hide or reveal by tapping it. Whether the translation is shown is stored on the sentence
 * through setShowTrans, so a row rebuilt by getView keeps the last state. The font size, colors
 * and touch listener are read in getView and onClick, so they need to be set before the list is
 * drawn. Each call to getView inflates a new row and does not reuse convertView.
 */
package valdalix.activitys;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import valdalix.model.LinsenaSentence;
import valdalix.model.R;

/**
 * Acts as its own click listener for every translation view, finding the sentence through the
 * view's tag.
 */
class SentenceAdapter extends ArrayAdapter<LinsenaSentence> implements View.OnClickListener {
    private int resourceId;
    private boolean SwitchShow = true;
    private int FontSize;
    private int ForeColor;
    private int BackColor;
    View.OnTouchListener otl;

    public SentenceAdapter(Context context, int textViewResourceId, List<LinsenaSentence> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public boolean isSwitchShow() {
        return SwitchShow;
    }

    public void setSwitchShow(boolean switchShow) {
        SwitchShow = switchShow;
    }

    public int getForeColor() {
        return ForeColor;
    }

    public View.OnTouchListener getOtl() {
        return otl;
    }

    public void setOtl(View.OnTouchListener otl) {
        this.otl = otl;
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

    /**
     * Toggles the tapped translation and its sentence's flag together, so later calls to getView
     * draw the same state.
     */
    public void onClick(View v) {
        LinsenaSentence sentence = (LinsenaSentence) v.getTag();// 获取到是哪个单词项
        if (sentence.isShowTrans()) {
            sentence.setShowTrans(false);
            int length = sentence.getTranslation().length();
            // Hiding swaps the text for as many spaces as the translation has characters, capped
            // at 66. A 10-character translation becomes 10 spaces, so the row keeps roughly its
            // height while showing nothing.
            String show = "                                                                  ";
            // 用空格占位隐藏译文，最多66个字符
            ((TextView) v).setText(show.subSequence(0, Math.min(66, length)));
            ((TextView) v).setTextColor(BackColor);// 同等颜色即是隐藏
        } else {
            sentence.setShowTrans(true);
            ((TextView) v).setTextColor(ForeColor);
            ((TextView) v).setText(sentence.getTranslation());
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinsenaSentence theSentence = getItem(position);
        LinearLayout view = new LinearLayout(getContext());
        LayoutInflater vi;
        vi = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(resourceId, view, true);
        TextView tvSentence = (TextView) view.findViewById(R.id.tvSentence);
        tvSentence.setTag(theSentence);
        tvSentence.setTextColor(ForeColor);
        tvSentence.setOnTouchListener(otl);
        tvSentence.setTextSize(FontSize);
        tvSentence.setGravity(Gravity.CENTER_VERTICAL);
        // Only a positive index is shown as a prefix; index 3 with "Hi " gives "3.Hi", and index 0
        // gives just "Hi".
        if (theSentence.getIndex() > 0)
            tvSentence.setText(theSentence.getIndex() + "." + theSentence.getSentence().trim());
        else
            tvSentence.setText(theSentence.getSentence().trim());
        TextView tvTranslation = (TextView) view.findViewById(R.id.tvTranslaion);// 汉语的部分
        tvTranslation.setTextColor(ForeColor);
        if (theSentence.isShowTrans())
            tvTranslation.setText(theSentence.getTranslation());
        else {
            // The hidden state draws spaces, so nothing shows whatever the text color; the cap
            // here is 65, not the 66 used in onClick.
            String show = "                                                                 ";
            tvTranslation.setText(show.subSequence(0, Math.min(65, theSentence.getTranslation().length())));
        }
        tvTranslation.setTag(theSentence);
        // The listener goes on the translation only; the sentence text gets the external touch
        // listener instead.
        tvTranslation.setOnClickListener(this);
        tvTranslation.setTextSize(FontSize);
        tvTranslation.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }
}
