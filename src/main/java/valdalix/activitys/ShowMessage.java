/*
 * Lists the cloud message files under "Message/" plus the directory named by the launching
 * intent's MessageDir extra, newest entry first, and lets the user delete them unless that
 * directory is "System/". onCreate sets up the views and a ProcessCloudFile, reads the extra, then
 * calls ShowSysMessage to fill DBInfos and bind the adapter. A long press records the row's file
 * name and position and opens a StoreFile popup, whose delete choice returns through
 * onActivityResult. A context-menu path deletes the same way, by the menu's row position.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.datasource.DownloadInfo;
import valdalix.datasource.ProcessCloudFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class ShowMessage extends Activity {
	/**
	 * Overwritten by each ShowSysMessage call with the length of the listing prefix; for
	 * "Message/System/" that is 15.
	 */
	public static int MobileDirValueLength = 0;
	private StoreFile data1;
	private List<LinsenaDataInfo> DBInfos;
	private DBInfoListAdapter adapter;
	private static final int DeleteDB_ID = Menu.FIRST + 1;
	/**
	 * Set by the long press and read by onActivityResult, so a delete result only removes the
	 * right row if it follows that press.
	 */
	private int iPosition;
	private String sfileName;
	TextView dbMaintainTitleBtn;
	ImageButton rightTopBtn;
	LinearLayout dbOperatePanel;
	TextView tvItemCount;
	ListView lvPerson;
	private String MessageDir;

	/**
	 * Null until onCreate builds it; ShowSysMessage and both delete paths depend on it.
	 */
	private ProcessCloudFile processCloudFile = null;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localdb);

		dbOperatePanel = (LinearLayout) findViewById(R.id.Operate7);
		dbOperatePanel.setVisibility(View.GONE);

		dbMaintainTitleBtn = (TextView) findViewById(R.id.dbMaintainTitle);
		rightTopBtn = (ImageButton) findViewById(R.id.right_btn7);
		rightTopBtn.setVisibility(View.GONE);

		tvItemCount = (TextView) findViewById(R.id.ItemCount);
		tvItemCount.setVisibility(View.VISIBLE);

		data1 = new StoreFile();

		lvPerson = (ListView) findViewById(R.id.lvPerson);
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
		lvPerson.setDividerHeight(1);
		lvPerson.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// DBInfos is filled by ShowSysMessage at the end of onCreate, so it exists before
				// any row can be pressed.
				sfileName = DBInfos.get(position).getFileName();
				iPosition = position;
				// Only the exact directory "System/" suppresses the delete popup; the position and
				// file name are still recorded.
				if(MessageDir.equals("System/") == true){

				} else {
					// The 14 given to AddMenu is the request code onActivityResult checks before
					// deleting.
					data1.AddMenu(true, "删除", 14);
					data1.ShowPopupMenu(ShowMessage.this, dbMaintainTitleBtn);
				}
				return false;
			}
		});
		// These divider settings are replaced by ShowSysMessage, which sets the divider colour and
		// a height of 1 again.
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil
				.GetDividerColor(this)));
		lvPerson.setDividerHeight(0);
		lvPerson.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil
				.GetBackGroundImageIndex(this)]);

		lvPerson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int index,
									long itemID) {
			}
		});
		DownloadInfo downloadInfo = new DownloadInfo(this, null, null);
		processCloudFile = new ProcessCloudFile(downloadInfo);

		// The intent must carry the MessageDir extra; without it the equals calls below throw.
		Bundle b = this.getIntent().getExtras();
		MessageDir = b.getString("MessageDir");
		dbMaintainTitleBtn.setText("我的消息");
		if (MessageDir.equals("System/")) {
			dbMaintainTitleBtn.setText("系统消息");
		}
		ShowSysMessage();
	}
	public void ShowSysMessage() {
		String baseDir = "Message/" + MessageDir;
		MobileDirValueLength = baseDir.length();
		// The list is copied in reverse, so [a, b, c] shows as c, b, a; DBInfos is a fresh list on
		// each call, so positions index only the current display.
		List<LinsenaDataInfo> TempList = processCloudFile.GetCloudFileList("linsenadata1", baseDir, (byte) 4);
		DBInfos = new ArrayList<LinsenaDataInfo>();
		for (int i=TempList.size()-1; i>=0;i--) {
			DBInfos.add(TempList.get(i));// 倒序加入列表
		}
		// If building the adapter throws, the trace is printed and the list view keeps whatever
		// adapter it had.
		try {
			adapter = new DBInfoListAdapter(this,
					R.layout.message_item, DBInfos);
			adapter.setForeColor(Color.BLACK);
			adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
			adapter.setContentType(Statistics.CONTENT_TYPE_SysMessage);
			lvPerson.setDivider(new ColorDrawable(Color.WHITE));
			lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this)));
			lvPerson.setDividerHeight(1);
			lvPerson.setAdapter(adapter);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 14 is the popup's delete item; the long press recorded the file name and position.
		if (requestCode == 14) {
			processCloudFile.DeleteCloudFile(sfileName);
			// iPosition indexes DBInfos, the same reversed list the adapter shows, so the removed
			// row matches the deleted file.
			DBInfos.remove(iPosition);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// A menu item without adapter menu info ends handling here with false.
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		} catch (ClassCastException e) {
			return false;
		}
		switch (item.getItemId()) {
			case DeleteDB_ID:
				// DeleteDB_ID is Menu.FIRST + 1, i.e. 2; the position from the menu info indexes
				// DBInfos.
				processCloudFile.DeleteCloudFile(DBInfos.get(info.position).getFileName());
				DBInfos.remove(info.position);
				adapter.notifyDataSetChanged();
				break;
		}

		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		try {
			// The cast only checks the menu info type; any other type leaves the menu empty.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}
		menu.setHeaderTitle("提醒");

		// As with the long press, system messages get a header but no delete item.
		if(MessageDir.equals("System/") == true){

		} else {
			menu.add(0, DeleteDB_ID, 0, "删除");
		}
	}
}
