/*
 * Shows the list of books for one category and, depending on the GetBooksType passed in the
 * launching Intent, lets the user delete or add books through Util.GR2ChangeBooks. The books are
 * fetched in onResume, not onCreate, so the list is reloaded each time the screen comes back to
 * the front. In mode 5 the add button opens a second copy of this activity in mode 6. When that
 * copy confirms and finishes, the first copy reloads its list. ShowLocalFile1 clears the selection
 * flags in theBooks, and the dialogs in onClick read those same flags.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectedBooks extends Activity implements View.OnClickListener {
    StoreFile data;
    LinearLayout dbOperatePanel;
    Button LeftHolderBtn, DeleteBooksBtn, AppendBooksBtn;
    /**
     * Holds the same JSONObject instances as theBooks, not copies, so any flag set on a list row
     * is the one the delete and add dialogs read.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    ListView lvPerson;
    ImageButton rightTopBtn;
    TextView dbMaintainTitleBtn;
    TextView tv;
    private int CategoryID;
    /**
     * Read from the launching Intent; 5, 6 and 19 are the values this class checks to pick its
     * title, buttons and selection flag.
     */
    private int GetBooksType;
    /**
     * Fetched fresh in onResume and after each delete; null or empty means there is nothing to
     * show and the dialogs never open.
     */
    JSONArray theBooks = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.localdb); // 管理笔记本
        // The store is only used here to style the three buttons.
        data = new StoreFile(LinsenaUtil.getUserDir() + "笔记本.db");
        LeftHolderBtn = (Button) findViewById(R.id.ConfigDBHelp);
        DeleteBooksBtn = (Button) findViewById(R.id.DownloadNewDB);
        AppendBooksBtn = (Button) findViewById(R.id.DownloadHolder);
        LeftHolderBtn.setVisibility(View.GONE);
        data.InitialButton(LeftHolderBtn, "显隐间切换", 16, LinsenaUtil.GetWhiteColor(this),
                R.drawable.night_button, this);
        data.InitialButton(DeleteBooksBtn, "留下来再记", 16, LinsenaUtil.GetWhiteColor(this),
                R.drawable.night_button, this);
        data.InitialButton(AppendBooksBtn, "记住了离开", 16, LinsenaUtil.GetWhiteColor(this),
                R.drawable.night_button, this);
        // Must follow InitialButton, which sets its own text, so these labels are the ones shown.
        DeleteBooksBtn.setText("删除");
        AppendBooksBtn.setText("添加");
        dbOperatePanel = (LinearLayout) this.findViewById(R.id.Operate7);
        dbOperatePanel.setVisibility(View.GONE);
        rightTopBtn = (ImageButton) findViewById(R.id.right_btn7);
        rightTopBtn.setVisibility(View.GONE);
        tv = (TextView) findViewById(R.id.ItemCount);
        dbMaintainTitleBtn = (TextView) findViewById(R.id.dbMaintainTitle);
        dbMaintainTitleBtn.setText("所有选背书本");
        tv.setVisibility(View.VISIBLE);
        // The launching Intent must carry both ints; a missing key reads as 0, which gives the
        // maintenance layout without the add-mode changes.
        Bundle bundle = SelectedBooks.this.getIntent().getExtras();
        CategoryID = bundle.getInt("CategoryID");
        GetBooksType = bundle.getInt("GetBooksType");
        // Only mode 19 keeps the operate panel hidden; every other mode shows it under the
        // maintenance title.
        if (GetBooksType != 19) {
            dbMaintainTitleBtn.setText("书本维护");
            dbOperatePanel.setVisibility(View.VISIBLE);
            // For category 1 in mode 5 only deletion is offered.
            if ((CategoryID == 1) && (GetBooksType == 5))
                AppendBooksBtn.setVisibility(View.GONE);
        }
        // Mode 6 is the add screen: delete is hidden and the append button becomes the confirm
        // action.
        if (GetBooksType == 6) {
            dbMaintainTitleBtn.setText("添加书本");
            DeleteBooksBtn.setVisibility(View.GONE);
            AppendBooksBtn.setText("确认添加");
        }
        lvPerson = (ListView) findViewById(R.id.lvPerson);
        lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
        lvPerson.setDividerHeight(1);
        // The background drawable is picked from Constant.BackgroundImage by the saved index.
        lvPerson.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
    }

    public void onClick(View v) {
        if (v == DeleteBooksBtn) {   //删除书本
            if ((theBooks != null) && (theBooks.length() > 0)) {
                new AlertDialog.Builder(this).setIcon(R.drawable.dialog_icon).setTitle("提示").setMessage(
                        "确定删除").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "-1" is a seed so each ID can be appended after a comma; if no book is
                        // marked it stays "-1" and nothing is sent. For example, marked books 3
                        // and 5 give "-1,3,5".
                        String Ids = "-1";
                        for (int i = 0; i < theBooks.length(); i++) {
                            try {
                                JSONObject theItem = theBooks.getJSONObject(i);
                                // A row counts as marked for deletion when its Category_ID is 1,
                                // the value ShowLocalFile1 resets to 0 in mode 5.
                                if ((theItem.getInt("Category_ID") == 1) && (theItem.getInt("Book_ID") != 1))   //选中的书本才删除，第1本书除外
                                    Ids = Ids + "," + theItem.getInt("Book_ID");
                            } catch (Exception e) {
                            }
                        }
                        if (!Ids.equals("-1")) {
                            Util.GR2ChangeBooks(CategoryID, Ids, 7);   //删除
                            // Re-fetch after the change so the list and item count match the
                            // server state, then rebuild the view.
                            theBooks = Util.GR2GetReciteBook(CategoryID, GetBooksType);
                            ShowLocalFile1();
                        }
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        }
        if (v == AppendBooksBtn) {
            // Opens this same activity in mode 6 for the same category; when it closes, onResume
            // here reloads the list.
            if (GetBooksType == 5) {
                final Intent it = new Intent();
                it.putExtra("CategoryID", CategoryID);
                it.putExtra("GetBooksType", 6);
                it.setClass(this, SelectedBooks.class);
                startActivity(it);
            }
            if (GetBooksType == 6) {
                if ((theBooks != null) && (theBooks.length() > 0)) {
                    new AlertDialog.Builder(this).setIcon(R.drawable.dialog_icon).setTitle("提示").setMessage(
                            "确定添加").setPositiveButton("是", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String Ids = "-1";
                            for (int i = 0; i < theBooks.length(); i++) {
                                try {
                                    JSONObject theItem = theBooks.getJSONObject(i);
                                    // In mode 6 the mark is Category_Sequence equal to 1, and the
                                    // ID sent is Category_BookID rather than Book_ID.
                                    if (theItem.getInt("Category_Sequence") == 1)   //选定添加
                                        Ids = Ids + "," + theItem.getInt("Category_BookID");
                                } catch (Exception e) {
                                }
                            }
                            if (!Ids.equals("-1")) {
                                Util.GR2ChangeBooks(CategoryID, Ids, 8);  //添加
                                // Finishing returns to the mode-5 screen, whose onResume fetches
                                // the updated list.
                                finish();
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Runs on first start as well as on every return, so returning from the add screen shows
        // newly added books.
        theBooks = Util.GR2GetReciteBook(CategoryID, GetBooksType);
        ShowLocalFile1();
    }

    /**
     * Rebuilds the row list and a new adapter from theBooks, resetting the mode's selection flag
     * on every book so a fresh list starts with nothing marked.
     */
    public void ShowLocalFile1() { // 显示书本列表
        try {
            items.clear();
            if ((theBooks != null) && (theBooks.length() > 0)) {
                for (int i = 0; i < theBooks.length(); i++) {
                    JSONObject theItem = theBooks.getJSONObject(i);
                    if (GetBooksType == 5)  //维护书本
                        theItem.put("Category_ID", 0);     //清除删除选中
                    if (GetBooksType == 6)
                        theItem.put("Category_Sequence", 0);   //清除添加选中
                    items.add(theItem);
                }
            }
            // The count shown is the number of rows, 0 when theBooks is null or empty.
            tv.setText(items.size() + "");
            SelectedBookArrayAdapte adapter = new SelectedBookArrayAdapte(this, R.layout.localdb_item,
                    items);
            adapter.setGetBooksType(GetBooksType);
            adapter.setForeColor(Color.BLACK);
            adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
            lvPerson.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
