/*
 * Checks three audio list screens started with no extras. In each one a click on row 0 plays the
 * track put in its folder, btnDetail starts its detail screen for a result with request code 29,
 * and a long press is consumed. On LinsenaSpeaking the long-press menu also deletes the file.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import valdalix.model.MyApplication;
import valdalix.model.R;

public class ChineseTest extends ListeningTest {
    @Test
    public void chineseScreensStartedDirectlyPlayTheirFolderAndOpenTheirDetail() throws Exception {
        // Each row pairs a screen with the folder its track goes in and the detail screen its
        // btnDetail starts.
        Object[][] screens = { { Chinese.class, "chinese1/", DetailActivity.class },
                { ChinesePureMp3.class, "chineseMp31/", Video.class },
                { LinsenaSpeaking.class, "Speaking1/", DetailActivity.class } };
        for (Object[] row : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) row[0];
            // The track is written before the screen opens, so it is listed as row 0.
            track((String) row[1], "talk.mp3", 5000);
            ActivityController<? extends Activity> controller = open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
            Activity activity = controller.get();
            ListView songs = activity.findViewById(R.id.lvSongs);
            songs.performItemClick(null, 0, 0);
            idle(100);
            // playStatus 1 and PlayService.FileName show that the click started playback of that
            // file.
            assertEquals(1, MyApplication.playStatus);
            assertEquals("talk.mp3", PlayService.FileName);
            activity.findViewById(R.id.btnDetail).performClick();
            ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(29, detail.requestCode);
            assertEquals(((Class<?>) row[2]).getName(), detail.intent.getComponent().getClassName());
            // a long press takes the touch: lifting the finger does not also play the row
            assertTrue(songs.getOnItemLongClickListener().onItemLongClick(songs, null, 0, 0));
            // Each screen is destroyed before the next one is built.
            controller.destroy();
        }
    }

    @Test
    public void speakingLongPressDeletesTheFile() throws Exception {
        java.io.File audio = track("Speaking1/", "talk.mp3", 5000);
        LinsenaSpeaking screen = open(LinsenaSpeaking.class, new Intent(RuntimeEnvironment.getApplication(), LinsenaSpeaking.class)).get();
        ListView songs = screen.findViewById(R.id.lvSongs);
        // The long press opens a menu, and item 14 followed by the confirm removes the file from
        // disk.
        songs.getOnItemLongClickListener().onItemLongClick(songs, null, 0, 0);
        choose(screen, 14);
        confirm();
        assertEquals(false, audio.exists());
    }
}
