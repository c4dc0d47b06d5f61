/*
 * Checks Mp3Player on a two-item local listening list built by learn(6, 2), with a 2000 ms clip,
 * advancing the clock with idle so that timed lyric lines appear. It covers play and pause,
 * stepping to the next item, and setting a hardness through the menu, which still shows when the
 * screen is reopened with the same intent. It also covers picking an item from MaterialList, which
 * moves the player back to that item.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class Mp3PlayerTest extends LocalLibraryTest {
    @Test
    public void playsTheLatestItemWithItsTimedLyricStepsSetsHardnessAndPicks() {
        Intent learn = learn(6, 2);
        clip(LinsenaUtil.getUserDir() + Mp3Player.ListeningMp3, 2000);
        Mp3Player player = open(Mp3Player.class, learn);
        assertEquals("1/2", text(player, R.id.MediaPrompt));
        // 700 ms into playback, the first timed lyric line is showing.
        idle(700);
        assertEquals("How are you?", text(player, R.id.infoLrc));
        tap(player, R.id.btnPlayOrPause);
        assertEquals("暂停中", text(player, R.id.btnPlayOrPause));
        tap(player, R.id.btnPlayNext);
        idle(200);
        assertEquals("2/2", text(player, R.id.MediaPrompt));
        assertEquals("播放中", text(player, R.id.btnPlayOrPause));
        assertEquals("Where is the train?", text(player, R.id.infoLrc));
        tap(player, R.id.right_btn8);
        // Menu item 2 sets the hardness, which is added to the prompt in brackets.
        menu(player, 2);
        assertEquals("2/2(中等)", text(player, R.id.MediaPrompt));

        player = open(Mp3Player.class, learn);
        assertEquals("2/2(中等)", text(player, R.id.MediaPrompt));
        tap(player, R.id.right_btn8);
        // Item 6 opens MaterialList. Picking row 0 and going back returns to the first item, which
        // has no hardness suffix.
        menu(player, 6);
        MaterialList list = opened(player, MaterialList.class);
        Library.tapRow(list.findViewById(R.id.lvPerson), 0);
        back(player, list);
        assertEquals("1/2", text(player, R.id.MediaPrompt));
    }
}
