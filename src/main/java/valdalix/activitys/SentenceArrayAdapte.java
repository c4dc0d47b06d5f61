/*
 * Draws word entries stored as JSONObject rows, choosing which parts appear from Word_Type and
 * Word_ErrorFlag. Tapping the phonetic area plays the word's sound through one shared MediaPlayer,
 * created in the constructor and reset before each new source. Tapping the arrow opens WordExample
 * for English words. Tags decide the action: phonetic views carry the JSONObject and the arrow
 * carries a FullWord, and onClick branches on the tag's type. theAct must be set before rows are
 * tapped, since the arrow starts its activity from it.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

import org.json.JSONObject;

class SentenceArrayAdapte extends ArrayAdapter<JSONObject> implements View.OnClickListener {
    private int resourceId;
    private int FontSize;   //显示相关的信息
    private int ForeColor;
    private int BackColor;
    private View.OnTouchListener otl;
    private StoreFile data1;
    private Typeface tf;   //字体
    private Activity theAct;
    /**
     * One player for the whole adapter, so a new sound stops any sound that is still playing.
     */
    private MediaPlayer mMediaPlayer;

    public Activity getTheAct() {
        return theAct;
    }

    public void setTheAct(Activity theAct) {
        this.theAct = theAct;
    }

    public StoreFile getData1() {
        return data1;
    }

    /**
     * The touch listener is only created when theAct is already set, so call setTheAct first.
     * Otherwise otl stays null and the info text gets no listener.
     */
    public void setData1(StoreFile data1) {
        this.data1 = data1;
        if (theAct != null)
            otl = data1.GetOneListener(theAct);
    }

    public Typeface getTf() {
        return tf;
    }

    public void setTf(Typeface tf) {
        this.tf = tf;
    }

    public int getFontSize() {
        return FontSize;
    }

    public void setFontSize(int fontSize) {
        FontSize = fontSize;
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

    /**
     * Plays a word's sound only when the saved user setting User_PronounceWord is 1; any error,
     * such as a missing key or a bad source, ends the method silently.
     */
    private void RealSpeak(JSONObject aWord) {
        try {
            JSONObject item = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
            if (item.getInt("User_PronounceWord") == 1) {  //按钮可以控制发音
                if (aWord != null) {
                    String soundFile = aWord.getString("Word_Title");
                    if (soundFile.isEmpty())
                        return;
                    soundFile = soundFile.toLowerCase();
                    // The first letter names the sound subfolder; "Apple" of type 3 becomes the
                    // base plus "English/Sound/A/apple.wav".
                    String Type = soundFile.substring(0, 1);
                    if (aWord.getInt("Word_Type") == 1)   //成语
                        soundFile = LinsenaUtil.ReadIniString("GR2Media", "https://media.example/GR2/") + "Temp/Word/" + soundFile + ".mp3";
                    if (aWord.getInt("Word_Type") == 3)   //英文
                        soundFile = LinsenaUtil.ReadIniString("GR2Media", "https://media.example/GR2/") + "English/Sound/" + Type.toUpperCase() + "/" + soundFile + ".wav";
                    // stop and reset put the player back in its idle state, which setDataSource
                    // needs before a new source can be set.
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(soundFile);
                    // Preparation runs in the background; playback starts in the prepared callback
                    // instead of blocking the list.
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            mMediaPlayer.start();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        Object composeObject = v.getTag();
        // Phonetic views carry the JSONObject and the arrow carries a FullWord; any other tag,
        // including the null arrow tag on non-English rows, does nothing.
        if (composeObject instanceof JSONObject) {
            JSONObject compose = (JSONObject) composeObject;
            RealSpeak(compose);   //播放发音
        }
        if (composeObject instanceof FullWord) {
            FullWord compose = (FullWord) composeObject;
            Intent it = new Intent(theAct, WordExample.class);
            it.putExtra("WordName", compose.getSentence());
            it.putExtra("WordID", compose.getWordID());
            it.putExtra("BookTrans", compose.getWordTrans());
            // Passes the title, ID and content of the word so WordExample can open it.
            theAct.startActivity(it);
        }
    }

    public SentenceArrayAdapte(Context context, int textViewResourceId, List<JSONObject> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Builds a new row on every call, hooks up tags and listeners, then fills the fields by
     * Word_Type inside one try block.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject theSentence = getItem(position);// 当前位置的数据项
        LinearLayout view = new LinearLayout(getContext());
        LayoutInflater vi;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(resourceId, view, true);
        LinearLayout TheRecite = (LinearLayout) view.findViewById(R.id.ReciteWord);
        LinearLayout TheSymbol = (LinearLayout) view.findViewById(R.id.LinsenaSymbol);
        TheSymbol.setTag(theSentence);
        TheSymbol.setOnClickListener(this);
        TextView tvFileName = (TextView) view.findViewById(R.id.tvFileName1);
        TextView tvSpelling = (TextView) view.findViewById(R.id.spelling); //读音相关的
        TextView tvArrow = (TextView) view.findViewById(R.id.ArrawConfig); // Arraw
        tvArrow.setOnClickListener(this);
        TextView tvInfo = (TextView) view.findViewById(R.id.info); // info
        // otl is null unless setData1 ran after setTheAct, in which case the info text gets no
        // touch handling.
        tvInfo.setOnTouchListener(otl);
        TextView tvSymbol = (TextView) view.findViewById(R.id.WordSymbol); // 音标
        tvSymbol.setTag(theSentence);
        tvSymbol.setOnClickListener(this);
        tvSymbol.setTypeface(tf);
        tvFileName.setTextSize(FontSize);
        try {
            tvFileName.setText(theSentence.getString("Word_Title"));
             // Types 1 and 2 show only the title and explanation, hiding the pronunciation, arrow
             // and phonetic parts.
             if ((theSentence.getInt("Word_Type") == 1) || (theSentence.getInt("Word_Type") == 2)) {  //成语
                tvSpelling.setVisibility(View.GONE);  //所有的发音标记都不显示了
                tvArrow.setVisibility(View.GONE);   //隐藏起来了
                TheSymbol.setVisibility(View.GONE);
                tvInfo.setText(Html.fromHtml(theSentence.getString("Word_Explain") + "\n"));  //就实现了换行
            }
            if (theSentence.getInt("Word_Type") == 3) { // 英文单词
                TheSymbol.setVisibility(View.VISIBLE);
                // The phonetic block shows only when Word_Symbol is present; optString then gives
                // an empty string for a missing value instead of throwing.
                if (theSentence.isNull("Word_Symbol")) {
                    TheSymbol.setVisibility(View.GONE);
                }
                // The FullWord tag holds what onClick forwards to WordExample.
                FullWord oneFullWord = new FullWord(null);
                oneFullWord.setWordID(theSentence.getInt("Word_ID"));
                oneFullWord.setSentence(theSentence.getString("Word_Title"));
                oneFullWord.setWordTrans(theSentence.getString("Word_Content"));
                tvArrow.setTag(oneFullWord);
                tvSpelling.setVisibility(View.GONE);
                tvSymbol.setText(theSentence.optString("Word_Symbol")); // 显示读音
                String theShow = theSentence.getString("Word_Content");
                // The example line is added only when Word_Example is present, between the content
                // and Word_Translate.
                if (!theSentence.isNull("Word_Example"))
                    theShow += "\n【例句】" + theSentence.getString("Word_Example");
                tvInfo.setText(theShow + "\n" + theSentence.getString("Word_Translate"));
            }
            // The recite section shows only for rows with Word_ErrorFlag equal to 1.
            if (theSentence.getInt("Word_ErrorFlag") == 1) {  //错误着背一律显示
                TheRecite.setVisibility(View.VISIBLE);   // 背诵专用
            } else {
                TheRecite.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        return view;
    }
}
