/*
 * Runs the app's entry screen: a login panel with three modes (fixed-key password, SMS code and
 * user switching) and, after login, a grid of functions that each open another activity. onClick
 * sends logins through Util and then swaps the login and content panels, and IintialGrid builds
 * the grid from the stored user JSON. Tapping a grid item first checks storage permission and
 * whether the dictionary file exists. If it is missing, MyTask unzips it from the app's assets
 * under a temporary name and renames it when done. A Handler and a Runnable that re-posts itself
 * run the SMS resend countdown on the UI thread, and the back key needs two presses within 3
 * seconds to exit.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.PermissionUtils;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONObject;

public class MainDoor extends Activity implements View.OnClickListener {
    public static final String DictFileName = "DictNew.mi";
    public static final String DictSourceFileName = "dictnew.zip";
    public static final String DictTempName = "Dict.tmp";
    /**
     * DICT_PATH is the finished dictionary whose existence unlocks the grid functions;
     * DICT_TEMP_PATH only receives the bytes while extraction is running.
     */
    public static final String DICT_PATH = Main.APP_PATH + DictFileName;
    public static final String DICT_TEMP_PATH = Main.APP_PATH + DictTempName;
    /**
     * Expected uncompressed size (18 × 1024 × 1024 bytes), used only as the denominator of the
     * progress percent. If more bytes than this are written, the percent sent to the seek bar goes
     * above 100.
     */
    private static final int DictionaryLength = 18874368;

    //广播
    public static final int CONTENT_TYPE_SysMessage = 150;
    public static final int CONTENT_TYPE_Demand = 120;
    //收获,反馈,帮助
    public static final int CONTENT_TYPE_Harvest = 110;
    public static final int CONTENT_TYPE_Feedback = 130;
    public static final int CONTENT_TYPE_Help = 160;

    /**
     * Set to true when a key-mode or user-mode login reports expiry, and cleared by
     * SetLoginTypeInterface and IintialGrid. onKeyDown reads it to decide whether the back key may
     * reveal the content panel again.
     */
    private boolean HaveChanged = false;

    /**
     * True only while the user-switch panel (LoginTypeUser) is showing; the back key or the switch
     * button clears it.
     */
    private boolean ChangeUser = false;
    /**
     * Seconds left in the SMS resend countdown; only the TrialButton click and longRunnable change
     * it, both on the main thread.
     */
    private int iSmsCount = 90 ;
    public static int MobileDirValueLength;
    private GridView gridView;
    private LinearLayout login;
    private LinearLayout Title;
    private LinearLayout Content;
    private EditText edtPassword;
    private EditText edtUserName;
    private EditText edtZoneCode;
    private SeekBar seekbar;
    private TextView UserPhone;
    private MyTask mTask;
    private Button ConfirmButton;
    private Button RegisterButton;
    private TextView TrialButton;
    private LinearLayout FeedbackInfo;
    private LinearLayout NewInfomation;
    private LinearLayout HandbookInfo;

    private TextView SwitchLoginType ;
    public final static int Normal_Function_Count = 12;
    /**
     * One above the first value shown, because longRunnable decrements before it posts: starting
     * at 91, the first tick displays 90.
     */
    public static final int Linsena_Sms_LimitCount = 91;
    public static final int LoginTypeKey = 1;
    public static  final int LoginTypeSms= 2;
    public static  final int LoginTypeUser= 3;
    /**
     * Current login panel mode; onClick is the only place that changes it, and
     * SetLoginTypeInterface redraws the panel from it.
     */
    private int iLoginType = LoginTypeKey;

    PictureAdapter adapter = null;

    private String[] titles = new String[] { "时光记忆", "单词听力", "英语造句", "汉语造句",
            "时光听力", "时光口语", "时光阅读", "时光作文", "时光句子", "时光习题", "字词查找",
            "时光设置", "时光音乐", "时光音频", "时光视频", "时光娱乐" };

    /**
     * Created on the UI thread, so its messages are handled there and may touch TrialButton. what
     * 1 shows the remaining seconds, and what 2 re-enables the button and restores its label and
     * colour.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //收到消息
                    try {
                        int iCount = (Integer) msg.obj;
                        TrialButton.setText("   " + String.valueOf(iCount) + "   ");
                    } catch (Exception w) {

                    }
                    break;
                case 2:
                    //收到消息
                    try {
                        int iCount = (Integer) msg.obj;
                        TrialButton.setEnabled(true);
                        TrialButton.setText("获取验证码");
                        TrialButton.setTextColor(Color.rgb(0, 136, 221));
                    } catch (Exception w) {

                    }
                    break;

            }
        }
    };

    // Counts down the SMS resend delay once per second
    Runnable longRunnable = new Runnable() {
        // Each run decrements iSmsCount and, while at least 1 remains, posts the count and
        // schedules itself again 1000 ms later. When the count reaches 0 it sends what 2 and
        // stops. Starting from 91, it shows 90, 89 … 1 at one-second steps, and the next tick
        // restores the button. handler.removeCallbacks in onClick ends the chain early.
        public void run() {
            // The returned JSON is discarded; nothing in this run depends on it.
            LinsenaUtil.ReadJson("LinsenaUserJsonItem");
            try {
                iSmsCount--;
                if (iSmsCount >= 1) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = iSmsCount;
                    handler.sendMessage(msg);
                    handler.postDelayed(longRunnable, 1000);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = iSmsCount;
                    handler.sendMessage(msg);
                }
            } catch (Exception w) {

            }

        }
    };


    /**
     * Dictionary installer: onPreExecute, onProgressUpdate and onPostExecute run on the UI thread,
     * and doInBackground runs on a worker thread.
     */
    private class MyTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            seekbar.setVisibility(View.VISIBLE);
            seekbar.setMax(100);
            // Deleting the installed dictionary first means grid clicks during the install, or
            // after a failed one, find it missing and offer the install again.
            File file = new File(DICT_PATH);
            if (file.exists()) {
                file.delete();
            }
            LinsenaUtil.DisplayToastLong(MainDoor.this,"开始安装字典！");
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                InputStream zipIS = null;
                Log.i("Card", "int1");
                zipIS = getAssets().open(DictSourceFileName);
                ZipInputStream zipInputStream = new ZipInputStream(zipIS);
                int lengthSum = 0;
                Log.i("Card", "int2");
                ZipEntry zipEntry = zipInputStream.getNextEntry();
                while (zipEntry != null) {
                    File file = new File(DICT_TEMP_PATH);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    int length = 1024 * 1024;
                    byte[] buffer = new byte[length];
                    int size = 0;
                    // Reads up to 1 MB at a time; read returns -1 at the end of the current entry,
                    // which ends the inner loop.
                    while ((size = zipInputStream.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, size);
                        lengthSum += size;
                        // Multiplies before dividing so integer division keeps precision: for
                        // example, 9437184 bytes written gives 9437184 × 100 / 18874368 = 50.
                        publishProgress(new Integer[]{lengthSum * 100 / DictionaryLength});
                    }
                    fileOutputStream.close();
                    zipEntry = zipInputStream.getNextEntry();
                }
                zipInputStream.close();
                Log.i("Card", "int6");
                return DICT_TEMP_PATH;
            } catch (FileNotFoundException e) {
                Log.i("Card", "int4");
                e.printStackTrace();
            } catch (IOException e) {
                Log.i("Card", "int5");
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only after one of the catch blocks has run.
            return null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            seekbar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            seekbar.setVisibility(View.GONE);
            // The dictionary is extracted under a temporary name and renamed only here. The grid's
            // DICT_PATH existence check therefore never sees a half-written file. A failed
            // extraction returns null, so nothing is renamed and the grid offers the install again.
            if (result == null) {
                LinsenaUtil.DisplayToastLong(MainDoor.this,"安装字典失败！");
                return;
            }
            LinsenaUtil.ChangeFileName(DICT_TEMP_PATH, DICT_PATH);
            LinsenaUtil.DisplayToastLong(MainDoor.this,"安装字典成功!");
        }

    }

    /**
     * Returns true only when external storage is mounted and both the app directory and the user
     * directory exist after the attempt. Each failure shows a toast and leads to false. Existence
     * is checked again after mkdir, because mkdir creates only the last path component and its
     * result is not used.
     */
    private boolean Initialization() {
        // Determine Storage Card is strapped state
        // initialization
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            LinsenaUtil.DisplayToastLong("SD卡不存在！");
        } else {
            // Initialization main Path
            File file = new File(Main.APP_PATH);
            if (!file.exists()) {
                Log.i("Card", "Create Path!");
                // Create Path
                file.mkdir();
            }
            if (!new File(Main.APP_PATH).exists()) {
                LinsenaUtil.DisplayToastLong("创建主目录失败！");
            } else {
                //initialization user Path
                String sUserID = LinsenaUtil.getUserDir();
                File fileuser = new File(sUserID);
                if (!fileuser.exists()) {
                    Log.i("Card", "Create Path!");
                    // Create Path
                    fileuser.mkdir();
                }
                if (!new File(sUserID).exists()) {
                    LinsenaUtil.DisplayToastLong("创建用户目录失败！");
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With bMessage true, the install waits for a confirmation dialog; false starts it at once, as
     * used after permission is granted. Both paths call Initialization first so that MyTask writes
     * into an existing directory.
     */
    private void InstallDict (boolean bMessage)
    {
        if (bMessage) {
            new AlertDialog.Builder(MainDoor.this)
                    .setIcon(R.drawable.dialog_icon)
                    .setTitle("提示")
                    .setMessage("下面操作将要安装词典。是否继续？")
                    .setPositiveButton("继续",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (Initialization()) {
                                        mTask = new MyTask();
                                        // doInBackground never reads this argument.
                                        mTask.execute("http://www.baidu.com");
                                    }
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).create().show();
        }
        else
        {
            if (Initialization()) {
                mTask = new MyTask();
                mTask.execute("http://www.baidu.com");
            }
        }
    }

    /**
     * One listener serves every view registered in InitialInterface. Views are matched by
     * identity, and a click matches at most one of the branches below.
     */
    public void onClick(View v) {

        // Toggles between key and SMS modes, and leaving SMS mode cancels the countdown. From user
        // mode it only swaps the panels back; iLoginType stays LoginTypeUser.
        if (v == SwitchLoginType){
            if (iLoginType == LoginTypeKey){
                iLoginType = LoginTypeSms;
                SetLoginTypeInterface();
            }else if (iLoginType == LoginTypeSms){
                //短信登陆里的代码
                handler.removeCallbacks(longRunnable);
                iLoginType = LoginTypeKey;
                SetLoginTypeInterface();
            }else if (iLoginType == LoginTypeUser){
                ChangeUser = false;
                login.setVisibility(View.GONE);
                Content.setVisibility(View.VISIBLE);
            }
        }
        // Tapping the title area opens the user-switch panel.
        if (v == Title){
            iLoginType = LoginTypeUser;
            SetLoginTypeInterface();
        }
        // The three info panels all open ReactInfo and differ only in the UserID extra: 1, 2, or
        // the current user's ID.
        if (v == HandbookInfo){
            Intent intent = new Intent();
            intent.setClass(this, ReactInfo.class );
            intent.putExtra("UserID", 1);
            startActivity(intent);
        }
        if (v == NewInfomation){
            Intent intent = new Intent();
            intent.setClass(this, ReactInfo.class );
            intent.putExtra("UserID", 2);
            startActivity(intent);
        }
        if (v == FeedbackInfo){
            Intent intent = new Intent();
            intent.setClass(this, ReactInfo.class );
            intent.putExtra("UserID", LinsenaUtil.getUserID());
            startActivity(intent);
        }

        if (v == TrialButton){
            {
                if (iLoginType == LoginTypeKey)
                {
                    // Trial login with a fixed account; a result of 0 shows the content panel with
                    // a fixed label and builds the grid.
                    if (Util.GR2Login("8613600000000", "123456", true) == 0) {
                        login.setVisibility(View.GONE);
                        Content.setVisibility(View.VISIBLE);
                        UserPhone.setText("linsena");
                        IintialGrid();
                    }
                }

                // Checks the inputs before starting the countdown, so empty fields never lock the
                // button.
                if (iLoginType == LoginTypeSms){
                    final String userName = edtUserName.getText().toString().trim();
                    final String ZoneCode = edtZoneCode.getText().toString().trim();
                    if (ZoneCode.length() == 0) {
                        LinsenaUtil.DisplayToastShort(MainDoor.this,
                                "国际区号不能为空！");
                        return ;
                    } else if (userName.length() == 0) {
                        LinsenaUtil.DisplayToastShort(MainDoor.this,
                                        "手机号码不能为空！");
                        return ;
                    }
                    // Starts the countdown before the send call; the first tick comes 10 ms later
                    // and shows 90.
                    iSmsCount = Linsena_Sms_LimitCount;
                    TrialButton.setEnabled(false);
                    TrialButton.setTextColor(Color.RED);
                    handler.postDelayed(longRunnable, 10);
                    Util.GR2SendMessage(ZoneCode,userName) ;
                }
            }
        }
        // All three fields are required in every mode before any login call is made.
        if (v == ConfirmButton){
            final String userName = edtUserName.getText().toString().trim();
            final String ZoneCode = edtZoneCode.getText().toString().trim();
            final String password = edtPassword.getText().toString().trim();
            if (ZoneCode.length() == 0) {
                LinsenaUtil.DisplayToastShort(MainDoor.this,
                        "国际区号不能为空！");
                return ;
            } else if (userName.length() == 0) {
                LinsenaUtil.DisplayToastShort(MainDoor.this,
                        "手机号码不能为空！");
                return ;
            } else if (password.length() == 0) {
                LinsenaUtil.DisplayToastShort(MainDoor.this,
                        "验证密码不能为空！");
                return ;
            }

            if (iLoginType == LoginTypeKey || iLoginType == LoginTypeUser) {
                // This local shadows the field and holds the login result: 0 is success, 1 clears
                // the password, 2 means expired. The field is left unchanged, so the SMS check
                // below still reads the real mode.
                int iLoginType = 0;
                iLoginType = Util.GR2Login(ZoneCode + userName, password, true);
                if (iLoginType == 0) {
                    handler.removeCallbacks(longRunnable);
                    login.setVisibility(View.GONE);
                    Content.setVisibility(View.VISIBLE);
                    UserPhone.setText(ZoneCode + userName);
                    // Toggles the soft keyboard, which is open from typing, so that it closes once
                    // the content panel appears.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    IintialGrid();
                } else if (iLoginType == 1) {
                    edtPassword.setText("");
                } else if (iLoginType == 2) {  //Expired
                    // On expiry in key or user mode, the switch link is hidden and HaveChanged is
                    // set, so the back key will not reveal the content panel.
                    SwitchLoginType.setVisibility(View.INVISIBLE);
                    HaveChanged = true ;
                    Intent intent = new Intent();
                    intent.setClass(this, BuyFluent.class);
                    intent.putExtra("Expired", true);
                    startActivity(intent);
                }
            }
            // Verifies the SMS code through GR2LoginBySms with the same result codes as above.
            // Here expiry opens BuyFluent without setting HaveChanged.
            if (iLoginType == LoginTypeSms) {
                int iLoginType = 0;
                iLoginType = Util.GR2LoginBySms(ZoneCode + userName, password);
                if (iLoginType == 0) {
                    handler.removeCallbacks(longRunnable);
                    login.setVisibility(View.GONE);
                    Content.setVisibility(View.VISIBLE);
                    UserPhone.setText(ZoneCode + userName);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    IintialGrid();
                } else if (iLoginType == 1) {
                    edtPassword.setText("");
                } else if (iLoginType == 2) {  //Expired
                    Intent intent = new Intent();
                    intent.setClass(this, BuyFluent.class);
                    intent.putExtra("Expired", true);
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maindoor);

        // permitAll turns off thread-policy checks, so the synchronous Util login calls and file
        // checks made on the main thread run without StrictMode penalties.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Must run before the auto-login below, which uses the views it binds; it has already
        // built the grid from the stored JSON.
        InitialInterface();
        JSONObject joUser = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
        if (joUser != null) {

            String iMobiuserPhone = "";
            String iMobipass = "";
            try {
                iMobiuserPhone = joUser.getString("User_Phone");
                iMobipass = joUser.getString("User_PassWord");
            } catch (Exception e) {

            }
            // A stored trial account is not logged in again automatically, so the login panel
            // stays visible.
            if (iMobiuserPhone.equals("8613600000000")){

            }else {
                int iLoginType = Util.GR2Login(iMobiuserPhone, iMobipass, false);
                if (iLoginType == 0) {
                    login.setVisibility(View.GONE);
                    Content.setVisibility(View.VISIBLE);
                    UserPhone.setText(iMobiuserPhone);
                }
                else if (iLoginType == 2) {
                    Intent intent = new Intent();
                    intent.setClass(this, BuyFluent.class);
                    intent.putExtra("Expired", true);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Saves the stored expiry value and fluent count to the ini store, then chooses all 16 grid
     * items or the first 12 based on User_TheRight. With no stored user, the 12-item grid is used.
     */
    private void IintialGrid(){
        JSONObject joUser = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
        try {
            if (joUser != null) {
                int iExpiredDate = 0;
                Long iFluentCount = 0l;
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                iExpiredDate = joUser.getInt("User_ExpiredDate");
                iFluentCount = joUser.getLong("User_FluentCount");
                // Casting to long before multiplying by 10000 avoids int overflow: for example,
                // 300000 × 10000 = 3000000000 would exceed the int range.
                date.setTime((long) iExpiredDate * 10000l);
                LinsenaUtil.WriteIniString("LinsenaExpiredDate",sdf.format(date));
                LinsenaUtil.WriteIniLong("LinsenaFluentValue",iFluentCount);
            }

            if (joUser != null) {
                int iTheRight = joUser.getInt("User_TheRight");
                // A right of 8 or more gets all titles with Constant.CategoryImage as-is. Lower
                // rights copy only the first Normal_Function_Count (12) pairs, so titles and
                // images stay aligned by index.
                if (iTheRight >= 8) {
                    adapter = new PictureAdapter(titles,
                            Constant.CategoryImage, this);
                } else {
                    int iWork = 0;
                    String[] myTitles = new String[Normal_Function_Count];
                    int[] myImages = new int[Normal_Function_Count];
                    for (iWork = 0; iWork < Normal_Function_Count; iWork++) {
                        myTitles[iWork] = titles[iWork];
                        myImages[iWork] = Constant.CategoryImage[iWork];
                    }
                    adapter = new PictureAdapter(myTitles, myImages, this);
                }
            } else {
                int iWork = 0;
                String[] myTitles = new String[Normal_Function_Count];
                int[] myImages = new int[Normal_Function_Count];
                for (iWork = 0; iWork < Normal_Function_Count; iWork++) {
                    myTitles[iWork] = titles[iWork];
                    myImages[iWork] = Constant.CategoryImage[iWork];
                }
                adapter = new PictureAdapter(myTitles, myImages, this);
            }
            // Sits inside the try: a missing JSON key throws, skips the rest of this block, and
            // leaves adapter as it was before (null on the first build) when it is set on the grid
            // below.
            adapter.setForeColor(Color.BLACK);
        } catch (Exception w) {

        }
        HaveChanged = false;
        gridView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Config is started with request code 100 from grid position 11. A result of -400 clears
        // the stored user and ends the process, so the next launch starts at the login panel
        // without auto-login.
        if (requestCode == 100 && resultCode == -400) {
            //配置界面关闭
            LinsenaUtil.WriteJson("LinsenaUserJsonItem", null);
            finish();
            System.exit(0);
        }
    }

    /**
     * Always shows the login panel and hides the content panel, then sets hints, the trial/SMS
     * button and password masking for the current mode.
     */
    private void SetLoginTypeInterface() {
        login.setVisibility(View.VISIBLE);
        SwitchLoginType.setVisibility(View.VISIBLE);
        HaveChanged = false ;
        Content.setVisibility(View.GONE);
        switch (iLoginType) {
            case LoginTypeKey:
                SwitchLoginType.setVisibility(View.VISIBLE);
                SwitchLoginType.setText("验证码登录或注册");
                edtZoneCode.setHint("输入国际区号");
                edtUserName.setHint("输入手机号码");
                edtPassword.setHint("输入验证密码");
                TrialButton.setText("我先试用");
                TrialButton.setTextColor(Color.rgb(0, 136, 221));
                TrialButton.setEnabled(true);
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                break;
            case LoginTypeUser:
                // User-switch mode hides the trial/SMS button and clears the fields so that a
                // different account can be typed.
                TrialButton.setVisibility(View.GONE);
                SwitchLoginType.setText("返回");
                edtZoneCode.setHint("输入国际区号");
                edtUserName.setHint("输入手机号码");
                edtPassword.setHint("输入验证密码");
                edtUserName.setText("");
                edtPassword.setText("");
                edtUserName.setFocusable(true);
                edtUserName.requestFocus();
                edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ChangeUser = true;
                break;
            case LoginTypeSms:
                SwitchLoginType.setText("用户名密码登录");
                edtZoneCode.setHint("输入国际号");
                edtUserName.setHint("输入手机号");
                edtPassword.setHint("输入验证码");
                TrialButton.setText("获取验证码");
                TrialButton.setTextColor(Color.rgb(0, 136, 221));
                TrialButton.setEnabled(true);
                // SMS codes are shown as plain text; the key and user modes mask the password.
                edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                break;
        }
    }
    /**
     * Binds every view and routes clicks to onClick, then draws key mode and builds the grid.
     * findViewById must run first because later code reads these fields without null checks.
     */
    private void InitialInterface() {
        login = (LinearLayout) findViewById(R.id.loginPanel);
        Content = (LinearLayout) findViewById(R.id.Content);
        Title = (LinearLayout) findViewById(R.id.OperateY);
        FeedbackInfo = (LinearLayout)findViewById(R.id.FeedbackInfo);
        NewInfomation = (LinearLayout)findViewById(R.id.NewInfomation);
        HandbookInfo = (LinearLayout)findViewById(R.id.HandbookInfo);
        Title.setOnClickListener(this);
        FeedbackInfo.setOnClickListener(this);
        NewInfomation.setOnClickListener(this);
        HandbookInfo.setOnClickListener(this);
        ConfirmButton = (Button) findViewById(R.id.ConfirmButton);
        ConfirmButton.setOnClickListener(this);
        ConfirmButton.setTextColor(Color.WHITE);
        TrialButton = (TextView) findViewById(R.id.TrialButton);
        TrialButton.setOnClickListener(this);
        SwitchLoginType = (TextView) findViewById(R.id.SwitchLoginType);
        SwitchLoginType.setOnClickListener(this);

        edtUserName = (EditText) findViewById(R.id.usernameView);
        edtUserName.setHintTextColor(Color.rgb(0xf0,0xf0,0xf0));
        edtUserName.getBackground().setAlpha(100); //透明度0-255

        edtZoneCode = (EditText) findViewById(R.id.ZoneCodeView);
        edtZoneCode.setHintTextColor(Color.rgb(0xf0,0xf0,0xf0));
        edtZoneCode.getBackground().setAlpha(100); //透明度0-255
        edtPassword = (EditText) findViewById(R.id.PasswordView);
        edtPassword.setHintTextColor(Color.rgb(0xf0,0xf0,0xf0));
        edtPassword.getBackground().setAlpha(100); //透明度0-255

        UserPhone = (TextView) findViewById(R.id.UserPhone);
        seekbar = (SeekBar) findViewById(R.id.Progresslocal);
        gridView = (GridView) findViewById(R.id.gridview);

        SetLoginTypeInterface();
        IintialGrid();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Request code 1 matches onRequestPermissionsResult. If permission is not yet
                // granted, this click stops here, and a grant later triggers the install directly.
                if (PermissionUtils.isGrantExternalRW(MainDoor.this, 1)) {
                    // Makes sure the directories exist; the boolean result is not used here.
                    Initialization();
                    File file = new File(DICT_PATH);
                    // With no installed dictionary, no function opens; the user is asked to
                    // install instead.
                    if (!file.exists()) {
                        InstallDict(true);
                    } else {
                        Intent intent = null;
                        // Positions 0–3 open Center and 6–9 open Main, both with the position as
                        // TIME_FUNCTION_ID. Positions 4, 5 and 12–15 open LinsenaListening with
                        // FunctionIndex 0, 1 and 2–5. Position 10 opens search, and 11 opens
                        // Config for a result.
                        switch (position) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, Center.class);
                                intent.putExtra("TIME_FUNCTION_ID", position);
                                startActivity(intent);
                                break;
                            case 4:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, LinsenaListening.class);
                                intent.putExtra("FunctionIndex", 0);
                                startActivity(intent);
                                break;
                            case 5:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, LinsenaListening.class);
                                intent.putExtra("FunctionIndex", 1);
                                startActivity(intent);
                                break;
                            case 10:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, SearchContent.class);
                                intent.putExtra("SearchWord", "");
                                startActivity(intent);
                                break;
                            case 11:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, Config.class);
                                startActivityForResult(intent, 100);
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, Main.class);
                                intent.putExtra("TIME_FUNCTION_ID", position);
                                startActivity(intent);
                                break;
                            case 12:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, LinsenaListening.class);
                                intent.putExtra("FunctionIndex", 2);
                                startActivity(intent);
                                break;
                            case 13:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, LinsenaListening.class);
                                intent.putExtra("FunctionIndex", 3);
                                startActivity(intent);
                                break;
                            case 14:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, LinsenaListening.class);
                                intent.putExtra("FunctionIndex", 4);
                                startActivity(intent);
                                break;
                            case 15:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, LinsenaListening.class);
                                intent.putExtra("FunctionIndex", 5);
                                startActivity(intent);
                                break;

                            // Positions 0 through 15 all have their own case, so Blank opens only
                            // for a position outside that range.
                            default:
                                intent = new Intent();
                                intent.setClass(MainDoor.this, Blank.class);
                                intent.putExtra("TIME_FUNCTION_ID", position);
                                startActivity(intent);
                                break;
                        }

                    }
                }
            }
        });
    }

    /**
     * Back is handled only on ACTION_DOWN and is always consumed. In user-switch mode it leaves
     * that mode; otherwise the first press shows a toast and a second press within 3000 ms exits
     * the process.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first back press always takes this branch.
            if (System.currentTimeMillis() - exitTime > 3000) {
                if (ChangeUser){
                    ChangeUser = false;
                    // After an expired login, HaveChanged keeps the login panel on screen instead
                    // of returning to the content panel.
                    if (!HaveChanged) {
                        login.setVisibility(View.GONE);
                        Content.setVisibility(View.VISIBLE);
                    }
                }else {
                    LinsenaUtil.DisplayToastShort(this,"再按一次退出程序！");
                    exitTime = System.currentTimeMillis();
                }
            }
            else {
                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last "press again to exit" toast; 0 until the first one.
     */
    private long exitTime = 0;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code used on grid clicks. A grant installs at once without the
        // confirmation dialog, because the user has just tapped a grid item.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                InstallDict(false);
            } else {
                //用户拒绝权限的动作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinsenaUtil.DisplayToastLong("无法继续运行。请更改应用权限！");
                    }
                });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
