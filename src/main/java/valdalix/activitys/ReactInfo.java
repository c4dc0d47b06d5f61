/*
 * Lists info entries (help, news or feedback, chosen by the UserID extra) fetched from the server
 * through Util.GR2SearchContent, and reloads them on every onResume. The option button and a long
 * press on a row open popup menus built with StoreFile.AddMenu. Their codes 56, 57 and 110 are the
 * same numbers handled as request codes in onActivityResult, which opens the feedback or help
 * screen or confirms deleting the selected entry. Options and deletion are offered only when
 * UserID is at least 10000.
 */
package valdalix.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valdalix.database.StoreFile;
import valdalix.model.Constant;
import valdalix.model.LinsenaSentence;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReactInfo extends Activity implements View.OnClickListener {

	private TextView Caption;
	/**
	 * OperateType value sent with the query in ShowContent.
	 */
	public static final int conQueryInfo = 10;
	public static final int Addition = 4;

	public static final int ExampleFileLength = 16;
	private ImageButton btnOption;
	ListView lvPerson;
	/**
	 * Info_ID of the row last long-pressed, or -1 if none; the delete confirmation sends it to the
	 * server.
	 */
	private int iInfoID = -1;

	private List<LinsenaSentence> items = new ArrayList<LinsenaSentence>();
	private RelativeLayout Background;

	private JSONArray theNewWords;

	private InfoAdapter adapter;

	private StoreFile data1;
	/**
	 * Read from the intent: 1 and 2 pick the help and news captions, other values show feedback,
	 * and 10000 or more turns on the option menus.
	 */
	private int UserID = 0;

	/**
	 * Reloads items from the server, then binds a new InfoAdapter with black text, white
	 * background and size 18. An empty result clears the list view instead of leaving old rows on
	 * screen.
	 */
	private void ShowExample() {
		ShowContent(UserID);
		if (items != null && items.size() > 0) {
			adapter = new InfoAdapter(ReactInfo.this, R.layout.feedback_item, items);
			adapter.setUserID(UserID);
			
			for (int i = 0; i < items.size(); i++) {
				items.get(i).setShowTrans(true);
			}
		
		
			adapter.setForeColor(Color.BLACK);
			adapter.setBackColor(LinsenaUtil.GetWhiteColor(this));
			adapter.setFontSize(18);
			lvPerson.setAdapter(adapter);
		}
		else {
			lvPerson.setAdapter(null);
		}
		if (UserID >= 10000) {
			btnOption.setVisibility(View.VISIBLE);
		}
		else {
			btnOption.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends a query with OperateType 10, UserID -10000 and FieldValue set to this screen's UserID,
	 * then turns each returned object into a LinsenaSentence with a 1-based index. The title
	 * becomes the sentence and the content becomes the translation.
	 */
	private void ShowContent(int UserID) {
		try {
			items.clear();
			JSONObject obj = new JSONObject();
			obj.put("OperateType", conQueryInfo);
			obj.put("UserID", -10000);
			obj.put("FieldValue", UserID);
			theNewWords = Util.GR2SearchContent(obj);
			if (theNewWords != null) {
				if (theNewWords.length() > 0) {
					for (int i = 0; i < theNewWords.length(); i++) {
						JSONObject oReplyInfo = theNewWords.getJSONObject(i);
						LinsenaSentence sentence = new LinsenaSentence();
						sentence.setShowTrans(true);
						sentence.setIndex(i + 1);
						sentence.setSentence(oReplyInfo.getString("Info_Title"));
						sentence.setTranslation(oReplyInfo.getString("Info_Content"));
						// Answer and create date may be JSON null; they are checked first because
						// getString and getInt would throw on them.
						if (!oReplyInfo.isNull("Info_Answer")) {
							sentence.setAnswer(oReplyInfo.getString("Info_Answer"));
						}
						sentence.setInfoID(oReplyInfo.getInt("Info_ID"));

						if (!oReplyInfo.isNull("Info_CreateDate")) {
							sentence.setTheDate(oReplyInfo.getInt("Info_CreateDate"));
						}
						items.add(sentence);
					}

				}
			}
		} catch (Exception E) {
			// The list was cleared first, so after an error it holds only the entries added before
			// the failure.
			LinsenaUtil.DisplayToastLong(E.toString());
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wordexample);
		Caption = (TextView) findViewById(R.id.Caption);
		btnOption = (ImageButton) findViewById(R.id.right_btn);
		btnOption.setOnClickListener(this);

		Caption.setTextSize(LinsenaUtil.GetTextSize(this));
		
		
		// The starting intent must carry extras; if the UserID key is absent, getInt returns 0 and
		// the screen shows the feedback caption.
		UserID = getIntent().getExtras().getInt("UserID");
		
		switch (UserID) {
			case 1:
				Caption.setText("使用帮助");
				break;
			case 2:
				Caption.setText("动态信息");
				break;

			default:
				Caption.setText("我的反馈");
				break;
		}

		lvPerson = (ListView) findViewById(R.id.lvPerson);
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this))); // 设置分割线的颜色
		lvPerson.setDividerHeight(1); // 设置分割线的高度
		Background = (RelativeLayout) findViewById(R.id.backgroundExample);
		Background.setBackgroundColor(LinsenaUtil.GetWhiteColor(this));
		lvPerson.setDivider(new ColorDrawable(LinsenaUtil.GetDividerColor(this))); // 设置分割线的颜色
		lvPerson.setDividerHeight(1); // 设置分割线的高度
		lvPerson.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long l) {
				// Show Menu
				if (UserID < 10000) {
					return false;
				}
				iInfoID = -1;
				// Guarded so that a position without a matching item leaves iInfoID at -1.
				if (position >= 0 && position < items.size()) {
					iInfoID = items.get(position).getInfoID();
				}
				data1.AddMenu(true, "删除选定的意见建议", 57);
				data1.ShowPopupMenu(ReactInfo.this, Caption);
				return false;
			}

		});
		// Replaces the plain colour set on Background above with the user's chosen image.
		Background.setBackgroundResource(Constant.BackgroundImage[LinsenaUtil.GetBackGroundImageIndex(this)]);
		// Created last, which is safe because the listeners that use it fire only on user actions
		// after onCreate has returned.
		data1 = new StoreFile();

	}

	@Override
	protected void onResume() {
		super.onResume();
		ShowExample();
	}

	@Override
	public void onClick(View v) {
		if (v == btnOption) {
			data1.AddMenu(true, "提意见建议", 56);
			data1.AddMenu(false, "看帮助信息", 110);
			data1.ShowPopupMenu(this, v);
		}
	}

	@Override
	protected void onActivityResult(int RequestCode, int ResultCode, Intent intent) {

		// Each request code matches a menu id given to AddMenu: 56 opens Feedback, 110 opens Help
		// with Category "Feedback", and 57 asks before deleting.
		if (RequestCode == 56) {
			Intent i = new Intent();
			i.setClass(this, valdalix.activitys.Feedback.class);
			startActivity(i);
		}
		if (RequestCode == 110) {
			Intent i = new Intent();
			i.setClass(this, valdalix.activitys.Help.class);
			i.putExtra("Category", "Feedback");

			startActivity(i);
		}
		if (RequestCode == 57) {
			new AlertDialog.Builder(this).setIcon(R.drawable.dialog_icon).setTitle("提醒").setMessage("确定删除选定的意见建议？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The list is reloaded only when the server reports the deletion succeeded.
					if (Util.GR2DeleteFeedback(iInfoID)) {
						ShowExample();
					}
				}

			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes explicitly, then still passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

}
