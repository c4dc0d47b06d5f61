/*
 * Exercises MainDoor's function grid under Robolectric. openGrid logs a saved user in, runs
 * AsyncTask work inline and builds MainDoor. tapTile clicks one tile and runs the main looper, and
 * installDictionary chains the two with the install dialog. The test checks how many tiles each
 * account gets and the permission request that leads to a dictionary install. It then covers a
 * failed install, the install offer while the dictionary is missing, and each of 16 tiles' target
 * screen and extras. It ends with Config's -400 result.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class FunctionGridTest extends AppTest {
    /**
     * Both permissions are denied and then granted together, so the first tap has to request them
     * and the grant has to answer for both.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** MainDoor after a login has left the user's record; its start opens BuyFluent (expired). */
    static MainDoor openGrid(String phone, String password) {
        loginAs(phone, password);
        // AsyncTask work then runs on the calling thread, so an install started by a tap has
        // finished by the time the looper idles. The override stays set for later calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainDoor door = Robolectric.buildActivity(MainDoor.class).setup().get();
        // The expired saved account starts BuyFluent on setup; clearing it keeps that start from
        // being read as a tile's screen.
        shadowOf(door).clearNextStartedActivities();
        return door;
    }

    static void tapTile(MainDoor door, int position) {
        GridView grid = door.findViewById(R.id.gridview);
        // The row view comes from the adapter, and the position doubles as the id, so the grid's
        // item listener sees a real tile.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Running the looper lets the dialogs, toasts and starts posted by the click take effect
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tile tapped without the dictionary offers its install; 继续 installs it. */
    static MainDoor installDictionary() {
        MainDoor door = openGrid("8613800000001", "654321");
        tapTile(door, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return door;
    }

    @Test
    public void gridInstallsTheDictionaryThenEachTileOpensItsScreen() {
        // The first account gets a 12-tile grid and the second a 16-tile one. The loop further
        // down needs the 16 tiles, so the second login is the one kept.
        GridView small = openGrid("8613800000001", "654321").findViewById(R.id.gridview);
        assertEquals(12, small.getAdapter().getCount());
        MainDoor door = openGrid("8610000000001", "111111");
        assertEquals(16, ((GridView) door.findViewById(R.id.gridview)).getAdapter().getCount());

        // First tap: the storage permission is asked; once granted the dictionary installs.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // With storage denied, the tap only requests the permissions, under request code 1.
        tapTile(door, 3);
        assertEquals(1, shadowOf(door).getLastRequestedPermission().requestCode);
        // Cleared so the later assertNull sees only what the granted install does.
        shadowOf(door).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Delivered by hand as the system would deliver it; the code 1 matches the request made
        // above.
        door.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // After the install the dictionary has content and nothing is left at the temporary path.
        assertTrue(new File(MainDoor.DICT_PATH).length() > 0);
        assertFalse(new File(MainDoor.DICT_TEMP_PATH).exists());
        assertEquals(View.GONE, door.findViewById(R.id.Progresslocal).getVisibility());
        assertEquals("安装字典成功!", ShadowToast.getTextOfLatestToast());
        // Finishing the install starts no screen for tile 3.
        assertNull(shadowOf(door).getNextStartedActivity());

        // An install that cannot write the dictionary says so and leaves it missing.
        new File(MainDoor.DICT_PATH).delete();
        // A directory standing at the temporary path stops the install from writing there.
        new File(MainDoor.DICT_TEMP_PATH).mkdir();
        tapTile(door, 9);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装字典失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(MainDoor.DICT_PATH).exists());
        // The directory is removed so that the next install can succeed.
        new File(MainDoor.DICT_TEMP_PATH).delete();

        // While the dictionary is missing any tile offers the install instead of its screen.
        tapTile(door, 9);
        // Until the offer is confirmed, tile 9 starts nothing.
        assertNull(shadowOf(door).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(MainDoor.DICT_PATH).exists());

        // Indexed by tile: tiles 0–3 go to Center, 4, 5 and 12–15 to LinsenaListening, 6–9 to
        // Main, 10 to SearchContent and 11 to Config.
        Class<?>[] screens = {Center.class, Center.class, Center.class, Center.class,
                LinsenaListening.class, LinsenaListening.class, Main.class, Main.class, Main.class,
                Main.class, SearchContent.class, Config.class, LinsenaListening.class,
                LinsenaListening.class, LinsenaListening.class, LinsenaListening.class};
        // Only the LinsenaListening entries are read. For example, tile 12 passes FunctionIndex 2
        // and tile 15 passes 5.
        int[] listening = {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 2, 3, 4, 5};
        for (int tile = 0; tile < 16; tile++) {
            tapTile(door, tile);
            Intent next;
            // Config is started for a result with request code 100, so its intent is taken from
            // the for-result record.
            if (tile == 11) {
                org.robolectric.shadows.ShadowActivity.IntentForResult config =
                        shadowOf(door).getNextStartedActivityForResult();
                assertEquals(100, config.requestCode);
                next = config.intent;
            } else {
                next = shadowOf(door).getNextStartedActivity();
            }
            assertEquals(screens[tile].getName(), next.getComponent().getClassName());
            // Center and Main get the tile number itself, so tile 7 passes TIME_FUNCTION_ID 7.
            if (screens[tile] == Center.class || screens[tile] == Main.class)
                assertEquals(tile, next.getIntExtra("TIME_FUNCTION_ID", -1));
            if (screens[tile] == LinsenaListening.class)
                assertEquals(listening[tile], next.getIntExtra("FunctionIndex", -1));
            if (screens[tile] == SearchContent.class)
                assertEquals("", next.getStringExtra("SearchWord"));
        }

        // Config's -400 (logout, unregister) clears the saved user and ends the app.
        tapTile(door, 11);
        Intent config = shadowOf(door).getNextStartedActivityForResult().intent;
        // Handing Config's result code -400 back must end the app with status 0.
        assertEquals(0, exitStatus(() -> shadowOf(door).receiveResult(config, -400, null)));
        // The saved user record is gone afterwards.
        assertNull(LinsenaUtil.ReadJson("LinsenaUserJsonItem"));
    }
}
