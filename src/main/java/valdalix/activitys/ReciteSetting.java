/*
 * Shows nine numeric or yes/no recitation settings from the user's stored JSON item and lets the
 * user change each one through ChooseValue. Each setting is described by one comma-separated spec
 * string: caption, item type, request code, a %d slot and an @-separated choice list. The same
 * spec appears in ShowContent for the caption and in onClick for editing. onClick hands the spec
 * to ChangeChoice, which formats it into the Param extra and starts ChooseValue with the spec's
 * request code. onActivityResult maps that code back to a field, saves the result code as the new
 * value, reports it through Util.GR2ConfigUserInfo and redraws the captions.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import valdalix.database.StoreFile;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

public class ReciteSetting extends Activity implements View.OnClickListener {
    TextView tvTimerSetting;
    ListView lvPerson;
    ImageButton rightTopBtn;
    /**
     * Caption views and their rows share an index, so mSetupTVs[i] and mSetupTRs[i] belong to one
     * setting; slots 7 and 8 hold the views numbered 18 and 19.
     */
    private TextView[] mSetupTVs = new TextView[9];
    private TableRow[] mSetupTRs = new TableRow[9];
    private StoreFile data;
    /**
     * Sent as OperateType in every settings update built by onActivityResult.
     */
    public static final int conConfigUser = 1;
    private LinearLayout FilterLinearLayout;
    TextView tvFilterPrompt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recite_setting);
        this.tvTimerSetting = (TextView) this
                .findViewById(R.id.TimerSetting);
        this.data = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");
        mSetupTVs[0] = (TextView) this.findViewById(R.id.PageTextview1);
        mSetupTVs[1] = (TextView) this.findViewById(R.id.PageTextview2);
        mSetupTVs[2] = (TextView) this.findViewById(R.id.PageTextview3);
        mSetupTVs[3] = (TextView) this.findViewById(R.id.PageTextview4);
        mSetupTVs[4] = (TextView) this.findViewById(R.id.PageTextview5);
        mSetupTVs[5] = (TextView) this.findViewById(R.id.PageTextview6);
        mSetupTVs[6] = (TextView) this.findViewById(R.id.PageTextview7);
        mSetupTVs[7] = (TextView) this.findViewById(R.id.PageTextview18);
        mSetupTVs[8] = (TextView) this.findViewById(R.id.PageTextview19);
        mSetupTRs[0] = (TableRow) this.findViewById(R.id.more_page_row1);
        mSetupTRs[1] = (TableRow) this.findViewById(R.id.more_page_row2);
        mSetupTRs[2] = (TableRow) this.findViewById(R.id.more_page_row3);
        mSetupTRs[3] = (TableRow) this.findViewById(R.id.more_page_row4);
        mSetupTRs[4] = (TableRow) this.findViewById(R.id.more_page_row5);
        mSetupTRs[5] = (TableRow) this.findViewById(R.id.more_page_row6);
        mSetupTRs[6] = (TableRow) this.findViewById(R.id.more_page_row7);
        mSetupTRs[7] = (TableRow) this.findViewById(R.id.more_page_row18);
        mSetupTRs[8] = (TableRow) this.findViewById(R.id.more_page_row19);
        // A row and its text view start the same edit, so onClick lists each pair of IDs as shared
        // cases.
        for (int i = 0; i < mSetupTRs.length; i++) {
            mSetupTRs[i].setOnClickListener(this);
        }
        for (int i = 0; i < mSetupTVs.length; i++) {
            mSetupTVs[i].setOnClickListener(this);
        }
    }


    // The request code names the setting field; the result code carries the chosen value
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a stored settings item nothing is saved, but the captions are still redrawn
        // below.
        JSONObject SettingItem = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
        if (SettingItem != null) {
            try {
                JSONObject ReturnValue = new JSONObject();
                String FieldName = "";
                // These codes must match the third field of the spec strings in onClick, because
                // ChangeChoice uses that field as the request code; an unknown code leaves
                // FieldName empty and nothing is written.
                if (requestCode == 20) {
                    FieldName = "User_TopLevel";
                }
                if (requestCode == 6) {
                    FieldName = "User_Speed";
                }
                if (requestCode == 7) {
                    FieldName = "User_Addition";
                }
                if (requestCode == 31) {
                    FieldName = "User_Addition2";
                }
                if (requestCode == 1) {
                    FieldName = "User_FirstValue";
                }
                if (requestCode == 2) {
                    FieldName = "User_SecondValue";
                }
                if (requestCode == 14) {
                    FieldName = "User_PronounceWord";
                }
                if (requestCode == 26) {
                    FieldName = "User_DelayTime";
                }
                if (requestCode == 27) {
                    FieldName = "User_ReciteTime";
                }
                if (!FieldName.isEmpty()) {
                    // The new value is first written locally with WriteJson and then reported with
                    // the same field name and value.
                    SettingItem.put(FieldName,resultCode);
                    ReturnValue.put("OperateType", conConfigUser);
                    ReturnValue.put("UserID", LinsenaUtil.getUserID());
                    ReturnValue.put("FieldName", FieldName);
                    ReturnValue.put("FieldValue", resultCode);
                    LinsenaUtil.WriteJson("LinsenaUserJsonItem", SettingItem);
                    Util.GR2ConfigUserInfo(ReturnValue);
                    // Keeps the second value at or below the first: with User_FirstValue 5 and
                    // User_SecondValue 8, the second becomes 5, is saved again and sent as a
                    // second update. This check runs after any field change, not only after the
                    // two score values.
                    if (SettingItem.getInt("User_FirstValue") < SettingItem.getInt("User_SecondValue")) {
                        SettingItem.put("User_SecondValue", SettingItem.getInt("User_FirstValue"));
                        ReturnValue.put("OperateType", conConfigUser);
                        ReturnValue.put("UserID", LinsenaUtil.getUserID());
                        ReturnValue.put("FieldName", "User_SecondValue");
                        ReturnValue.put("FieldValue", SettingItem.getInt("User_FirstValue"));
                        LinsenaUtil.WriteJson("LinsenaUserJsonItem", SettingItem);
                        Util.GR2ConfigUserInfo(ReturnValue);
                    }
                }
            } catch (Exception e) {

            }
        }
        // Runs even when saving failed, so the captions show whatever is stored.
        ShowContent();
    }

    /**
     * Fills the nine captions from the stored item in the same order as mSetupTVs. All calls share
     * one try, so a missing key or a bad choice index stops the remaining captions from being
     * updated.
     */
    private void ShowContent() {
        JSONObject SettingItem = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
        if(SettingItem != null){
            try{
                mSetupTVs[0].setText(GetChoiceCaption("牢记分值线,1,20,%d,30@800@10", SettingItem.getInt("User_TopLevel")));
                mSetupTVs[1].setText(GetChoiceCaption("记忆能力,1,6,%d,1@100@1", SettingItem.getInt("User_Speed")));
                mSetupTVs[2].setText(GetChoiceCaption("第一次分值,1,1,%d,1@100@1", SettingItem.getInt("User_FirstValue")));
                // The %d in the choice list is left unfilled here; GetChoiceCaption shows type 1
                // values as plain numbers and never reads the list for them.
                mSetupTVs[3].setText(GetChoiceCaption("第二次分值,1,2,%d,-100@%d@1", SettingItem.getInt("User_SecondValue")));
                mSetupTVs[4].setText(GetChoiceCaption("单词发音,2,14,%d,否@是", SettingItem.getInt("User_PronounceWord")));
                mSetupTVs[5].setText(GetChoiceCaption("判断时间,1,26,%d,1000@10000@500", SettingItem.getInt("User_DelayTime")));
                mSetupTVs[6].setText(GetChoiceCaption("记忆时间,1,27,%d,1000@10000@500", SettingItem.getInt("User_ReciteTime")));
                mSetupTVs[7].setText(GetChoiceCaption("加分分值1,1,7,%d,20@600@10", SettingItem.getInt("User_Addition")));
                mSetupTVs[8].setText(GetChoiceCaption("加分分值2,1,31,%d,60@1000@20", SettingItem.getInt("User_Addition2")));
            }catch (Exception e){

            }
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on each return to the screen, including after ChooseValue closes.
        this.ShowContent();
    }
    /**
     * Builds "Title(value)" from a spec. Type 1 shows the number itself; type 2 uses it as an
     * index into the @-separated list, so "单词发音,2,14,%d,否@是" with 1 gives "单词发音(是)". Specs with
     * fewer than five fields, or with another type, return the fallback text.
     */
    private String GetChoiceCaption(String Text, int UserValue) {
        String Result = "出错了";
        String[] Pas = Text.split(",");
        if (Pas.length >= 5) {
            String Title = Pas[0];
            int ItemType = Integer.parseInt(Pas[1]);
            String Value = Pas[4];
            String[] Values = Value.split("@");
            if (ItemType==2) {
                // An index outside the list throws, and the exception is absorbed by the catch in
                // ShowContent.
                Result = Title + "(" + Values[UserValue] + ")";
            }
            if (ItemType==1) {
                Result = Title + "(" + UserValue + ")";
            }
        }
        return Result;
    }

    /**
     * Formats the spec with the current value and User_FirstValue. The first %d takes the value; a
     * second %d, present only in the second-score spec, takes the first value, so "-100@%d@1"
     * becomes "-100@5@1" when User_FirstValue is 5. String.format ignores the extra argument in
     * specs that have a single %d.
     */
    private void ChangeChoice(String Text, int UserValue) {
        Intent intent = new Intent();
        intent.setClass(this, ChooseValue.class);
        JSONObject SettingItem = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
        try {
            int FirstValue = SettingItem.getInt("User_FirstValue");
            // If reading the item fails, the chooser is still started, only without the Param
            // extra.
            intent.putExtra("Param", String.format(Text, UserValue, FirstValue));
        } catch (Exception e) {
        }
        // The request code comes from the unformatted spec; onActivityResult depends on it to know
        // which field changed.
        String[] Pas = Text.split(",");
        if (Pas.length >= 3) {
            startActivityForResult(intent, Integer.parseInt(Pas[2]));
        }

    }

    @Override
    public void onClick(View v) {
        // A null item makes getInt throw, the catch absorbs it, and no chooser opens.
        JSONObject SettingItem = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
        try {
            switch (v.getId()) {
                case R.id.PageTextview1:
                case R.id.more_page_row1:
                    ChangeChoice("牢记分值线,1,20,%d,30@800@10", SettingItem.getInt("User_TopLevel"));
                    break;
                case R.id.PageTextview18:
                case R.id.more_page_row18:
                    ChangeChoice("加分分值1,1,7,%d,20@600@10", SettingItem.getInt("User_Addition"));
                    break;
                case R.id.PageTextview2:
                case R.id.more_page_row2:
                    ChangeChoice("记忆能力,1,6,%d,1@100@1", SettingItem.getInt("User_Speed"));
                    break;
                case R.id.PageTextview3:
                case R.id.more_page_row3:
                    ChangeChoice("第一次分值,1,1,%d,1@100@1", SettingItem.getInt("User_FirstValue"));
                    break;
                case R.id.PageTextview4:
                case R.id.more_page_row4:
                    ChangeChoice("第二次分值,1,2,%d,-100@%d@1", SettingItem.getInt("User_SecondValue"));
                    break;
                case R.id.PageTextview5:
                case R.id.more_page_row5:
                    ChangeChoice("单词发音,2,14,%d,否@是", SettingItem.getInt("User_PronounceWord"));
                    break;
                case R.id.PageTextview6:
                case R.id.more_page_row6:
                    ChangeChoice("判断时间,1,26,%d,1000@10000@500", SettingItem.getInt("User_DelayTime"));
                    break;
                case R.id.PageTextview7:
                case R.id.more_page_row7:
                    ChangeChoice("记忆时间,1,27,%d,1000@10000@500", SettingItem.getInt("User_ReciteTime"));
                    break;
                case R.id.PageTextview19:
                case R.id.more_page_row19:
                    ChangeChoice("加分分值2,1,31,%d,60@1000@20", SettingItem.getInt("User_Addition2"));
                    break;
            }
        } catch (Exception e) {
        }
    }

    public static final int READING_WORD_DB_ID = 6;
}
