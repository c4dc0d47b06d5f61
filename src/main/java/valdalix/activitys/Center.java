/*
 * Hub screen for one recitation category. It picks a category ID from the TIME_FUNCTION_ID extra,
 * reports it to the server as the user's current content, and lists five recite counts. The learn
 * button starts Recite or SentenceSpeaking depending on the category. The reset button opens a
 * popup menu built on StoreFile. Returns under request code 29, and every onResume, refresh the
 * counts.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

public class Center extends Activity implements View.OnClickListener {

    public static final int MENU_SETTING = Menu.FIRST;
    public static final int MENU_ABOUT = Menu.FIRST + 1;
    public static final int MENU_CONTACT = Menu.FIRST + 2;
    public static final String LinsenaTextSize = "LinsenaTextSize";
    public static final String LinsenaWhitColor = "LinsenaWhitColor";
    public static final String LinsenaWhitColorFactor = "LinsenaWhitColorFactor";
    public static final String BackGroundColorName = "BackGroundColor";
    public static final String BackGroundImageIndex = "BackGroundImage";
    public static final String OSSCloudDirName = "OSSCloudDir";
    public static final String ShowTranslation = "ShowTranslation";
    public static final String APP_PATH = Environment.getExternalStorageDirectory() + File.separator + "LinsenaRecite3" + File.separator;
    /**
     * Built from Main.APP_PATH, not from this class's APP_PATH.
     */
    public static final String Download_Temp_PATH = Main.APP_PATH + "Temp" + File.separator;
    public static String BOOKNAME = "BOOKNAME";
    public static final String Location = "LinsenaRecite3";
    public static final String activeDBName1 = "DBName";
    public static final String ExampleFileName = "Example1.db";
    public static final String ReciteInfoFileName = "ReciteInfo.mdb";

    RelativeLayout relativeLayout = null;

    private String sInfo = "";
    private Button learnBu;
    private ImageButton resetBu;
    private StoreFile data1;
    private TextView BookCaption;
    ListView lvPerson;
    private String sTitle = "综合内容";
    private int CategoryID = 0;
    private int iFunctionID = 0;
    private List<String> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 设置Back键 和 音量键 控制的是 music 的音量

        super.onCreate(savedInstanceState);
        setContentView(R.layout.center);

        Bundle extras = getIntent().getExtras();
        iFunctionID = extras.getInt("TIME_FUNCTION_ID");

        // Maps the function ID to a category: 1 gives 23, 2 gives 21, 3 gives 22, and 0 or any
        // other value gives 0. The default branch keeps the initial title.
        switch (iFunctionID) {
            case 1:
                CategoryID = 23;
                sTitle = "单词听力";
                break;
            case 2:
                sTitle = "单词造句";
                CategoryID = 21;
                break;
            case 3:
                sTitle = "词语造句";
                CategoryID = 22;
                break;
            case 0:
                CategoryID = 0;
                sTitle = "综合内容";
                break;
            default:
                CategoryID = 0;
                break;
        }

        // Tells the server which category the user now recites. An exception from put is
        // swallowed, and the object is sent even if only partly filled.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OperateType", 1);
            jsonObject.put("UserID", LinsenaUtil.getUserID());
            jsonObject.put("FieldName", "User_ReciteContent");
            jsonObject.put("FieldValue", CategoryID);
        } catch (Exception ex) {
        }
        Util.GR2ConfigUserInfo(jsonObject);

        InitialInterface();
        // The notebook database sits in the user's directory, and in this class it only serves the
        // reset popup menu.
        data1 = new StoreFile(LinsenaUtil.getUserDir() + "笔记本" + ".db");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the counts reflect recitation done elsewhere.
        ShowInformation();
    }

    private void SetButtonResource() {
        int iWhitColor = LinsenaUtil.GetWhiteColor(this);
        learnBu.setBackgroundResource(R.drawable.night_button);
        learnBu.setTextColor(iWhitColor);
    }

    private void ShowInformation() {
        // Detaching the old adapter first means the list shows nothing stale while the new counts
        // are built.
        lvPerson.setAdapter(null);
        ShowBookInfo();
    }

    /**
     * 显示内容
     */
    private void ShowBookInfo() {

        int iAllReciteCount = 0;//所有单词数量
        int iReciteCount = 0;//当前待记数量
        int iRememberTodayCount = 0;
        int iNewReciteToday = 0;
        int iJailRecite = 0;

        // The labels below read iCount[0] to iCount[4] in order: total words, pending, remembered
        // today, new today, firmly remembered.
        int[] iCount = Util.GR2GetReciteCount(CategoryID);
        String[] sBookInfoDesc = new String[]{"总词汇量:", "当前待记:", "今天已记:", "今天新记:", "牢记数量:"};

        iAllReciteCount = iCount[0];
        iReciteCount = iCount[1];
        iRememberTodayCount = iCount[2];
        iNewReciteToday = iCount[3];
        iJailRecite = iCount[4];

        int[] iLB = new int[]{iAllReciteCount, iReciteCount, iRememberTodayCount, iNewReciteToday, iJailRecite};
        // The shared items list is cleared so repeated refreshes do not append duplicate rows.
        items.clear();

        for (int i = 0; i < sBookInfoDesc.length; i++) {
            // Zero-pads each count to five digits, so 42 shows as 00042, and larger values print
            // in full.
            sInfo = sBookInfoDesc[i] + String.format("%05d", iLB[i]);
            items.add(sInfo);
        }

        MyArrayAdapter3 adapter = new MyArrayAdapter3(this, R.layout.localdb_item, items);
        adapter.setForeColor(Color.BLACK);
        lvPerson.setAdapter(adapter);
    }

    private void InitialInterface() {
        learnBu = (Button) findViewById(R.id.learn);
        learnBu.setOnClickListener(this);

        resetBu = (ImageButton) findViewById(R.id.right_btn6);
        resetBu.setOnClickListener(this);

        learnBu.setTextSize(16);
        learnBu.setText("开始记忆");

        BookCaption = (TextView) findViewById(R.id.BookCaption);

        BookCaption.setText(sTitle);

        lvPerson = (ListView) findViewById(R.id.lvPerson);
        // The divider gets the user's color, but its height is set to 0 below, so dividers take no
        // space.
        lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(Center.this)));

        lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Any row opens the selected books list, and the tapped position is not used.
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                ShowAllSelectedBooks();
            }
        });
        lvPerson.setDividerHeight(0);

        relativeLayout = (RelativeLayout) findViewById(R.id.background);
        SetButtonResource();
    }

    //显示已选课本
    void ShowAllSelectedBooks() {
        Intent myIntent = new Intent();
        myIntent.putExtra("CategoryID", CategoryID);
        // Mode 19 lists books already chosen for this category, while mode 5 is sent elsewhere for
        // a first pick.
        myIntent.putExtra("GetBooksType", 19);

        myIntent.setClass(Center.this, SelectedBooks.class);
        startActivity(myIntent);
    }

    void Setting() {
        Intent myIntentSetting = new Intent();
        myIntentSetting.setClass(Center.this, ReciteSetting.class);
        // Request code 29 makes onActivityResult refresh the counts when settings close.
        startActivityForResult(myIntentSetting, 29);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are not checked, so any return with these request codes triggers the
        // action, including a cancel.
        if (requestCode == 29) {
            ShowInformation();
        }

        if (requestCode == 35)//重选课本
        {
            ShowAllSelectedBooks();
        }
        if (requestCode == 37)//设置学习参数
        {
            Setting();
        }

        // With category 0, the user first picks a category in BookCategory. Otherwise
        // SelectedBooks opens directly for this category in mode 5.
        if (requestCode == 36)//初选课本
        {
            if (CategoryID == 0) {
                Intent intent = new Intent();
                intent.setClass(Center.this, BookCategory.class);
                startActivity(intent);
            } else {
                Intent myIntent = new Intent();
                myIntent.putExtra("CategoryID", CategoryID);
                myIntent.putExtra("GetBooksType", 5);
                myIntent.setClass(Center.this, SelectedBooks.class);
                startActivity(myIntent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == learnBu) {
            // The switch only yields 0, 21, 22 or 23, so exactly one branch runs. Both branches
            // return under 29, which refreshes the counts.
            if (CategoryID == 0 || CategoryID == 23) {
                Intent intentTReading = new Intent();
                intentTReading.setClass(Center.this, Recite.class);
                intentTReading.putExtra("CategoryID", CategoryID);
                startActivityForResult(intentTReading, 29);
            }

            if (CategoryID == 21 || CategoryID == 22) {
                Intent intentTReading = new Intent();
                intentTReading.setClass(Center.this, SentenceSpeaking.class);
                intentTReading.putExtra("CategoryID", CategoryID);
                startActivityForResult(intentTReading, 29);
            }
        }

        if (v == resetBu) {
            // The numbers 35 to 37 match the request codes handled in onActivityResult.
            data1.AddMenu(true, "重选学习课本", 35);//true,重设置条目
            data1.AddMenu(false, "初选学习课本", 36);//false,首次设置条目
            data1.AddMenu(false, "设置学习参数", 37);//false,首次设置条目
            data1.ShowPopupMenu(this, v);
        }
    }
}
