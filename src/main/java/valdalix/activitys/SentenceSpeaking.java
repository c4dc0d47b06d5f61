/*
 * Lets a user practise speaking a group of sentences from one category. It loads a batch of items
 * for the category into the pool theWords, picks a random group of GroupWordCount distinct items
 * into items, and shows that group in the list. The user records to one file per user, plays it
 * back, and marks the group good or bad. Marking queues one recite record per shown item, removes
 * those items from theWords and draws a new group. getGroupWord fetches a new batch when the pool
 * runs low and Over is still false, while Recording and mMediaRecorder are kept in step by
 * startRecord and stopRecord.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.PermissionUtils;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SentenceSpeaking extends Activity implements View.OnClickListener {

    /**
     * Joined after the user name and category ID to form the settings key, so each user and
     * category keeps its own group size.
     */
    private static final String IndentString = "SentenceSpeaking";
    /**
     * Reset to 24 before each fetch; InitialWords raises it to the highest Recite_Random in the
     * batch and adds one, so a batch whose maximum is 30 gives 31, and one with all values at or
     * below 24 gives 25.
     */
    int GIntervalIndex = 24;
    /**
     * When more items may exist (Over false) and the pool holds fewer than this many, getGroupWord
     * fetches a new batch before drawing.
     */
    static final int LimitWordZoneCount = 24;
    /**
     * A fetch that returns fewer items than this sets Over, which stops any further fetching.
     */
    public static final int GGroupWordCount = 60;
    /**
     * Number of items drawn per group; loaded from settings and limited to 1..9 when edited in the
     * dialog.
     */
    private int GroupWordCount;
    private int CategoryID;
    private String TheIndentName;
    private StoreFile data1;

    ListView lvPerson;
    TextView leftTxt, rightTxt, SoundLength;
    Button btnPlay, btnRecord, btnBad, btnGood;
    LinearLayout dbOperatePanel, LinearLayoutSoundLength;
    TextView dbMaintainTitleBtn;
    /**
     * The one recording path for the user; each new recording overwrites it, and playback and the
     * length label both read from it.
     */
    String filePath;
    private MediaPlayer mMediaPlayer;

    private Handler handler = new Handler();

    MediaRecorder mMediaRecorder;

    private List<JSONObject> items = new ArrayList<>();

    /**
     * True only between a successful start in startRecord and the next stopRecord; while set,
     * marking a group does nothing.
     */
    private boolean Recording = false;

    /**
     * The batch most recently returned by Util.GR2GetWords, before InitialWords turns it into the
     * pool.
     */
    private JSONArray theNewWords;
    /**
     * The pool that groups are drawn from; marked items are removed from it, and each new batch
     * replaces it.
     */
    private JSONArray theWords;

    String sfileName;
    public static final int MAX_LENGTH = 1000 * 600;// 最大录音时长1000*60*10;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in onCreate through PermissionUtils.isGrantRecordAudio;
        // only the first result entry is examined.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinsenaUtil.DisplayToastLong("获得授权！");
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinsenaUtil.DisplayToastLong("无法录音！");
                    }
                });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sentence_speaking);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry CategoryID as an int extra.
        CategoryID = extras.getInt("CategoryID");

        TheIndentName = LinsenaUtil.getUserName() + String.valueOf(CategoryID) + IndentString;
        // Reads the group size stored under the per-user, per-category key that ChangeGroupNumber
        // writes back.
        GroupWordCount =LinsenaUtil.ReadIniInt(SentenceSpeaking.this, TheIndentName,1);

        mMediaPlayer = new MediaPlayer();

        dbOperatePanel = findViewById(R.id.Operate7);
        LinearLayoutSoundLength = findViewById(R.id.LinearLayoutSoundLength);
        LinearLayoutSoundLength.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(SentenceSpeaking.this)]);

        rightTxt = findViewById(R.id.right_txt);
        leftTxt = findViewById(R.id.left_txt);
        SoundLength = findViewById(R.id.SoundLength);
        dbMaintainTitleBtn = findViewById(R.id.dbMaintainTitle);

        btnRecord = findViewById(R.id.btnRecord);
        btnPlay = findViewById(R.id.btnPlay);
        btnGood = findViewById(R.id.btnGood);
        btnBad = findViewById(R.id.btnBad);

        rightTxt.setOnClickListener(this);
        rightTxt.setText("  "+String.valueOf(GroupWordCount)+"  ");

        filePath =
                LinsenaUtil.getUserDir()+
                        LinsenaUtil.getUserName() + ".m4a";

        // Shows the length of any recording left at filePath from an earlier session.
        showSoundLength();

        PermissionUtils.isGrantRecordAudio(this, 1);

        // Request with OperateType 1 that stores this category in the user's User_ReciteContent
        // field; if building it throws, the partly filled object is still sent.
        JSONObject json = new JSONObject();
        try {
            json.put("OperateType", 1);
            json.put("UserID", LinsenaUtil.getUserID());
            json.put("FieldName", "User_ReciteContent");
            json.put("FieldValue", CategoryID);
        } catch (Exception e) {
        }

        Util.GR2ConfigUserInfo(json);

        // First batch; GIntervalIndex is reset first so InitialWords computes it from this batch
        // alone.
        theNewWords=Util.GR2GetWords(CategoryID);
        GIntervalIndex = 24;
        InitialWords(theNewWords);

        // A null pool or one smaller than a full batch of 60 means the source has nothing more to
        // give, so no later refill is tried.
        Over=false;
        if (theWords==null) {
            Over=true;
        } else {
            if (theWords.length()<GGroupWordCount)Over=true;
        }

        lvPerson = findViewById(R.id.lvPerson);
        lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
        lvPerson.setDividerHeight(1);
        // Tapping a row flips Word_ErrorFlag between 0 and 1 on that item and redraws with
        // ShowWords(false), which keeps the same group.
        lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                JSONObject aWord = items.get(position);
                try {
                    if (aWord.getInt("Word_ErrorFlag") == 0) {
                        aWord.put("Word_ErrorFlag", 1);
                    } else {
                        aWord.put("Word_ErrorFlag", 0);
                    }
                    ShowWords(false);
                } catch (Exception e) {
                }
            }
        });

        // Database helper used here to style the buttons and handed to the list adapter and to
        // onActivityResult.
        data1 = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");

        data1.InitialButton(btnRecord, "开始录音", 16,
                LinsenaUtil.GetWhiteColor(this),
                R.drawable.night_button, SentenceSpeaking.this);
        data1.InitialButton(btnPlay, "播放录音", 16,
                LinsenaUtil.GetWhiteColor(this),
                R.drawable.night_button, SentenceSpeaking.this);
        data1.InitialButton(btnGood, "效果好", 16,
                LinsenaUtil.GetWhiteColor(this),
                R.drawable.night_button, SentenceSpeaking.this);
        data1.InitialButton(btnBad, "效果差", 16,
                LinsenaUtil.GetWhiteColor(this),
                R.drawable.night_button, SentenceSpeaking.this);

        SoundLength.setOnClickListener(this);

        btnBad.setOnClickListener(this);

        // Draws the first group.
        ShowWords(true);

    }

    /**
     * Refills the pool when it is low, then clears items and draws GroupWordCount entries with
     * distinct Word_ID at random. If the pool is null or smaller than the group size, items stays
     * empty and the list shows nothing. Any JSON error ends the draw silently, leaving whatever
     * was added so far.
     */
    void getGroupWord() {
        try {

            // The new batch replaces theWords; InitialWords carries Recite_Random over for any
            // Word_ID already in the old pool.
            if ((!Over) && (theWords.length() < LimitWordZoneCount)) {
                theNewWords = Util.GR2GetWords(CategoryID);
                GIntervalIndex = 24;

                InitialWords(theNewWords);

                Over = false;
                if (theWords == null) {
                    Over = true;
                } else {
                    if (theWords.length() < GGroupWordCount) Over = true;
                }
            }

            items.clear();

            if (theWords == null) return;

            if (theWords.length() < GroupWordCount) return;

            // pick GroupWordCount distinct words at random
            for (int i = GroupWordCount; i > 0; ) {
                // A random index in the pool; the draw is kept only if its Word_ID is not yet in
                // items, so i drops once per new item. With a pool of 30 and a group of 5, draws
                // repeat until five distinct IDs are in.
                int k = (int) (Math.random() * theWords.length());
                if (k < 0 || k >= theWords.length()) continue;

                boolean FindIT = false;
                for (int j = 0; j < items.size(); j++) {
                    JSONObject aWord = theWords.getJSONObject(k);
                    if (items.get(j).getInt("Word_ID") == aWord.getInt("Word_ID")) {
                        FindIT = true;
                        break;
                    }
                }
                if (!FindIT) {
                    items.add(theWords.getJSONObject(k));
                    i--;
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: source, then output format
     * before encoder, output file, then prepare before start. An existing instance is reused when
     * one is held.
     */
    public void startRecord() {
        SoundLength.setText("");
        try {
            if (mMediaRecorder == null) {
                mMediaRecorder = new MediaRecorder();
            }

            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setMaxDuration(MAX_LENGTH);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(filePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            btnRecord.setText("停止录音");
            Recording = true;
        } catch (Exception e) {

            btnRecord.setText("开始录音");
            // The recorder is released and dropped after a failure so the next attempt starts with
            // a fresh instance.
            if (mMediaRecorder != null) mMediaRecorder.release();
            mMediaRecorder = null;
            Log.i("failed!", e.getMessage());
        }
    }

    /**
     * Opens the recording with a throwaway player only to read its duration in milliseconds; 12345
     * ms shows as 12秒345毫秒. On any failure the label stays blank, and the player is released
     * either way.
     */
    public void showSoundLength() {
        SoundLength.setText("");
        File file = new File(filePath);
        if (file.exists()) {
            MediaPlayer tmp = new MediaPlayer();
            try {
                tmp.setDataSource(filePath);
                tmp.prepare();
                int mTimeDiff = tmp.getDuration();
                SoundLength.setText(String.valueOf(Math.abs(mTimeDiff / 1000))
                        + "秒" + mTimeDiff % 1000 + "毫秒");
            } catch (Exception e) {

            }
            tmp.release();
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for example
     * when stopped right after starting; that path resets and releases instead, so the recorder is
     * dropped in both cases.
     */
    public void stopRecord() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
                mMediaRecorder.release();
                mMediaRecorder = null;
            } catch (RuntimeException e) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
            }

        }
        btnRecord.setText("开始录音");
        showSoundLength();
        Recording = false;
    }

    /**
     * A recording in progress is stopped first and the calling thread then sleeps one second
     * before playback. The shared player is stopped and reset so it can take a new source,
     * prepared asynchronously, and started from the prepared callback.
     */
    public void PlayRecord() {
        if (Recording) {
            stopRecord();
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }
        }
        File file = new File(filePath);
        if (file.exists()) {
            try {
                // 停止正在播放的音乐
                mMediaPlayer.stop();
                // 重置音频流
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(filePath);
                mMediaPlayer.prepareAsync();

                mMediaPlayer
                        .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer arg0) {
                                mMediaPlayer.start();
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; the record button toggles between starting and stopping a
        // recording.
        if (btnRecord == v) {
            if (!Recording) {
                startRecord();
            } else {
                stopRecord();
            }
        }

        if (btnPlay == v) {
            PlayRecord();
        }

        if (SoundLength == v) {
            PlayRecord();
        }

        // Bad and good both read the stored user record and submit the group, differing only in
        // the value passed: User_FirstValue for bad and User_Addition for good. A new group is
        // drawn unless a recording is running.
        if (btnBad == v) {
            try {
                JSONObject HisJson = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
                ProcessGroupWord(HisJson.getInt("User_FirstValue"));
                if (!Recording) ShowWords(true);
            } catch (Exception e) {
            }
        }

        if (btnGood == v) {

            try {
                JSONObject HisJson = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
                ProcessGroupWord(HisJson.getInt("User_Addition"));
                if (!Recording) ShowWords(true);
            } catch (Exception e) {
            }
        }

        if (rightTxt == v) {
            ChangeGroupNumber();
        }
    }

    /**
     * Number-only dialog prefilled with the current size. On OK a non-empty entry is parsed and
     * limited to 1..9, so 15 becomes 9 and 0 becomes 1; it is then saved under the settings key,
     * shown in rightTxt and a new group is drawn. An empty entry changes nothing.
     */
    private void ChangeGroupNumber() {
        //创建一个AlertDialog对象
        AlertDialog.Builder builder = new AlertDialog.Builder(SentenceSpeaking.this);
        //设置图标和标题
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请输入每组词数：");
        //加载自定义的对话框布局
        View dialogView = LayoutInflater.from(SentenceSpeaking.this).inflate(R.layout.dialog, null);
        builder.setView(dialogView);    //加载自定义对话框布局
        String CountText = String.valueOf(GroupWordCount);
        final EditText txtFileName = dialogView.findViewById(R.id.NewFilename);
        txtFileName.setHint("每组词数");
        txtFileName.setInputType(InputType.TYPE_CLASS_NUMBER);
        txtFileName.setText(CountText);
        txtFileName.setSelection(CountText.length());
        //点击事件
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                String NewCount = txtFileName.getText().toString().trim();
                if (!NewCount.isEmpty()) {
                    GroupWordCount=Integer.parseInt(NewCount);
                    GroupWordCount = Math.min(9, GroupWordCount);
                    GroupWordCount = Math.max(1, GroupWordCount);
                    LinsenaUtil.WriteIniInt(SentenceSpeaking.this,TheIndentName,GroupWordCount);
                    rightTxt.setText("  "+String.valueOf(GroupWordCount)+"  ");
                    ShowWords(true);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    /**
     * With UpData true a new group is drawn first; with false the adapter is rebuilt over the
     * current items, as after toggling a row's flag. A fresh adapter with colours, text size and
     * the phonetic font from assets is set on each call.
     */
    private void ShowWords(boolean UpData) {

        if (UpData) getGroupWord();

        SentenceArrayAdapte chatArrayAdapter =
                new SentenceArrayAdapte(this, R.layout.sentence_item, items);

        chatArrayAdapter.setForeColor(Color.BLACK);
        chatArrayAdapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
        chatArrayAdapter.setFontSize(LinsenaUtil.GetTextSize(this));
        chatArrayAdapter.setTf(Typeface.createFromAsset(getAssets(), "fonts/phonetic.ttf"));
        chatArrayAdapter.setTheAct(this);
        chatArrayAdapter.setData1(data1);
        lvPerson.setAdapter(chatArrayAdapter);
    }

    private void ProcessGroupWord(int AdditionImprove) {

        // Marking is refused while recording so the group on screen cannot change under the user.
        if (Recording) return;

        final JSONObject cmd = new JSONObject();
        JSONArray params = new JSONArray();

        try {
            cmd.put("OperateType", 26);

            for (int i = 0; i < items.size(); i++) {
                JSONObject aWord = items.get(i);

                int BookID = aWord.getInt("Book_ID");
                int WordID = aWord.getInt("Word_ID");
                // The count sent is one above the item's Recite_Count; 3 is sent as 4.
                int UserRecallCount = aWord.getInt("Recite_Count") + 1;
                JSONObject reciteInfo = Util.CreateReciteInfo(26, CategoryID, LinsenaUtil.getUserID(), BookID,
                        WordID, AdditionImprove, UserRecallCount, 0, "", "");
                reciteInfo.put("WordCategoryID", aWord.getInt("Category_ID"));
                params.put(reciteInfo);

                // Removes the first match found scanning from the end, so a marked item cannot be
                // drawn again from this pool.
                for (int k = theWords.length() - 1; k >= 0; k--) {
                    JSONObject itemObject = theWords.getJSONObject(k);
                    int wordIDTemp = itemObject.getInt("Word_ID");
                    if (wordIDTemp == WordID) {
                        theWords = LinsenaUtil.removeFromJsonArray(theWords, k);
                        break;
                    }
                }
            }
            cmd.put("params", params);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Util.GR2ReciteMultiWord(cmd);
                }
            };
            // The batch is sent 20 ms later through the activity's handler rather than inside the
            // click.
            handler.postDelayed(runnable, 20);

        } catch (Exception e) {

        }
    }

    /**
     * Prepares a fetched batch and makes it the pool: Recite_Random and Book_Index start at 0, and
     * Recite_Random is copied from the item with the same Word_ID in the old pool. The highest
     * value raises GIntervalIndex. Type 3 items with a non-empty Word_AidRecite take Word_Content
     * as that field, and type 4 items copy Word_Content into Word_Title. A null or empty batch
     * leaves theWords and GIntervalIndex unchanged.
     */
    private void InitialWords(JSONArray Words) {
        int i;

        if ((Words == null) || (Words.length() <= 0)) return;
        for (i = 0; i < Words.length(); i++) {
            try {
                Words.getJSONObject(i).put("Recite_Random", 0);
                Words.getJSONObject(i).put("Book_Index", 0);

                if ((theWords != null) && (theWords.length() > 0)) {
                    for (int k = 0; k < theWords.length(); k++) {
                        if (Words.getJSONObject(i).getInt("Word_ID") == theWords.getJSONObject(k).getInt("Word_ID")) {
                            Words.getJSONObject(i).put("Recite_Random", theWords.getJSONObject(k).getInt("Recite_Random"));
                            break;
                        }
                    }
                }

                if (Words.getJSONObject(i).getInt("Recite_Random") > GIntervalIndex) {
                    GIntervalIndex = Words.getJSONObject(i).getInt("Recite_Random");
                }

                if (!Words.getJSONObject(i).getString("Word_AidRecite").isEmpty()) {
                    if (Words.getJSONObject(i).getInt("Word_Type") == 3) {
                        Words.getJSONObject(i).put("Word_AidRecite", Words.getJSONObject(i).getString("Word_Content"));
                    }
                }

                if (Words.getJSONObject(i).getInt("Word_Type") == 4) {
                    Words.getJSONObject(i).put("Word_Title", Words.getJSONObject(i).getString("Word_Content"));
                }

            } catch (Exception e) {
            }
        }

        GIntervalIndex = GIntervalIndex + 1;
        theWords = Words;

    }

    /**
     * Set when the last fetch was null or held fewer than GGroupWordCount items; getGroupWord
     * fetches only while this is false.
     */
    boolean Over;
    private static final int SearchWordRequest=19;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for code 19 are passed to the database helper with its current word name; code
        // 51 opens CloudDir whatever the result code.
        if (requestCode == SearchWordRequest) {
            data1.ExecuteActivityResult(requestCode, resultCode, data1.GetWordName(), SentenceSpeaking.this);
        }

        if (requestCode == 51) {
            Intent intent = new Intent();
            intent.setClass(this, CloudDir.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen ends a recording in progress and releases the player.
        if (Recording) stopRecord();
        mMediaPlayer.release();
        super.onDestroy();
    }

}
