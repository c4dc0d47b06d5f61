/*
 * Tests MainDoor's login screen under Robolectric. start builds the screen into the door field,
 * type fills the zone, phone and password fields, and the small helpers tap, read visibility and
 * text, or send a back key. The tests cover the initial key-login panel, empty-field toasts, a
 * wrong password, and key and SMS logins of an expired account, including what they save. They
 * also cover the trial login, logging in a saved user on start, switching user and going back,
 * exiting on a double back, and the UserIDs the info panels send.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class MainDoorTest extends AppTest {
    /**
     * Every helper reads this field, so start must run first; each start replaces it with a new
     * screen.
     */
    private MainDoor door;

    private MainDoor start() {
        return door = Robolectric.buildActivity(MainDoor.class).setup().get();
    }

    private void type(String zone, String phone, String password) {
        ((EditText) door.findViewById(R.id.ZoneCodeView)).setText(zone);
        ((EditText) door.findViewById(R.id.usernameView)).setText(phone);
        ((EditText) door.findViewById(R.id.PasswordView)).setText(password);
    }

    private void tap(int id) {
        door.findViewById(id).performClick();
    }

    private int shown(int id) {
        return door.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) door.findViewById(id)).getText().toString();
    }

    private void back() {
        // Only an ACTION_DOWN event is sent, and that is what the back handling reacts to.
        door.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The screen as a login answering 0 leaves it: the login panel gone, the grid shown. */
    private void signedIn() {
        // Visibility is set directly so these tests can reach the grid state without a login.
        door.findViewById(R.id.loginPanel).setVisibility(View.GONE);
        door.findViewById(R.id.Content).setVisibility(View.VISIBLE);
    }

    private void assertOpensExpiredBuyFluent() {
        Intent next = shadowOf(door).getNextStartedActivity();
        assertEquals(BuyFluent.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Expired", false));
    }

    @Test
    public void startShowsTheKeyLoginPanel() {
        start();
        assertEquals(View.VISIBLE, shown(R.id.loginPanel));
        assertEquals(View.GONE, shown(R.id.Content));
        assertFalse(door.findViewById(R.id.OperateY).isShown());
        assertEquals("我先试用", text(R.id.TrialButton));
        assertEquals("验证码登录或注册", text(R.id.SwitchLoginType));
        assertEquals("输入手机号码", ((EditText) door.findViewById(R.id.usernameView)).getHint().toString());
    }

    @Test
    public void emptyFieldsGiveTheirToasts() {
        start();
        type("", "13800000001", "654321");
        tap(R.id.ConfirmButton);
        // Each case leaves a single field empty, and each gets its own toast. No user record is
        // saved by any of them.
        assertEquals("国际区号不能为空！", ShadowToast.getTextOfLatestToast());
        type("86", "", "654321");
        tap(R.id.ConfirmButton);
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        type("86", "13800000001", "");
        tap(R.id.ConfirmButton);
        assertEquals("验证密码不能为空！", ShadowToast.getTextOfLatestToast());
        assertNull(LinsenaUtil.ReadJson("LinsenaUserJsonItem"));
    }

    @Test
    public void wrongPasswordClearsThePassword() {
        start();
        type("86", "13800000001", "999999");
        tap(R.id.ConfirmButton);
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        // A wrong password empties the password field and starts no screen.
        assertEquals("", text(R.id.PasswordView));
        assertNull(shadowOf(door).getNextStartedActivity());
    }

    @Test
    public void keyLoginOfAnExpiredAccountOpensBuyFluent() throws Exception {
        start();
        type("86", "13800000001", "654321");
        tap(R.id.ConfirmButton);
        assertOpensExpiredBuyFluent();
        JSONObject user = LinsenaUtil.ReadJson("LinsenaUserJsonItem");
        // The saved phone is the zone joined to the number: "86" + "13800000001".
        assertEquals("8613800000001", user.getString("User_Phone"));
        assertEquals("654321", user.getString("User_PassWord"));
        assertEquals(10001, LinsenaUtil.getUserID());
        assertEquals("生词本", LinsenaUtil.ReadJsonArray("LinsenaCategoryJsonItem").getJSONObject(0).getString("Category_Desc"));
        // After a login the switch between login types is hidden.
        assertEquals(View.INVISIBLE, shown(R.id.SwitchLoginType));
    }

    @Test
    public void smsCodeIsRequestedWithItsCountdownAndLogsIn() {
        start();
        // The switch turns TrialButton into the button that requests a code.
        tap(R.id.SwitchLoginType);
        assertEquals("获取验证码", text(R.id.TrialButton));
        type("86", "13800000001", "");
        tap(R.id.TrialButton);
        // The button stays disabled while the countdown runs; 10 ms in, it reads 90.
        assertFalse(door.findViewById(R.id.TrialButton).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("   90   ", text(R.id.TrialButton));

        // The code recorded for the full number 8613800000001 is typed in as the password.
        type("86", "13800000001", (String) gr2("sentCode", "8613800000001"));
        tap(R.id.ConfirmButton);
        assertOpensExpiredBuyFluent();
        assertEquals("8613800000001", LinsenaUtil.getUserName());

        // After 90 seconds the button has its label back and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("获取验证码", text(R.id.TrialButton));
        assertTrue(door.findViewById(R.id.TrialButton).isEnabled());
        // The user saved by the SMS login is logged in again on a fresh start.
        start();
        assertOpensExpiredBuyFluent();
    }

    @Test
    public void trialLoginIsExpiredAndNotRepeatedOnStart() {
        start();
        tap(R.id.TrialButton);
        // The trial login leaves the panel up and sets user ID 10000.
        assertEquals("账号已过期！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(R.id.loginPanel));
        assertEquals(10000, LinsenaUtil.getUserID());
        start();
        // A fresh start after the trial starts no screen.
        assertNull(shadowOf(door).getNextStartedActivity());
    }

    @Test
    public void savedUserIsLoggedInOnStart() {
        loginAs("8613800000001", "654321");
        start();
        assertOpensExpiredBuyFluent();
    }

    @Test
    public void titleSwitchesUserAndBackReturns() {
        start();
        signedIn();
        // Switching user from the title hides the trial button and turns the type switch into a
        // back label.
        tap(R.id.OperateY);
        assertEquals(View.VISIBLE, shown(R.id.loginPanel));
        assertEquals(View.GONE, shown(R.id.TrialButton));
        assertEquals("返回", text(R.id.SwitchLoginType));
        back();
        assertEquals(View.GONE, shown(R.id.loginPanel));
        assertEquals(View.VISIBLE, shown(R.id.Content));
        tap(R.id.OperateY);
        // Tapping that label returns to the grid just as the back key does.
        tap(R.id.SwitchLoginType);
        assertEquals(View.VISIBLE, shown(R.id.Content));
    }

    @Test
    public void backTwiceExits() {
        start();
        // The first back only warns with a toast; the second ends with status 0 and finishes the
        // screen.
        back();
        assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, exitStatus(this::back));
        assertTrue(door.isFinishing());
    }

    @Test
    public void infoPanelsOpenReactInfoWithTheirUserID() {
        loginAs("8613800000001", "654321");
        start();
        // Takes off the BuyFluent start that the saved user's login leaves.
        shadowOf(door).getNextStartedActivity();
        signedIn();
        int[] panels = {R.id.HandbookInfo, R.id.NewInfomation, R.id.FeedbackInfo};
        // The handbook and news panels send fixed IDs 1 and 2, while feedback sends the logged-in
        // user's 10001.
        int[] userIDs = {1, 2, 10001};
        for (int i = 0; i < panels.length; i++) {
            tap(panels[i]);
            Intent next = shadowOf(door).getNextStartedActivity();
            assertEquals(ReactInfo.class.getName(), next.getComponent().getClassName());
            assertEquals(userIDs[i], next.getIntExtra("UserID", 0));
        }
    }
}
