/*
 * Handles the WeChat SDK's callback for a payment. onCreate and onNewIntent both pass the
 * launching intent to IWXAPI.handleIntent, which calls back onResp on this object. onResp turns
 * the error code into a message, shows it in tvInfo and leaves it in a static field for another
 * screen. A click on the confirm view closes the screen.
 */
package valdalix.model.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import valdalix.model.MyApplication;
import valdalix.model.R;

/**
 * 微信支付结果：微信付款后启动本界面（包名.wxapi.WXPayEntryActivity），显示结果，
 * 并记在 MyApplication.BuyFluentResult 里，回到 BuyFluent 时显示。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener {
	private IWXAPI api;
	private TextView tvInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		tvInfo = (TextView) findViewById(R.id.tv_PayResultInfo);
		findViewById(R.id.tv_PayResultConfirm).setOnClickListener(this);
		// The api must exist before handleIntent runs here, and onNewIntent reuses this same
		// instance.
		api = WXAPIFactory.createWXAPI(this, null);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest launch when this instance is reused
		// instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX)
			return;
		String result;
		// Any code other than OK or user cancel, for example -1, gives the failure text with that
		// code in brackets.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK)
			result = "支付成功！";
		else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
			result = "支付已取消。";
		else
			result = "支付失败！(" + resp.errCode + ")";
		MyApplication.BuyFluentResult = result;
		tvInfo.setText(result);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
