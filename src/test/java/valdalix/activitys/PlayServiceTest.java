/*
 * Exercises PlayService's static controls on tracks written by track(). LinsenaListening is opened
 * on a tile first, and the main looper is stepped with idle so that playback and completion
 * callbacks run. After each step the test reads the state shared in MyApplication: musicPosition,
 * PlayMode and playStatus.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;

import valdalix.model.MyApplication;
import valdalix.model.R;

public class PlayServiceTest extends ListeningTest {
    @Test
    public void nextAndCompletionFollowPlayMode() throws Exception {
        for (String name : new String[] { "a.mp3", "b.mp3", "c.mp3" })
            track("Music1/", name, 1000);
        open(LinsenaListening.class, LinsenaListeningTest.tile(2));
        PlayService.playMusic(0);
        idle(100);
        // Stepping back from position 0 wraps to the last of the three tracks, 2. Stepping forward
        // from 2 wraps round to 0.
        PlayService.playNext(-1);
        idle(100);
        assertEquals(2, MyApplication.musicPosition);
        PlayService.playNext(1);
        idle(100);
        assertEquals(0, MyApplication.musicPosition);
        // Each track lasts 1000 ms, so letting one finish moves on to position 1 under the
        // starting mode.
        idle(1000);
        assertEquals(1, MyApplication.musicPosition);
        // In single-loop mode, neither a finished track nor playNext(1) leaves position 1, and
        // FileName stays that track's file.
        MyApplication.PlayMode = MyApplication.MODE_ONE_LOOP;
        idle(1000);
        PlayService.playNext(1);
        idle(100);
        assertEquals(1, MyApplication.musicPosition);
        assertEquals(MyApplication.getPlayMusicList().get(1).getSimpleFile(), PlayService.FileName);
        MyApplication.PlayMode = MyApplication.MODE_RANDOM;
        // Random mode can pick any track, so each step only checks that the position is one of the
        // three and that playStatus is 1.
        for (int i = 0; i < 5; i++) {
            PlayService.playNext(1);
            idle(100);
            assertTrue(MyApplication.musicPosition >= 0 && MyApplication.musicPosition < 3);
            assertEquals(1, MyApplication.playStatus);
        }
    }

    @Test
    public void aRewindWhilePausedPlaysAndTheNextTapPausesAgain() throws Exception {
        track("listening1/", "a.mp3", 20000);
        LinsenaListening screen = open(LinsenaListening.class, LinsenaListeningTest.tile(0)).get();
        ((ListView) screen.findViewById(R.id.lvSongs)).performItemClick(null, 0, 0);
        idle(100);
        screen.findViewById(R.id.btnStartStop).performClick();
        // Rewinding while paused starts playback again. The next start/stop tap pauses it, leaving
        // playStatus at 2 and the player stopped.
        PlayService.playPrior6s();
        assertTrue(PlayService.player.isPlaying());
        screen.findViewById(R.id.btnStartStop).performClick();
        assertEquals(2, MyApplication.playStatus);
        assertFalse(PlayService.player.isPlaying());
    }
}
