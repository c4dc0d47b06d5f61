/*
 * Exercises the LinsenaListening screens as the grid tiles open them, through ListeningTest's
 * helpers. track copies the sample clip into a user folder and tells the player its length. open
 * builds the screen and creates the PlayService it starts. choose and confirm go through popups,
 * TouchMove and dialogs. The tests cover the sample clip in an empty folder, play, pause, seek and
 * skip with study counts that persist across a reopen, long-press hardness and deletion, and the
 * folder popup with title rename.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;

public class LinsenaListeningTest extends ListeningTest {
    /**
     * FunctionIndex is the value the grid tiles pass: tile 4 passes 0, tile 5 passes 1, and tiles
     * 12–15 pass 2–5.
     */
    static Intent tile(int functionIndex) {
        return new Intent(RuntimeEnvironment.getApplication(), LinsenaListening.class).putExtra("FunctionIndex", functionIndex);
    }

    static String text(LinsenaListening screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theGuestsEmptyFolderGetsTheSampleClip() {
        // With nothing in the index-2 folder, opening the screen copies the sample clip into
        // Music1 as Music1.mp3, which the list then shows.
        LinsenaListening screen = open(LinsenaListening.class, tile(2)).get();
        assertTrue(new File(LinsenaUtil.getUserDir() + "Music1/Music1.mp3").length() > 1000);
        assertEquals("听音乐(目录1)", text(screen, R.id.MusicTitle));
        assertEquals("Music1.mp3", MyApplication.getPlayMusicList().get(0).getSimpleFile());
    }

    @Test
    public void playsPausesSkipsAndSeeksCountingEachPlayInTheNotebook() throws Exception {
        // Two 20000 ms tracks go into listening1, the folder read for index 0; 20000 ms leaves
        // room for the 15000 ms seek.
        track("listening1/", "a.mp3", 20000);
        track("listening1/", "b.mp3", 20000);
        ActivityController<LinsenaListening> controller = open(LinsenaListening.class, tile(0));
        LinsenaListening screen = controller.get();
        assertEquals("2", text(screen, R.id.MusicCount));
        ListView songs = screen.findViewById(R.id.lvSongs);
        // A null view is enough here, because position 1 alone selects the second track.
        songs.performItemClick(null, 1, 1);
        // One second of looper time lets the service start playing.
        idle(1000);
        assertEquals(1, MyApplication.playStatus);
        assertEquals(MyApplication.getPlayMusicList().get(1).getSimpleFile(), text(screen, R.id.tvCurrentMusic));
        // Each btnStartStop tap toggles playStatus, from 1 to 2 and back to 1.
        screen.findViewById(R.id.btnStartStop).performClick();
        assertEquals(2, MyApplication.playStatus);
        screen.findViewById(R.id.btnStartStop).performClick();
        assertEquals(1, MyApplication.playStatus);
        SeekBar bar = screen.findViewById(R.id.pbDuration2);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The seek reaches the player only through the start-then-stop tracking pair, with the
        // progress set in between.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(15000);
        drag.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(15000, PlayService.player.getCurrentPosition());
        // Next from the last track wraps to position 0, because open set MODE_ALL_LOOP.
        screen.findViewById(R.id.btnNext).performClick();
        idle(100);
        assertEquals(0, MyApplication.musicPosition);
        // After the reopen, both tracks show a study count of 1: the second was played by the tap
        // and the first by Next.
        controller.destroy();

        open(LinsenaListening.class, tile(0));
        assertEquals(1, MyApplication.getPlayMusicList().get(0).getStudyCount());
        assertEquals(1, MyApplication.getPlayMusicList().get(1).getStudyCount());
    }

    @Test
    public void longPressSetsHardnessAndDeletesATrackWithItsLyricAndText() throws Exception {
        // The lyric and text files share the audio's base name, and deleting the track must take
        // all three.
        File audio = track("speaking1/", "a.mp3", 5000);
        File lrc = new File(audio.getParent(), "a.lrc");
        File txt = new File(audio.getParent(), "a.txt");
        lrc.createNewFile();
        txt.createNewFile();
        ActivityController<LinsenaListening> controller = open(LinsenaListening.class, tile(1));
        LinsenaListening screen = controller.get();
        assertEquals("1", text(screen, R.id.MusicCount));
        ListView songs = screen.findViewById(R.id.lvSongs);
        // The long-press listener returns true, so it consumes the press.
        assertTrue(songs.getOnItemLongClickListener().onItemLongClick(songs, null, 0, 0));
        choose(screen, 3);
        controller.destroy();
        screen = open(LinsenaListening.class, tile(1)).get();
        // The hardness set with entry 3 survives destroying and reopening the screen.
        assertEquals("困难", MyApplication.getPlayMusicList().get(0).getHardnessString());
        songs = screen.findViewById(R.id.lvSongs);
        songs.getOnItemLongClickListener().onItemLongClick(songs, null, 0, 0);
        // Entry 14, once confirmed, removes the files. The emptied folder then gets the sample
        // clip as speaking1.mp3.
        choose(screen, 14);
        confirm();
        assertFalse(audio.exists() || lrc.exists() || txt.exists());
        assertEquals("speaking1.mp3", MyApplication.getPlayMusicList().get(0).getSimpleFile());
    }

    @Test
    public void popupClearsAndSwitchesFoldersAndTheTitleRenamesThem() throws Exception {
        // Index 3 lists Audio1 first; Audio2 holds the other track.
        File one = track("Audio1/", "one.mp3", 5000);
        track("Audio2/", "two.mp3", 5000);
        ActivityController<LinsenaListening> controller = open(LinsenaListening.class, tile(3));
        LinsenaListening screen = controller.get();
        screen.findViewById(R.id.right_btn_listening).performClick();
        // Entry 72 switches the list to Audio2's track.
        choose(screen, 72);
        assertEquals("two.mp3", MyApplication.getPlayMusicList().get(0).getSimpleFile());
        screen.findViewById(R.id.MusicTitle).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.NewFilename)).setText("新闻");
        confirm();
        assertEquals("纯音频(新闻)", text(screen, R.id.MusicTitle));
        screen.findViewById(R.id.right_btn_listening).performClick();
        // After entry 71, then entry 55 and its confirmation, Audio1's one.mp3 no longer exists.
        choose(screen, 71);
        screen.findViewById(R.id.right_btn_listening).performClick();
        choose(screen, 55);
        confirm();
        assertFalse(one.exists());
        screen.findViewById(R.id.right_btn_listening).performClick();
        choose(screen, 52);
        // Entry 52 starts CloudEntrance with LinsenaDir set to "PureMp3/".
        Intent cloud = shadowOf(screen).getNextStartedActivity();
        assertEquals(CloudEntrance.class.getName(), cloud.getComponent().getClassName());
        assertEquals("PureMp3/", cloud.getStringExtra("LinsenaDir"));
        screen.findViewById(R.id.right_btn_listening).performClick();
        choose(screen, 73);
        controller.destroy();
        // After entry 73 and a reopen, the title shows "纯音频(目录3)" again.
        assertEquals("纯音频(目录3)", text(open(LinsenaListening.class, tile(3)).get(), R.id.MusicTitle));
    }
}
