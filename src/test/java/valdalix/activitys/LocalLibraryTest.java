package valdalix.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import valdalix.database.StoreFile;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

/**
 * Steps of the local-library screen tests beside {@link Library}'s: Main's "learn" on a shipped
 * book, popups, swipes, choosers; each screen started for a result is taken off when it answers.
 */
abstract class LocalLibraryTest extends AppTest {
    /** Main of a tile (6 to 9) with the book made active as ChooseBook does; "learn" gives the screen's intent. */
    static Intent learn(int tile, int book) {
        Library.open(tile);
        String dir = LinsenaUtil.getFunDir(tile);
        new StoreFile(LinsenaUtil.getUserDir() + dir + "/" + dir + ".db").SetActiveBook(book);
        Main main = Library.open(tile);
        main.findViewById(R.id.learn).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen that the last tap started for a result, opened. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        return open(screen, shadowOf(from).peekNextStartedActivityForResult().intent);
    }

    /** A child screen closes: its result goes back to the screen that started it. */
    static void back(Activity from, Activity child) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), null);
        idle(0);
    }

    /** Taps a popup entry: TouchMove hands its id back as the request code. */
    static void menu(Activity activity, int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        back(activity, opened(activity, TouchMove.class));
    }

    /** A swipe of dx pixels on a view: leftwards asks TouchMove for request 81, rightwards 82. */
    static void swipe(Activity activity, View view, int dx) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
        back(activity, opened(activity, TouchMove.class));
    }

    /** Picks row `row` of the ChooseValue screen that the last tap opened. */
    static void choose(Activity from, int row) {
        ChooseValue value = opened(from, ChooseValue.class);
        Library.tapRow(value.findViewById(R.id.lvPerson), row);
        back(from, value);
    }

    static void dialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The device's player knows the clip at this path and its length. */
    static void clip(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }
}
