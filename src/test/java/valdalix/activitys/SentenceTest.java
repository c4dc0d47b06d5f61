/*
 * Exercises the studySentence screen and its MaterialList on local book 8, using the
 * LocalLibraryTest helpers open, tap, menu, swipe, opened and back. Started with learn(8, 1), the
 * screen reveals, repeats and remembers sentences until the done text appears. Started with
 * learn(8, 2), it steps through three items and shows a position prompt. Menu entries on
 * right_btn2 are picked by index. The last test reorders and filters the material list, then
 * checks that the study screen picks up the new count on return.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import valdalix.model.R;
import valdalix.model.Word;

public class SentenceTest extends LocalLibraryTest {
    @Test
    public void queueRevealsAgainRemembersAndFinishes() {
        studySentence study = open(studySentence.class, learn(8, 1));
        String sentence = text(study, R.id.infoSentence);
        tap(study, R.id.btnTransSentence);
        // Revealing appends the translation to the same text after a newline.
        assertTrue(text(study, R.id.infoSentence).startsWith(sentence + "\n"));
        tap(study, R.id.btnNextoneSentence);
        tap(study, R.id.right_btn2);
        menu(study, 10);
        // The loop stops as soon as the done text shows, and is capped at four taps so a queue
        // that never finishes fails the assertion instead of looping.
        for (int i = 0; i < 4 && !text(study, R.id.infoSentence).equals("背记完成！"); i++)
            tap(study, R.id.btnKnowedSentence);
        assertEquals("背记完成！", text(study, R.id.infoSentence));
        assertEquals(View.GONE, study.findViewById(R.id.Operate2).getVisibility());
        // On book 8's library screen, row 2 counts the four sentences remembered today, padded
        // with zeros to five digits.
        assertEquals("今天已记:00004", Library.row(Library.open(8).findViewById(R.id.lvPerson), 2));
    }

    @Test
    public void browseStepsSwipesRevealsSetsHardnessAndPicksFromTheList() {
        studySentence study = open(studySentence.class, learn(8, 2));
        assertEquals("1/3", text(study, R.id.SentencePrompt));
        assertEquals("Where there is a will, there is a way. ", text(study, R.id.infoSentence));
        tap(study, R.id.btnKnowedSentence);
        // Knowing moves one item forward and a negative swipe another, so the prompt reaches 3/3,
        // where the know button is disabled.
        swipe(study, study.findViewById(R.id.infoSentence), -100);
        assertEquals("3/3", text(study, R.id.SentencePrompt));
        assertFalse(study.findViewById(R.id.btnKnowedSentence).isEnabled());
        swipe(study, study.findViewById(R.id.infoSentence), 100);
        tap(study, R.id.btnNextoneSentence);
        tap(study, R.id.infoSentence);
        assertTrue(text(study, R.id.infoSentence).contains("有志者事竟成。"));
        tap(study, R.id.right_btn2);
        menu(study, 3);
        // Menu entry 3 marks the current item hard, and the prompt shows this as a suffix.
        assertEquals("1/3(困难)", text(study, R.id.SentencePrompt));

        tap(study, R.id.right_btn2);
        menu(study, 6);
        MaterialList list = opened(study, MaterialList.class);
        assertEquals("3", text(list, R.id.ItemCount));
        // Picking row 2 in the material list and going back makes the study screen jump to item
        // 3/3.
        Library.tapRow(list.findViewById(R.id.lvPerson), 2);
        back(study, list);
        assertEquals("3/3", text(study, R.id.SentencePrompt));
        assertEquals("Knowledge is power. ", text(study, R.id.infoSentence));
    }

    @Test
    public void materialListSortsByNumberHardnessAndTimeAndFiltersByHardness() {
        studySentence study = open(studySentence.class, learn(8, 2));
        tap(study, R.id.right_btn2);
        menu(study, 3);
        tap(study, R.id.right_btn2);
        menu(study, 6);
        MaterialList list = opened(study, MaterialList.class);
        ListView rows = list.findViewById(R.id.lvPerson);
        // Each pair is a sort-menu index and the ID expected first. Index 1 appears twice because
        // choosing the same column again reverses the order: ID 6 first, then ID 5.
        int[][] sorts = {{1, 6}, {1, 5}, {4, 6}, {0, 5}, {0, 7}};
        for (int[] sort : sorts) {
            tap(list, R.id.right_btn7);
            menu(list, sort[0]);
            assertEquals(sort[1], ((Word) rows.getAdapter().getItem(0)).getID());
        }
        tap(list, R.id.DownloadNewDB);
        // Choosing dialog entry 3 and confirming filters the list down to two items. The TouchMove
        // screen it opens is closed before the count is read.
        Library.tapRow(ShadowAlertDialog.getLatestAlertDialog().getListView(), 3);
        Library.confirm();
        back(list, opened(list, TouchMove.class));
        assertEquals("2", text(list, R.id.ItemCount));
        back(study, list);
        assertEquals("1/2", text(study, R.id.SentencePrompt));
    }
}
