/*
 * Builds list rows for related words, each showing the word, an optional phonetic symbol, a
 * meaning and an arrow. Callers configure the adapter through setters before the list draws.
 * onClick also opens WordExample through theAct, so that must be set as well. Tapping the symbol
 * plays the word's sound through the one MediaPlayer this adapter owns.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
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

/**
 * 相关单词的列表（sentence_item）：单词、音标、释义；点音标发音，点箭头打开 WordExample
 */
class WordArrayAdapter extends ArrayAdapter<FullWord> implements View.OnClickListener {
    /**
     * Layout inflated for every row.
     */
    private int resourceId;
    private int FontSize;
    private int ForeColor;
    private int BackColor;
    private View.OnTouchListener touchListener;
    private StoreFile data1;
    private Typeface tf;
    private Activity theAct;
    /**
     * One player is reused for every pronunciation, so a new tap stops whatever was playing.
     */
    private MediaPlayer mMediaPlayer;

    public WordArrayAdapter(Context context, int textViewResourceId, List<FullWord> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        mMediaPlayer = new MediaPlayer();
    }

    public void setTheAct(Activity theAct) {
        this.theAct = theAct;
    }

    /**
     * 与 SentenceArrayAdapte 相同：先 setTheAct，查词的触摸监听才能建立
     */
    public void setData1(StoreFile data1) {
        this.data1 = data1;
        if (theAct != null)
            touchListener = data1.GetOneListener(theAct);
    }

    public void setTf(Typeface tf) {
        this.tf = tf;
    }

    public void setFontSize(int fontSize) {
        FontSize = fontSize;
    }

    public void setForeColor(int foreColor) {
        ForeColor = foreColor;
    }

    public void setBackColor(int backColor) {
        BackColor = backColor;
    }

    private void RealSpeak(FullWord word) {
        // Any exception from reading settings or from the player is caught and ignored, so a
        // failed tap simply plays nothing.
        try {
            JSONObject item = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
            // Plays only when the stored user setting User_PronounceWord is 1.
            if (item.getInt("User_PronounceWord") == 1) {
                // The word title, not the symbol, names the sound file, and an empty title plays
                // nothing.
                String soundFile = word.getSentence();
                if (soundFile == null || soundFile.isEmpty())
                    return;
                soundFile = soundFile.toLowerCase();
                String FirstChar = soundFile.substring(0, 1);
                // The path is the GR2Media base or its default, then English/Sound/, the
                // upper-cased first letter as a folder, and the lower-cased title with .wav. For
                // example, Apple gives English/Sound/A/apple.wav under the base.
                soundFile = LinsenaUtil.ReadIniString("GR2Media", "https://media.example/GR2/") + "English/Sound/" + FirstChar.toUpperCase() + "/" + soundFile + ".wav";
                // stop and reset return the player to idle, so setDataSource can be called again
                // after an earlier sound.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(soundFile);
                mMediaPlayer.prepareAsync();
                // Playback starts from the prepared callback, because prepareAsync returns before
                // the source is ready.
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mMediaPlayer.start();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Both tappable views carry the row's FullWord as their tag, set in getView.
        FullWord word = (FullWord) v.getTag();
        if (v.getId() == R.id.ArrawConfig) {
            Intent it = new Intent(theAct, WordExample.class);
            it.putExtra("WordName", word.getSentence());
            it.putExtra("WordID", word.getWordID());
            // The dictionary meaning from getWordTrans is passed under the BookTrans key.
            it.putExtra("BookTrans", word.getWordTrans());
            theAct.startActivity(it);
        } else {
            RealSpeak(word);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FullWord theWord = getItem(position);
        // Each call inflates a new row inside a fresh LinearLayout, whose background takes
        // BackColor.
        LinearLayout view = new LinearLayout(getContext());
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vi.inflate(resourceId, view, true);
        view.setBackgroundColor(BackColor);
        LinearLayout TheRecite = (LinearLayout) view.findViewById(R.id.ReciteWord);
        LinearLayout llSymbol = (LinearLayout) view.findViewById(R.id.LinsenaSymbol);
        TextView tvFileName = (TextView) view.findViewById(R.id.tvFileName1);
        TextView tvSpelling = (TextView) view.findViewById(R.id.spelling);
        TextView tvArrow = (TextView) view.findViewById(R.id.ArrawConfig);
        TextView tvExplain = (TextView) view.findViewById(R.id.info);
        TextView tvSymbol = (TextView) view.findViewById(R.id.WordSymbol);
        // The recite block and spelling view of the shared layout are hidden here; the title goes
        // into tvFileName.
        TheRecite.setVisibility(View.GONE);
        tvSpelling.setVisibility(View.GONE);
        tvFileName.setTextSize(FontSize);
        tvFileName.setTextColor(ForeColor);
        tvFileName.setText(theWord.getSentence());
        String symbol = theWord.getWordSymbol();
        // Without a symbol the whole symbol block is hidden, leaving nothing to tap for sound.
        if (symbol == null || symbol.isEmpty()) {
            llSymbol.setVisibility(View.GONE);
        } else {
            llSymbol.setVisibility(View.VISIBLE);
            tvSymbol.setText(symbol);
            tvSymbol.setTypeface(tf);
            tvSymbol.setTag(theWord);
            tvSymbol.setOnClickListener(this);
        }
        tvArrow.setTag(theWord);
        tvArrow.setOnClickListener(this);
        tvExplain.setTextColor(ForeColor);
        tvExplain.setText(theWord.getWordTrans());
        // touchListener is null when setData1 ran before setTheAct, which leaves the meaning
        // without a touch listener.
        tvExplain.setOnTouchListener(touchListener);
        return view;
    }
}
