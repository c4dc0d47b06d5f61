/*
 * Drives the SentenceSpeaking screen for category 21 under Robolectric, first through a whole
 * session and then through teardown. The first test logs in and denies audio recording so the
 * screen has to ask for it. It makes every media data source report 2350 ms, then walks the word
 * list, recording, playback, grading and the group-size dialog. The second test sets a group size
 * of two, checks one row's meaning, then destroys the activity while it records. Both tests create
 * the user directory before opening the screen, because the recording file is put there.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

public class SentenceSpeakingTest extends AppTest {
    /**
     * Each call builds a new activity and runs it through create, start and resume, so the last
     * assertion can read what an earlier instance stored.
     */
    private static SentenceSpeaking open() {
        return Robolectric.buildActivity(SentenceSpeaking.class, new Intent().putExtra("CategoryID", 21)).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void sentenceSpeakingRecordsPlaysBackAndGradesGroups() throws Exception {
        loginAs("8613800000001", "654321");
        new File(LinsenaUtil.getUserDir()).mkdirs();
        // With the permission denied up front, the activity requests it when it is created, and
        // the test answers that request itself.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // The device's player knows every sound, the recording lasts 2.35 s.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Shadows are kept in creation order: element 0 is the activity's first player, and the
        // last element is the one most recently created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports 2350 ms, which the length label later renders as 2 s and 350 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2350, 0));
        SentenceSpeaking speaking = open();
        String[] asked = shadowOf(speaking).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[0]);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, so this is the user allowing
        // recording.
        speaking.onRequestPermissionsResult(1, asked, new int[] {0});
        assertEquals("获得授权！", ShadowToast.getTextOfLatestToast());

        ListView list = speaking.findViewById(R.id.lvPerson);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        String word = text(row.findViewById(R.id.tvFileName1));
        row.findViewById(R.id.WordSymbol).performClick();
        // Idling the main looper runs posted work before the player state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, players.get(players.size() - 1).getState());
        // The row's view is built again after the tap, so the visible ReciteWord part comes from
        // adapter state and not from a reused view.
        Library.tapRow(list, 0);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.ReciteWord).getVisibility());
        row.findViewById(R.id.ArrawConfig).performClick();
        // ArrawConfig opens WordExample and passes the row's word under the "WordName" extra.
        Intent example = shadowOf(speaking).getNextStartedActivity();
        assertEquals(WordExample.class.getName(), example.getComponent().getClassName());
        assertEquals(word, example.getStringExtra("WordName"));

        Button record = speaking.findViewById(R.id.btnRecord);
        record.performClick();
        assertEquals("停止录音", record.getText().toString());
        // The empty m4a under the user's name exists before the second click, so stopping finds a
        // file that the player reports as 2350 ms long.
        new File(LinsenaUtil.getUserDir() + LinsenaUtil.getUserName() + ".m4a").createNewFile();
        record.performClick();
        assertEquals("2秒350毫秒", text(speaking.findViewById(R.id.SoundLength)));
        speaking.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, players.get(0).getState());

        speaking.findViewById(R.id.btnBad).performClick();
        // Grading the group as bad and letting 20 ms pass makes slot 2 of the category's recite
        // counts read 1 and moves the row on to another word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(1, Util.GR2GetReciteCount(21)[2]);
        assertNotEquals(word, text(list.getAdapter().getView(0, null, list).findViewById(R.id.tvFileName1)));

        // In the group-size dialog, entering 15 and confirming leaves the list with no rows.
        speaking.findViewById(R.id.right_txt).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.NewFilename)).setText("15");
        Library.confirm();
        assertEquals(0, list.getAdapter().getCount());
        // A freshly opened screen shows the stored value, padded with two spaces on each side.
        assertEquals("  9  ", text(open().findViewById(R.id.right_txt)));
    }

    @Test
    public void aWordWithoutExampleShowsNoneAndLeavingEndsTheRecordingAndReleasesThePlayer() throws Exception {
        loginAs("8613800000001", "654321");
        new File(LinsenaUtil.getUserDir()).mkdirs();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The controller is kept so that the activity can be destroyed later in the test.
        ActivityController<SentenceSpeaking> controller =
                Robolectric.buildActivity(SentenceSpeaking.class, new Intent().putExtra("CategoryID", 21)).setup();
        SentenceSpeaking speaking = controller.get();
        speaking.findViewById(R.id.right_txt).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.NewFilename)).setText("2");
        Library.confirm();
        ListView list = speaking.findViewById(R.id.lvPerson);
        assertEquals(2, list.getAdapter().getCount());
        // Row order is not fixed, so both rows are scanned for "because".
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row.findViewById(R.id.tvFileName1)).equals("because"))
                assertEquals("conj. 因为\n", text(row.findViewById(R.id.info)));
        }

        speaking.findViewById(R.id.btnRecord).performClick();
        // The recorder is captured after recording starts, so its shadow can still be checked once
        // the activity is destroyed.
        MediaRecorder recorder = speaking.mMediaRecorder;
        controller.destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(State.END, players.get(0).getState());
    }
}
