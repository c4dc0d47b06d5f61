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
import valdalix.model.Util;

/** Screens and the service that nothing in the UI starts, started directly. */
public class RegisteredScreensTest extends AppTest {
    @Test
    public void changeKeySetsTheKeyOnTheUsersLicence() {
        loginAs(ConfigTest.USER, ConfigTest.PASSWORD);
        ChangeKey screen = Robolectric.buildActivity(ChangeKey.class).setup().get();
        ((EditText) screen.findViewById(R.id.usernameView)).setText("abc123");
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("新密码不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.usernameView2)).setText("abc124");
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("两个密码不相等！", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.usernameView2)).setText("abc123");
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals(FullWord.EncryptString("abc123", "OneDream"), MyApplication.UserList.get(0).GetPassWord());
    }

    @Test
    public void cloudDirShowsItsFormAfterTwoSeconds() throws Exception {
        CloudDir screen = Robolectric.buildActivity(CloudDir.class).setup().get();
        // its own form comes in after two seconds, from a thread of its own
        for (int i = 0; i < 100 && screen.findViewById(R.id.BookCaption) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("请输入云文件夹(当前：10000000000)", text(screen, R.id.BookCaption));
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("国别代码不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankClosesOnATap() {
        Blank screen = Robolectric.buildActivity(Blank.class).setup().get();
        screen.findViewById(R.id.SettingLayoutB).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneNumberServiceSendsTheCloudDirAsTheNewPhone() {
        loginAs(ConfigTest.USER, ConfigTest.PASSWORD);
        LinsenaUtil.WriteIniString("OSSCloudDir", "8613900000009");
        Robolectric.buildIntentService(PhoneNumberIntentService.class, new Intent()).create().handleIntent();
        assertEquals(2, Util.GR2Login("8613900000009", ConfigTest.PASSWORD, false));
    }
}
