/*
 * Shows a list of statistics fetched from the server through Util.GR2GetStatistics and refreshes
 * it every five minutes while the screen is in front. onCreate loads it once. onResume starts a
 * Timer that first fires after 10 ms and then every 300000 ms, posting message 1 to the
 * main-thread handler, which calls ShowContent; onPause cancels that timer. The CONTENT_TYPE
 * constants are also read from outside, as ShowMessage does with CONTENT_TYPE_SysMessage.
 */
package valdalix.activitys;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import valdalix.datasource.ProcessCloudFile;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class Statistics extends Activity {

    private static final int HelpPageIndex = 2;
    private ListView lvPerson;
    private boolean bInitialed = false;
    private boolean Working;
    private IWXAPI api;
    private Timer timer = null;
    public final static int conConfigProgram = 2;
    /**
     * Passed to GR2GetStatistics and then shown by the adapter; the same list object is reused on
     * every refresh.
     */
    private List<String> items = new ArrayList<String>();
    private TextView SettingTxtDecorate;
    private TextView[] mSetupTVs = new TextView[13];
    private TableRow[] mSetupTRs = new TableRow[13];
    private SeekBar seekbar;
    public static int MobileDirValueLength = 0;

    private ProcessCloudFile pc = null;
    private Handler mbUiThreadHandler = null;
    private long ReciteFileSize = -1;
    public static final int CONTENT_TYPE_Harvest= 110;
    public static final int CONTENT_TYPE_Demand= 120;
    public static final int CONTENT_TYPE_Feedback= 130;
    public static final int CONTENT_TYPE_SysMessage= 150;
    public static final int CONTENT_TYPE_Help= 160;
    JSONArray jsonResult = null;


    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            // A cancelled Timer cannot be scheduled again, so onResume creates a new one each
            // time.
            timer.cancel();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            timer = new Timer();
            // The task runs on the timer's own thread, so it only posts a message and leaves the
            // views to the handler.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 10, 5 * 60 * 1000);
        } catch (Exception e) {
            LinsenaUtil.DisplayToastLong(e.toString());
        }
    }

    private void ShowContent() {
        try {
            JSONObject oneMessage = new JSONObject();
            oneMessage.put("OperateType", conConfigProgram);
            // The request uses fixed values: operation 2, user 999092, and field Program_Int5 with
            // value 0.
            oneMessage.put("UserID", 999092);
            oneMessage.put("FieldName", "Program_Int5");
            oneMessage.put("FieldValue", 0);
            // If the request throws, items keeps its previous content, and the adapter below is
            // still rebuilt from it.
            jsonResult = Util.GR2GetStatistics(oneMessage, items);
        } catch (Exception e) {
        }
        // 使用自定义的适配器，可以自定义皮肤（前后景颜色）。
        MyArrayAdapter myAdapter = new MyArrayAdapter(this, R.layout.localdb_item, items);
        myAdapter.setForeColor(Color.BLACK);
        myAdapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
        lvPerson.setAdapter(myAdapter);
    }

    // 处理定时发过来的消息
    Handler handler = new Handler(){
        // The handler is created during field initialisation on the thread constructing the
        // activity, the main thread, so handleMessage may update the list view.
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1:
                    ShowContent();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics);
        lvPerson = (ListView) findViewById(R.id.lvPerson);
        lvPerson.setDivider(new ColorDrawable(LinsenaUtil
                .GetDividerColor(this)));
        lvPerson.setDividerHeight(1);
        // Loads once immediately; the timer started in onResume fires 10 ms later and loads again.
        ShowContent();
    }
}
