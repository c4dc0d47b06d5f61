/*
 * Robolectric tests that log a user in, open the Config screen and tap its rows one at a time. The
 * helpers open, tap, text, choose and dialogMessage are shared steps: a test opens Config, clicks
 * a row, then checks the activity it started, the next screen's views, the latest toast or alert
 * message, or a stored value. choose runs a second screen, ChooseValue, and passes its result code
 * back to Config, so a saved setting can be checked on Config's own label. Login results are
 * checked through Util.GR2Login after a password change, an unregister or a refused unregister.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

/** Config's rows, as tile 11 opens it for a logged-in user. */
public class ConfigTest extends AppTest {
    /**
     * USER logs in with PASSWORD; ADMIN is used only with the password "111111", in the test where
     * the statistics row shows and unregistering is refused.
     */
    static final String USER = "8613800000001", PASSWORD = "654321", ADMIN = "8610000000001";

    /**
     * Logs in before the activity is built, so the create and resume that setup() runs on Config
     * already see that user; the user directory is made between the two steps.
     */
    static Config open(String phone, String password) {
        loginAs(phone, password);
        new File(LinsenaUtil.getUserDir()).mkdirs(); // as the login leaves it
        return Robolectric.buildActivity(Config.class).setup().get();
    }

    /**
     * getNextStartedActivity returns null when the click starts nothing, which the share test
     * relies on; each call also consumes the intent it returns.
     */
    static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a row that asks ChooseValue, picks the value there and hands the result back. */
    static void choose(Activity screen, int row, int value) {
        screen.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        ChooseValue chooser = Robolectric.buildActivity(ChooseValue.class, asked.intent).setup().get();
        ListView list = chooser.findViewById(R.id.lvPerson);
        // The loop does not stop at the first match, so every row whose item equals the value is
        // tapped; with 26 it taps the row whose item is the string "26".
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals(String.valueOf(value)))
                Library.tapRow(list, i);
        // The data Intent passed back is null, so the test checks only what Config shows and
        // stores after this call, not any returned extras.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), null);
    }

    /**
     * Reads the most recent alert dialog, so after each confirm the next call sees the dialog that
     * followed.
     */
    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * getBooleanExtra defaults to true here, so the assertion passes only if both rows put
     * "Expired" as false.
     */
    @Test
    public void trafficAndExpiryRowsOpenBuyFluent() {
        Config config = open(USER, PASSWORD);
        for (int row : new int[] { R.id.more_page_row2, R.id.PageTextview13 }) {
            Intent next = tap(config, row);
            assertEquals(BuyFluent.class.getName(), next.getComponent().getClassName());
            assertFalse(next.getBooleanExtra("Expired", true));
        }
    }

    @Test
    public void backgroundIsSavedAndShownAtOnce() {
        loginAs(USER, PASSWORD);
        // The ActivityController is kept so Config can be paused and resumed after the background
        // is picked on the BackGround screen.
        ActivityController<Config> shown = Robolectric.buildActivity(Config.class).setup();
        Intent next = tap(shown.get(), R.id.more_page_row4);
        BackGround screen = Robolectric.buildActivity(BackGround.class, next).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // Position 2 is the third tile: the BackGround view takes lin3 at once, and Config's label
        // reads (3) after Config is paused and resumed.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertEquals(screen.getDrawable(R.drawable.lin3).getConstantState(),
                screen.findViewById(R.id.Background).getBackground().getConstantState());
        shown.pause().resume();
        assertEquals("界面背景(3)", text(shown.get(), R.id.PageTextview4));
    }

    @Test
    public void fontSizeIsSavedThroughChooseValue() {
        Config config = open(USER, PASSWORD);
        // ChooseValue picks 26; afterwards both Config's label and LinsenaUtil.GetTextSize report
        // 26.
        choose(config, R.id.more_page_row5, 26);
        assertEquals("字体大小(26)", text(config, R.id.PageTextview5));
        assertEquals(26, LinsenaUtil.GetTextSize(config));
    }

    @Test
    public void messageAndCloudDirRowsOpenTheirScreens() {
        Config config = open(USER, PASSWORD);
        // The two message rows differ by directory: PageTextview12 passes "System/", and
        // more_page_row3 passes the user's phone number plus "/".
        Intent next = tap(config, R.id.PageTextview12);
        assertEquals(ShowMessage.class.getName(), next.getComponent().getClassName());
        assertEquals("System/", next.getStringExtra("MessageDir"));
        next = tap(config, R.id.more_page_row3);
        assertEquals(ShowMessage.class.getName(), next.getComponent().getClassName());
        assertEquals(USER + "/", next.getStringExtra("MessageDir"));
        assertEquals(CloudDir.class.getName(), tap(config, R.id.more_page_row1).getComponent().getClassName());
    }

    @Test
    public void privacyShowsTheRawText() {
        Intent next = tap(open(USER, PASSWORD), R.id.more_page_row21);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertTrue(text(privacy, R.id.tvLyric).startsWith("隐私政策"));
    }

    @Test
    public void shareSaysWeChatIsNotInstalled() {
        // tap returns null because the share row starts no activity here; it shows the toast
        // instead.
        assertNull(tap(open(USER, PASSWORD), R.id.more_page_row9));
        assertEquals("请先安装微信。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordSendsAndSavesSixCharacters() {
        Intent next = tap(open(USER, PASSWORD), R.id.more_page_row10);
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class, next).setup().get();
        EditText field = screen.findViewById(R.id.rf_web_query_content);
        // Five characters are refused; " abc123 " is accepted and stored trimmed to "abc123",
        // after which GR2Login gives 1 for the old password and 2 for the new one.
        field.setText("12345");
        screen.findViewById(R.id.rf_web_query).performClick();
        assertEquals("密码长度为6位！", ShadowToast.getTextOfLatestToast());
        field.setText(" abc123 ");
        screen.findViewById(R.id.rf_web_query).performClick();
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("abc123", LinsenaUtil.ReadJson("LinsenaUserJsonItem").optString("User_PassWord"));
        assertEquals(1, Util.GR2Login(USER, PASSWORD, false));
        assertEquals(2, Util.GR2Login(USER, "abc123", false));
    }

    @Test
    public void unregisterAsksThreeTimesThenDeletesTheUser() {
        Config config = open(USER, PASSWORD);
        // Each of the three dialogs ends with its count, from 第1次提醒。 to 第3次提醒。; after the third
        // confirm Config finishes with result -400, and the old login gives 1, the same value a
        // replaced password gives in the password test.
        config.findViewById(R.id.PageTextview22).performClick();
        for (int i = 1; i <= 3; i++) {
            assertTrue(dialogMessage().endsWith("第" + i + "次提醒。"));
            Library.confirm();
        }
        assertEquals(-400, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
        assertEquals(1, Util.GR2Login(USER, PASSWORD, false));
    }

    @Test
    public void statisticsRowIsForAdminsWhoCannotUnregister() {
        // A normal user does not see more_page_row7; the admin does, and it opens Statistics,
        // while tapping unregister only shows a toast and leaves the admin login still giving 2.
        assertEquals(View.GONE, open(USER, PASSWORD).findViewById(R.id.more_page_row7).getVisibility());
        Config config = open(ADMIN, "111111");
        assertEquals(View.VISIBLE, config.findViewById(R.id.more_page_row7).getVisibility());
        assertEquals(Statistics.class.getName(), tap(config, R.id.more_page_row7).getComponent().getClassName());
        config.findViewById(R.id.more_page_row22).performClick();
        assertEquals("此用户不能注销！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Util.GR2Login(ADMIN, "111111", false));
    }

    @Test
    public void logoutAsksThenReturnsMinus400() {
        Config config = open(USER, PASSWORD);
        // Logout finishes with the same result code, -400, as a completed unregister.
        config.findViewById(R.id.more_page_row11).performClick();
        assertEquals("确定退出?", dialogMessage());
        Library.confirm();
        assertEquals(-400, shadowOf(config).getResultCode());
        assertTrue(config.isFinishing());
    }
}
