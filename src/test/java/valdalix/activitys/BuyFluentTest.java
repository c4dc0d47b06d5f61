/*
 * Checks BuyFluent's traffic and month pickers, the price total, the layout for an expired
 * account, and how a WeChat pay result is handed over. open logs in, builds the screen and waits
 * for the price answer that arrives from a background task. The last test pauses BuyFluent, gives
 * WXPayEntryActivity a pay response, then resumes BuyFluent and expects the same text there.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valdalix.activitys.ConfigTest.text;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import valdalix.model.R;
import valdalix.model.wxapi.WXPayEntryActivity;

/** BuyFluent against the billing stand-in, which never pays; WeChat itself is not installed. */
public class BuyFluentTest extends AppTest {
    /** The seed's User_ExpiredDate (10 s units) as the stand-in writes it. */
    static final String EXPIRES = new SimpleDateFormat("yyyy-MM-dd").format(new Date(171970560 * 10000L));

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time so the
     * GetPayInfo answer reaches the expiry row. It returns even if the row never changes, and the
     * callers' asserts then fail.
     */
    static ActivityController<BuyFluent> open(boolean expired) throws Exception {
        loginAs(ConfigTest.USER, ConfigTest.PASSWORD);
        ActivityController<BuyFluent> shown = Robolectric.buildActivity(BuyFluent.class,
                new Intent().putExtra("Expired", expired)).setup();
        // the first answer of GetPayInfo comes back from a background task
        for (int i = 0; i < 500 && text(shown.get(), R.id.PageTextview3).endsWith("2018-06-14"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shown;
    }

    @Test
    public void pricesTrafficAndMonthsGiveTheTotalAndPayNeedsWeChat() throws Exception {
        BuyFluent buy = open(false).get();
        assertEquals("剩余流量：50M", text(buy, R.id.PageTextview1));
        assertEquals("到期时间：" + EXPIRES, text(buy, R.id.PageTextview3));
        assertEquals(View.GONE, buy.findViewById(R.id.PageButton1).getVisibility());
        ConfigTest.choose(buy, R.id.more_page_row2, 300);
        ConfigTest.choose(buy, R.id.PageTextview4, 2);
        assertEquals("欲购流量：300M(每M0.01元)", text(buy, R.id.PageTextview2));
        assertEquals("欲购月数：2月 (每月10元)", text(buy, R.id.PageTextview4));
        // The total is 300 M at 0.01 each, which is 3, plus 2 months at 10 each, which is 20,
        // giving 23.
        assertEquals("需付金额：23元", text(buy, R.id.PageTextview5));
        buy.findViewById(R.id.PageButton1).performClick();
        // WeChat is not installed, so tapping pay only shows this toast.
        assertEquals("请先安装微信。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredHidesTheTrafficRowsAndNamesTheUser() throws Exception {
        BuyFluent buy = open(true).get();
        assertEquals(View.GONE, buy.findViewById(R.id.more_page_row1).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.more_page_row2).getVisibility());
        assertEquals(ConfigTest.USER, text(buy, R.id.Caption));
        assertEquals("到期时间：" + EXPIRES, text(buy, R.id.PageTextview3));
    }

    @Test
    public void payResultThatWeChatReportsIsShownOnBuyFluent() throws Exception {
        // pause() puts BuyFluent in the background so that the later resume() shows the result
        // stored meanwhile.
        ActivityController<BuyFluent> shown = open(false).pause();
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // the test plays WeChat's part: its SDK hands the pay response to the entry screen
        PayResp answer = new PayResp();
        answer.errCode = PayResp.ErrCode.ERR_OK;
        // onResp is called directly. A PayResp reports the pay-by-WeChat type, so the type check
        // lets it through.
        result.onResp(answer);
        assertEquals("支付成功！", text(result, R.id.tv_PayResultInfo));
        result.findViewById(R.id.tv_PayResultConfirm).performClick();
        assertTrue(result.isFinishing());
        // After resume, BuyFluent shows the same text that onResp stored in
        // MyApplication.BuyFluentResult.
        shown.resume();
        assertEquals("支付成功！", text(shown.get(), R.id.TextViewBuyFluent));
    }
}
