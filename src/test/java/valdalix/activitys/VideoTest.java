/*
 * Plays two 20 s clips under Video1/ on listening tile 4, then opens Video through btnDetail for a
 * result with request code 29. On the Video screen it checks the file name and an 8 s position,
 * steps backward and forward, switches the play mode, hides the controls by tapping the surface
 * and presses start. Playback state lives in statics on PlayService and MyApplication that both
 * screens share, so the list reads the same state when the result comes back.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import valdalix.model.MyApplication;
import valdalix.model.R;

public class VideoTest extends ListeningTest {
    @Test
    public void videoPlaysTheCurrentTrackWithItsControlsAndTheListPollsAgainOnReturn() throws Exception {
        track("Video1/", "clip1.mp3", 20000);
        track("Video1/", "clip2.mp3", 20000);
        LinsenaListening list = open(LinsenaListening.class, LinsenaListeningTest.tile(4)).get();
        ((ListView) list.findViewById(R.id.lvSongs)).performItemClick(null, 0, 0);
        idle(100);
        list.findViewById(R.id.btnDetail).performClick();
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(29, request.requestCode);
        assertEquals(Video.class.getName(), request.intent.getComponent().getClassName());
        Video video = Robolectric.buildActivity(Video.class, request.intent).setup().get();
        idle(8000);
        assertEquals(PlayService.FileName, ((TextView) video.findViewById(R.id.VideoOption)).getText().toString());
        assertEquals("00:08/00:20", ((TextView) video.findViewById(R.id.totalTime)).getText().toString());
        video.findViewById(R.id.backward).performClick();
        idle(0);
        // Stepping backward from about 8 s lands near 2000 ms, within 300 ms.
        assertEquals(2000, PlayService.player.getCurrentPosition(), 300);
        video.findViewById(R.id.forward).performClick();
        idle(100);
        // Forward moves to the next track, index 1.
        assertEquals(1, MyApplication.musicPosition);
        video.findViewById(R.id.mode).performClick();
        assertEquals(MyApplication.MODE_ONE_LOOP, MyApplication.PlayMode);
        video.findViewById(R.id.surfaceView).performClick();
        assertEquals(View.GONE, video.findViewById(R.id.layoutPlay).getVisibility());
        video.findViewById(R.id.start).performClick();
        assertEquals(2, MyApplication.playStatus);

        video.finish();
        // Delivering the result makes the list refresh its start/stop button, which then shows the
        // play1 drawable.
        shadowOf(list).receiveResult(request.intent, 0, null);
        idle(100);
        View startStop = list.findViewById(R.id.btnStartStop);
        assertEquals(R.drawable.play1, shadowOf(startStop.getBackground()).getCreatedFromResId());
    }
}
