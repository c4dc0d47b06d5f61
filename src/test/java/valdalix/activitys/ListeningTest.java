package valdalix.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;

/**
 * Base of the listening tests: real audio files in the user's folders, told to the device's
 * player, the screens opened as the tiles open them and PlayService created as the system does.
 */
public abstract class ListeningTest extends AppTest {
    /** Writes a copy of the shipped sample clip to the user's folder and tells the player its length. */
    static File track(String dir, String name, int ms) throws Exception {
        File folder = new File(LinsenaUtil.getUserDir() + dir);
        folder.mkdirs();
        File file = new File(folder, name);
        Files.copy(Paths.get("src/main/res/raw/test.mp3"), file.toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return file;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        new File(LinsenaUtil.getUserDir()).mkdirs(); // as the login leaves it
        MyApplication.PlayMode = MyApplication.MODE_ALL_LOOP;
        MyApplication.playStatus = 0;
        PlayService.FileName = null; // as a new start of the app has them
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Intent service = shadowOf(controller.get()).getNextStartedService();
        if (service != null)
            Robolectric.buildService(PlayService.class, service).create();
        return controller;
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Picks a popup entry: the app hands the choice back through TouchMove as a request code. */
    static void choose(Activity activity, int menuId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(menuId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        backFromTouchMove(activity);
    }

    /** A swipe on a text: 60 pixels or more to the left asks for request 81, to the right 82. */
    static void swipe(Activity activity, View view, int fromX, int toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
        backFromTouchMove(activity);
    }

    static void backFromTouchMove(Activity activity) {
        ShadowActivity.IntentForResult touch = shadowOf(activity).getNextStartedActivityForResult();
        Activity move = Robolectric.buildActivity(TouchMove.class, touch.intent).setup().get();
        shadowOf(activity).receiveResult(touch.intent, shadowOf(move).getResultCode(), null);
        idle(0);
    }
}
