/*
 * Lets the user buy data quota in M units and months of use, and pays through the WeChat SDK.
 * PrePayIdAsyncTask calls Util.GetPayInfo off the main thread. With an empty mode it only
 * refreshes prices, remaining quota and expiry, then redraws. With "PayNow" it also fills the
 * PayReq and sends it. Row taps open ChooseValue, whose result code becomes the chosen amount, and
 * ShowContent recomputes the total. onResume redraws and queues one more refresh five seconds
 * later, which a pay click cancels.
 */
package valdalix.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;
import valdalix.model.Util;

public class BuyFluent extends Activity implements View.OnClickListener {

	/**
	 * Rows by index: remaining quota, quota to buy, expiry, months to buy, amount due.
	 */
	private TextView[] mSetupTVs = new TextView[5];
	private TableRow[] mSetupTRs = new TableRow[5];

	private TextView tvCaption;
	private TextView tvPrompt;
	private Button btnBuy;
	private PayReq req;
	private IWXAPI msgApi;
	/**
	 * Whole yuan, recomputed in ShowContent. Zero hides the buy button and blocks payment.
	 */
	private long TotalMoney = 0;

	private Map<String, String> resultunifiedorder;
	private StringBuffer sb;

	private String sPrompt = "";
	private int iBuyMonthCount = 0;
	private int iBuyMCount = 0;
	/**
	 * Price per month is in yuan, and iMoneyPerM is in hundredths of a yuan per M. Both stay 1
	 * until the server returns integer prices.
	 */
	private int iMoneyPerMonth = 1;
	private int iMoneyPerM = 1;
	private long iTotalFluent = 0;
	private String sExpiredDate = "2018-06-14";
	private Handler handler = new Handler();
	private boolean Expired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyfluent);
		msgApi = WXAPIFactory.createWXAPI(this, null);

		mSetupTVs[0] = (TextView) findViewById(R.id.PageTextview1);
		mSetupTVs[1] = (TextView) findViewById(R.id.PageTextview2);
		mSetupTVs[2] = (TextView) findViewById(R.id.PageTextview3);
		mSetupTVs[3] = (TextView) findViewById(R.id.PageTextview4);
		mSetupTVs[4] = (TextView) findViewById(R.id.PageTextview5);
		tvPrompt = (TextView) findViewById(R.id.TextViewBuyFluent);
		tvPrompt.setTextColor(Color.BLUE);
		tvCaption = (TextView) findViewById(R.id.Caption);

		mSetupTRs[0] = (TableRow) findViewById(R.id.more_page_row1);
		mSetupTRs[1] = (TableRow) findViewById(R.id.more_page_row2);
		mSetupTRs[2] = (TableRow) findViewById(R.id.more_page_row3);
		mSetupTRs[3] = (TableRow) findViewById(R.id.more_page_row4);
		mSetupTRs[4] = (TableRow) findViewById(R.id.more_page_row5);
		Bundle extras = getIntent().getExtras();
		Expired = extras.getBoolean("Expired");

		// An expired account hides the remaining-quota and buy-quota rows, leaving expiry and
		// months to choose, and the caption shows the user name.
		if (Expired) {
			mSetupTRs[0].setVisibility(View.GONE);
			mSetupTRs[1].setVisibility(View.GONE);
			tvCaption.setText(LinsenaUtil.getUserName());
		}

		btnBuy = (Button) findViewById(R.id.PageButton1);

		for (int i = 0; i < mSetupTRs.length; i++) {
			mSetupTRs[i].setOnClickListener(this);
		}

		for (int i = 0; i < mSetupTVs.length; i++) {
			mSetupTVs[i].setOnClickListener(this);
		}

		btnBuy.setOnClickListener(this);

		sb = new StringBuffer();
		req = new PayReq();

		// This first task has an empty mode, so it only loads current prices and balances.
		new PrePayIdAsyncTask().execute("");
	}

	@Override
	protected void onResume() {
		super.onResume();

		ShowContent();

		// Runs on every resume, including returns from ChooseValue or the payment app, so each
		// return queues another delayed refresh.
		handler.postDelayed(shortRunnable, 5000); // 5秒后再刷新一次
	}

	Runnable shortRunnable = new Runnable() {
		public void run() {
			// Clears the prompt and the shared result before refetching. ShowContent later shows
			// whatever MyApplication.BuyFluentResult holds.
			tvPrompt.setText("");
			MyApplication.BuyFluentResult = "";
			new PrePayIdAsyncTask().execute("");
		}
	};

	private void ShowContent() {
		// Integer math truncates the quota cost to whole yuan. Example: 150 M at 3 gives 450/100 =
		// 4, plus 2 months at 10 gives 20, so the total is 24.
		TotalMoney = iBuyMCount * iMoneyPerM / 100 + iBuyMonthCount * iMoneyPerMonth;
		mSetupTVs[0].setText("剩余流量：" + LinsenaUtil.getMCountString(iTotalFluent) + "M");
		// The per-M price is shown as a decimal, so 3 displays as 0.03.
		mSetupTVs[1].setText("欲购流量：" + iBuyMCount + "M" + "(每M" + (1.0D * iMoneyPerM) / 100.0D + "元)");
		mSetupTVs[2].setText("到期时间：" + sExpiredDate);
		mSetupTVs[3].setText("欲购月数：" + iBuyMonthCount + "月 " + "(每月" + iMoneyPerMonth + "元)");
		mSetupTVs[4].setText("需付金额：" + TotalMoney + "元");

		btnBuy.setVisibility(View.GONE);
		if (TotalMoney > 0) {
			btnBuy.setVisibility(View.VISIBLE);
		}
		tvPrompt.setText(MyApplication.BuyFluentResult);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ChooseValue returns the chosen number as resultCode. Code 26 sets the quota and 27 sets
		// the months, and other codes are ignored.
		if (requestCode == 26) {
			iBuyMCount = resultCode;
			ShowContent();
		}
		if (requestCode == 27) {
			iBuyMonthCount = resultCode;
			ShowContent();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) { // 按钮分发
			case R.id.more_page_row2:
			case R.id.PageTextview2: {
				Intent myIntent = new Intent();
				myIntent.setClass(this, ChooseValue.class);
				// Embeds the current quota and request code 26 in Param, so the picker starts from
				// the present choice.
				String sExtra = String.format("选择流量值,1,26,%d,0@1000@100",iBuyMCount);
				myIntent.putExtra("Param", sExtra);
				startActivityForResult(myIntent, 26);
				break;
			}

			case R.id.more_page_row4:
			case R.id.PageTextview4: {
				Intent myIntent = new Intent();
				myIntent.setClass(this, ChooseValue.class);
				String sExtra = String.format("选择月数,1,27,%d,0@24@1",iBuyMonthCount);
				myIntent.putExtra("Param", sExtra);
				startActivityForResult(myIntent, 27);
				break;
			}

			case R.id.PageButton1: {
				// Clears any earlier result text before a new payment attempt.
				MyApplication.BuyFluentResult = "";

				if (TotalMoney <= 0) {
					LinsenaUtil.DisplayToastLong("需付金额数不能为0！");
					break;
				}

				// Without the payment app installed, only a toast is shown and no order is
				// requested.
				if (msgApi.isWXAppInstalled()) {
					sPrompt = "购买";
					if (iBuyMCount > 0) {
						sPrompt += iBuyMCount + "M流量";
					}

					if (iBuyMonthCount > 0) {
						sPrompt += iBuyMonthCount + "月使用";
					}

					// The counts go into MyApplication so they stay readable after this screen
					// hands off to the payment app.
					MyApplication.LinsenaBuyFluentCount = iBuyMCount;
					MyApplication.LinsenaBuyMonthCount = iBuyMonthCount;

					// 异步请求获取prepayId
					PrePayIdAsyncTask task = new PrePayIdAsyncTask();
					task.setMCount(iBuyMCount);

					// Cancels the queued refresh so it cannot clear the result text or start
					// another fetch while the order is created.
					handler.removeCallbacks(shortRunnable);
					task.setMonthCount(iBuyMonthCount);
					task.execute("PayNow");
				} else {
					LinsenaUtil.DisplayToastLong(this, "请先安装微信。");
				}

				break;
			}
		}
	}

	/**
	 * An AsyncTask runs only once, so every refresh or payment creates a new instance. MonthCount
	 * and MCount default to 0, so refresh tasks request no quantities.
	 */
	private class PrePayIdAsyncTask extends AsyncTask<String, Void, Map<String, String>> {
		private String PayMode = "";
		private int MonthCount = 0;
		private int MCount = 0;

		public void setMonthCount(int iM) {
			MonthCount = iM;
		}

		public void setMCount(int iM) {
			MCount = iM;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, String> doInBackground(String... params) {
			// params[0] is the mode: empty for a refresh, "PayNow" to create an order.
			PayMode = params[0];
			return Util.GetPayInfo(MonthCount, MCount, PayMode);
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);

			// Each price or balance key is applied only when present and an integer. Otherwise the
			// previous value stays.
			if (result.containsKey("pricePerMonth")) {
				String sPricePerMonth = result.get("pricePerMonth");
				if (sPricePerMonth != null && !sPricePerMonth.isEmpty() && LinsenaUtil.isInteger(sPricePerMonth)) {
					iMoneyPerMonth = Integer.valueOf(sPricePerMonth);
				}
			}

			if (result.containsKey("pricePerM")) {
				String sPricePerM = result.get("pricePerM");
				if (sPricePerM != null && !sPricePerM.isEmpty() && LinsenaUtil.isInteger(sPricePerM)) {
					iMoneyPerM = Integer.valueOf(sPricePerM);
				}
			}

			// The displayed expiry takes the returned value as is, and only a non-empty value is
			// written to storage.
			if (result.containsKey("ExpiredDate")) {
				sExpiredDate = result.get("ExpiredDate");
				if (sExpiredDate != null && !sExpiredDate.isEmpty()) {
					LinsenaUtil.WriteIniString("LinsenaExpiredDate", sExpiredDate);
				}
			}

			if (result.containsKey("TotalFluent")) {
				String s = result.get("TotalFluent");
				if (s != null && !s.isEmpty() && LinsenaUtil.isInteger(s)) {
					iTotalFluent = Long.valueOf(s);
					// The new remaining quota goes to Util and to storage, so other screens see
					// the same balance.
					Util.ChangeFluentCount(iTotalFluent);
					LinsenaUtil.WriteIniLong("LinsenaFluentValue", iTotalFluent);
				}
			}

			// Refresh mode redraws, while pay mode skips the redraw and builds the payment request
			// instead.
			if (PayMode.isEmpty()) {
				ShowContent();
			} else {
				req.partnerId = "YOUR_PARTNER_ID";

				if (result.containsKey("appId")) {
					req.appId = result.get("appId");
				}

				// Registers with the appId from the response. A missing key leaves req.appId at
				// its earlier value.
				msgApi.registerApp(req.appId);

				if (result.containsKey("timeStamp")) {
					req.timeStamp = result.get("timeStamp");
				}

				if (result.containsKey("nonceStr")) {
					req.nonceStr = result.get("nonceStr");
				}

				if (result.containsKey("paySign")) {
					req.sign = result.get("paySign");
				}

				if (result.containsKey("package")) {
					req.prepayId = result.get("package");
				}

				// The package value is fixed for app payment, and the prepay ID comes from the
				// response's "package" field.
				req.packageValue = "Sign=WXPay";

				msgApi.sendReq(req);
			}
		}
	}
}
