/*
 * Array adapter that draws one search-result row per JSON word record and handles two kinds of tap
 * inside each row. Rows show the title and then either an HTML explanation (types 1 and 2) or a
 * phonetic symbol with content and example (type 3), plus a marker when Word_ErrorFlag is 1. Taps
 * are told apart by the view's tag: a JSONObject tag plays the word's audio through the adapter's
 * single MediaPlayer. A FullWord tag asks Util.GR2ConfigUserInfo to append the word to the user's
 * book. setTheAct must be called before setData1, or the explanation touch listener is never
 * created.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import valdalix.model.Util;

import org.json.JSONObject;

class SearchArrayAdapte extends ArrayAdapter<JSONObject> implements View.OnClickListener {
    private StoreFile storeFile;
    private int resourceId;
    private Activity theAct;
    private View.OnTouchListener touchListener;

    public Activity getTheAct() {
        return theAct;
    }

    public void setTheAct(Activity theAct) {
        this.theAct = theAct;
    }

    public StoreFile getData1() {
        return storeFile;
    }

    /**
     * The touch listener is created from the store and needs the activity; while theAct is null it
     * stays unset, and explanation views get a null listener.
     */
    public void setData1(StoreFile storeFile) {
        this.storeFile = storeFile;
        if(theAct!=null){
            touchListener= storeFile.GetOneListener(theAct);
        }
    }

    public Typeface getTf() {
        return tf;
    }

    public void setTf(Typeface tf) {
        this.tf = tf;
    }

    private Typeface tf;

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

    private int FontSize;
    private int ForeColor;
    private int BackColor;

    /**
     * Plays the pronunciation only when User_PronounceWord is 1. The URL joins the GR2Media base
     * from the ini settings with the lowercased title. Type 1 uses Temp/Word/<word>.mp3 and type 3
     * uses English/Sound/<first letter in upper case>/<word>.wav, so "Apple" of type 3 gives
     * .../English/Sound/A/apple.wav.
     */
    private void RealSpeak(JSONObject w) {
        try {
            JSONObject SettingItem=LinsenaUtil.ReadJson("LinsenaUserJsonItem");
            int PronounceWord = SettingItem.getInt("User_PronounceWord");
            String Keyword = null;
            if (PronounceWord == 1) {
                if (w != null) {
                    Keyword = w.getString("Word_Title");
                    if (!Keyword.isEmpty()) {
                        Keyword=Keyword.toLowerCase();
                        String FirstUpChar = Keyword.substring(0, 1);
                        if (w.getInt("Word_Type")==1) {
                            Keyword = LinsenaUtil.ReadIniString("GR2Media", "https://audio-bucket.example/GR2/") + "Temp/Word/" + Keyword + ".mp3";
                        }
                        if (w.getInt("Word_Type")==3) {
                            Keyword = LinsenaUtil.ReadIniString("GR2Media", "https://audio-bucket.example/GR2/") + "English/Sound/" + FirstUpChar.toUpperCase() + "/" + Keyword + ".wav";
                        }
                        // Stop and reset return the shared player to the idle state, so a new data
                        // source can be set even while an earlier word is still playing.
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(Keyword);
                        // Playback begins only in the prepared callback, since prepareAsync
                        // returns before the source is ready.
                        mMediaPlayer.prepareAsync();
                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mMediaPlayer.start();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View view) {
        // getView sets JSONObject tags on the symbol views and a FullWord tag on the plus sign, so
        // the tag type decides between speaking and appending.
        Object ViewTag = view.getTag();
        if (ViewTag instanceof JSONObject) {
            RealSpeak((JSONObject) ViewTag);
        }
        if (ViewTag instanceof FullWord) {
            FullWord item = (FullWord) ViewTag;
            try {
                JSONObject ReturnValue = new JSONObject();
                ReturnValue.put("OperateType", SearchArrayAdapte.conAppendBook);
                ReturnValue.put("UserID", LinsenaUtil.getUserID());
                // This operation sends 0 as FieldName and carries the word ID as FieldValue.
                ReturnValue.put("FieldName", 0);
                ReturnValue.put("FieldValue", item.getWordID());
                Util.GR2ConfigUserInfo(ReturnValue);
            } catch (Exception e) {

            }
            // The toast comes after the try, so it appears whether or not the request was built.
            LinsenaUtil.DisplayToastShort("添加  " + item.getSentence() + "  成功！");
        }
    }

    /**
     * OperateType for appending a word to the user's book.
     */
    public static final int conAppendBook = 8;
    private MediaPlayer mMediaPlayer;

    public SearchArrayAdapte(Context context, int resource, List<JSONObject> objects) {
        super(context, resource, objects);
        resourceId = resource;
        // One player per adapter, reused by every row until release frees it.
        mMediaPlayer = new MediaPlayer();
    }

    /**
     * Frees the player. SearchContent calls it when a new adapter replaces this one and when the
     * screen closes.
     */
    void release() {
        mMediaPlayer.release();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        JSONObject item = getItem(position);
        // A new row is inflated on every call and convertView is not reused, so each row gets
        // fresh tags and listeners.
        LinearLayout viewItem = new LinearLayout(getContext());
        // 创建一个 View，目的是加载一个 Linear 布局文件
        LayoutInflater vi;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(resourceId, viewItem, true);
        LinearLayout llSign = (LinearLayout) viewItem.findViewById(R.id.ReciteWord);
        LinearLayout llSymbol = (LinearLayout) viewItem.findViewById(R.id.LinsenaSymbol);
        llSymbol.setTag(item);
        llSymbol.setOnClickListener(this);
        TextView tvSentence;
        TextView tvSpelling;
        tvSentence = (TextView) viewItem.findViewById(R.id.tvFileName1);
        tvSpelling = (TextView) viewItem.findViewById(R.id.spelling);

        TextView ArrawConfig = (TextView) viewItem.findViewById(R.id.ArrawConfig);
        ArrawConfig.setText("+");
        ArrawConfig.setTextColor(Color.BLUE);
        ArrawConfig.setTextSize(28);
        ArrawConfig.setOnClickListener(this);
        TextView tvExplain = (TextView) viewItem.findViewById(R.id.info);
        tvExplain.setOnTouchListener(touchListener);
        TextView tvSymbol = (TextView) viewItem.findViewById(R.id.WordSymbol);
        tvSymbol.setTag(item);
        tvSymbol.setOnClickListener(this);
        tvSymbol.setTypeface(tf);

        tvSentence.setTextSize(FontSize);
        try {
            // The FullWord carries ID, title and content to the plus-sign handler through its tag.
            FullWord wData = new FullWord(null);
            wData.setWordID(item.getInt("Word_ID"));
            wData.setSentence(item.getString("Word_Title"));
            wData.setWordTrans(item.getString("Word_Content"));
            ArrawConfig.setTag(wData);
            tvSentence.setText(item.getString("Word_Title"));
            // Types 1 and 2 hide the spelling and symbol areas and render Word_Explain as HTML.
            if (item.getInt("Word_Type")==1 || item.getInt("Word_Type")==2) {
                tvSpelling.setVisibility(View.GONE);
                llSymbol.setVisibility(View.GONE);
                tvExplain.setText(Html.fromHtml(item.getString("Word_Explain") + "\n"));
            }
            if (item.getInt("Word_Type")==3) {
                llSymbol.setVisibility(View.VISIBLE);
                // A null symbol hides the symbol area that was made visible just before.
                if (item.isNull("Word_Symbol")) {
                    llSymbol.setVisibility(View.GONE);
                }
                tvSpelling.setVisibility(View.GONE);
                tvSymbol.setText(item.getString("Word_Symbol"));
                String Trans = item.getString("Word_Content");
                // The example and its translation are appended only when Word_Example is present.
                if (!item.isNull("Word_Example")) {
                    Trans = Trans
                            + "\n【例句】" + item.getString("Word_Example")
                            + "\n" + item.getString("Word_Translate");
                }
                tvExplain.setText(Trans);
            }
            // 显示阅读重点
            if (item.getInt("Word_ErrorFlag")==1) {
                llSign.setVisibility(View.VISIBLE);
            } else {
                llSign.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        // A missing key ends setup early through the catch, and the partly filled row is still
        // returned.
        return viewItem;
    }
}
