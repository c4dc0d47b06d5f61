/*
 * Robolectric tests for the track detail screen. detailOf writes an audio track with a companion
 * file beside it, opens LinsenaListening on tile 0, starts the first song, taps the detail button
 * and builds DetailActivity from the intent sent with request code 29. The tests then advance the
 * clock with idle and swipe the lyric view to check the line, page and time shown.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import valdalix.model.MyApplication;
import valdalix.model.R;

public class DetailActivityTest extends ListeningTest {
    static DetailActivity detailOf(String file, String companion, String text) throws Exception {
        File audio = track("listening1/", file, 30000);
        // The companion file sits in the track's folder with the same base name, e.g. song.mp3
        // with song.lrc, and holds either timed lyric lines or plain text.
        Files.write(new File(audio.getParent(), companion).toPath(), text.getBytes(StandardCharsets.UTF_8));
        LinsenaListening list = open(LinsenaListening.class, LinsenaListeningTest.tile(0)).get();
        ((ListView) list.findViewById(R.id.lvSongs)).performItemClick(null, 0, 0);
        // The short idle lets the tapped track start before the detail button is pressed.
        idle(100);
        list.findViewById(R.id.btnDetail).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(29, detail.requestCode);
        return Robolectric.buildActivity(DetailActivity.class, detail.intent).setup().get();
    }

    static String text(DetailActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void showsTheLyricLineOfTheMomentHardnessModeAndRewind() throws Exception {
        DetailActivity screen = detailOf("song.mp3", "song.lrc", "[00:01.00]first line\n[00:05.00]second line\n");
        // The clock adds up: 100 ms in detailOf plus 1900 ms puts play past 00:01, so the first
        // line shows; another 4000 ms reaches 6000 ms, past 00:05, shown as 00:06.
        idle(1900);
        assertEquals("first line", text(screen, R.id.tvLyric));
        assertEquals("song.mp3", text(screen, R.id.tvTitle));
        idle(4000);
        assertEquals("second line", text(screen, R.id.tvLyric));
        assertEquals("00:06", text(screen, R.id.tvTimeElapsed));
        idle(2000);
        // A swipe from 300 to 100 takes play back to the first line's time; choosing index 2
        // afterwards shows the hardness "1(中等)".
        swipe(screen, screen.findViewById(R.id.tvLyric), 300, 100);
        idle(50);
        assertEquals("first line", text(screen, R.id.tvLyric));
        screen.findViewById(R.id.right_btn_listening).performClick();
        choose(screen, 2);
        idle(50);
        assertEquals("1(中等)", text(screen, R.id.listeningPrompt));
        screen.findViewById(R.id.btnMode).performClick();
        assertEquals(MyApplication.MODE_ONE_LOOP, MyApplication.PlayMode);
    }

    @Test
    public void showsTheTextInPagesThatSwipesTurn() throws Exception {
        StringBuilder story = new StringBuilder();
        for (int i = 1; i <= 120; i++)
            story.append("Line ").append(i).append(" of a long story.\n");
        DetailActivity screen = detailOf("story.mp3", "story.txt", story.toString());
        idle(1000);
        String first = text(screen, R.id.tvLyric);
        String pages = text(screen, R.id.tvPageInfo);
        // 120 lines do not fit on one page, so the page info starts at "1/"; the opposite swipe,
        // from 100 to 300, returns to the first page's text.
        assertEquals("1/", pages.substring(0, 2));
        swipe(screen, screen.findViewById(R.id.tvLyric), 300, 100);
        idle(50);
        assertEquals("2/", text(screen, R.id.tvPageInfo).substring(0, 2));
        swipe(screen, screen.findViewById(R.id.tvLyric), 100, 300);
        assertEquals(first, text(screen, R.id.tvLyric));
    }
}
