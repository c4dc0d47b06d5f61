/*
 * Starts ChangeKey, CloudDir and Blank directly with Robolectric, logged in with the ConfigTest
 * account. ChangeKey is checked through its validation toasts and then through the stored
 * password. The test waits for CloudDir's form to appear, then checks each confirm or default tap
 * in three places. Those are the OSSCloudDir setting, the screen finishing after starting
 * PhoneNumberIntentService, and the folder that the next login returns once that service has been
 * run by hand.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valdalix.activitys.ConfigTest.text;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;

/** Screens that nothing in the UI starts, started directly, and CloudDir with the service it starts. */
public class RegisteredScreensTest extends AppTest {
    @Test
    public void changeKeySetsTheKeyOnTheUsersLicence() {
        loginAs(ConfigTest.USER, ConfigTest.PASSWORD);
        ChangeKey screen = Robolectric.buildActivity(ChangeKey.class).setup().get();
        ((EditText) screen.findViewById(R.id.usernameView)).setText("abc123");
        // With only the first field filled, the second counts as empty. Different values give the
        // mismatch toast, and matching values store the new password.
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("新密码不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.usernameView2)).setText("abc124");
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("两个密码不相等！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.usernameView2)).setText("abc123");
        screen.findViewById(R.id.ConfirmButton).performClick();
        // The first user in the list now holds the entered password, encrypted with the key string
        // given here.
        assertEquals(FullWord.EncryptString("abc123", "OneDream"), MyApplication.UserList.get(0).GetPassWord());
    }

    private static CloudDir openCloudDir() throws Exception {
        CloudDir screen = Robolectric.buildActivity(CloudDir.class).setup().get();
        // its own form comes in after two seconds, from a thread of its own
        for (int i = 0; i < 100 && screen.findViewById(R.id.BookCaption) == null; i++) {
            // Real time has to pass for that thread, and idle then runs what it posted. 100 rounds
            // of 100 ms allow about ten seconds.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    /** The screen closed and started PhoneNumberIntentService, which runs as the system runs it. */
    private static void closesAndSends(CloudDir screen) {
        assertTrue(screen.isFinishing());
        // The started service intent is taken, and the service is built and run here. Its work is
        // therefore finished before the folder is read back from the login.
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(PhoneNumberIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(PhoneNumberIntentService.class, started).create().handleIntent();
    }

    /** The folder GR2 keeps for the user, as its login answers it: the account keeps its phone. */
    private static String folderOnGR2() throws Exception {
        loginAs(ConfigTest.USER, ConfigTest.PASSWORD);
        return LinsenaUtil.ReadJson("LinsenaUserJsonItem").optString("User_CloudDir");
    }

    @Test
    public void cloudDirKeepsAndSendsTheFolderOrTheDefault() throws Exception {
        loginAs(ConfigTest.USER, ConfigTest.PASSWORD);
        CloudDir screen = openCloudDir();
        // The caption shows the current folder, which is 10000000000 before any change.
        assertEquals("请输入云文件夹(当前：10000000000)", text(screen, R.id.BookCaption));
        screen.findViewById(R.id.ConfirmButton).performClick();
        // An empty zone code is refused with a toast before anything is stored.
        assertEquals("国别代码不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.ZoneCodeView)).setText("86");
        ((EditText) screen.findViewById(R.id.usernameView)).setText("13900000009");
        ((EditText) screen.findViewById(R.id.PasswordView)).setText("x");
        // The zone code and the number are joined, so 86 and 13900000009 give 8613900000009.
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("8613900000009", LinsenaUtil.ReadIniString("OSSCloudDir", ""));
        closesAndSends(screen);
        assertEquals("8613900000009", folderOnGR2());

        screen = openCloudDir();
        assertEquals("请输入云文件夹(当前：8613900000009)", text(screen, R.id.BookCaption));
        // Default resets the folder to 10000000000 and sends it the same way as confirm does.
        screen.findViewById(R.id.DefaultButton).performClick();
        assertEquals("10000000000", LinsenaUtil.ReadIniString("OSSCloudDir", ""));
        closesAndSends(screen);
        assertEquals("10000000000", folderOnGR2());
    }

    @Test
    public void blankClosesOnATap() {
        Blank screen = Robolectric.buildActivity(Blank.class).setup().get();
        // A tap on the layout closes the screen.
        screen.findViewById(R.id.SettingLayoutB).performClick();
        assertTrue(screen.isFinishing());
    }
}
