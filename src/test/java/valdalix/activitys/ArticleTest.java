/*
 * Drives the Writing and Reading screens with taps, swipes and menu picks, then checks the prompt
 * counter, the text shown and the stored position. The writing test steps between the requirement
 * and the model essay, moves to the other item, sets a hardness from the menu and comes back from
 * MaterialList. The reading test turns pages by swiping, then reopens the same intent to check
 * that the page reached before is shown again.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import valdalix.model.R;

/** Reading splits pages by the text's real line heights, so the text is laid out as on a phone. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleTest extends LocalLibraryTest {
    @Test
    public void writingShowsRequirementAndModelEssayStepsAndSetsHardness() {
        // The prompt starts at 2/2 and reads 1/2 once btnTransSentence shows the other
        // requirement.
        Writing writing = open(Writing.class, learn(7, 4));
        assertEquals("2/2", text(writing, R.id.SentencePrompt));
        assertEquals("要求：谈谈网上学习的利与弊，不少于120词。", text(writing, R.id.infoSentence));
        tap(writing, R.id.btnNextoneSentence);
        assertEquals("Learning online has become popular among students...", text(writing, R.id.infoSentence));
        assertEquals("看要求", text(writing, R.id.btnNextoneSentence));
        tap(writing, R.id.btnTransSentence);
        assertEquals("要求：以“我最喜欢的季节”为题写一篇不少于120词的短文。", text(writing, R.id.infoSentence));
        // After that move, btnTransSentence is disabled.
        assertFalse(writing.findViewById(R.id.btnTransSentence).isEnabled());
        tap(writing, R.id.right_btn2);
        menu(writing, 2);
        assertEquals("1/2(中等)", text(writing, R.id.SentencePrompt));
        tap(writing, R.id.right_btn2);
        menu(writing, 6);
        MaterialList list = opened(writing, MaterialList.class);
        Library.tapRow(list.findViewById(R.id.lvPerson), 1);
        // Picking row 1 in MaterialList and going back brings the writing screen back to item 2/2.
        back(writing, list);
        assertEquals("2/2", text(writing, R.id.SentencePrompt));
    }

    @Test
    public void readingSplitsPagesTurnsThemAndKeepsThePage() {
        Intent learn = learn(6, 1);
        Reading reading = open(Reading.class, learn);
        // idle(0) runs before any counter is read, so the page split has already happened.
        idle(0);
        assertEquals("2/2", text(reading, R.id.SentencePrompt));
        assertTrue(text(reading, R.id.infoPage).startsWith("Many people think that learning a foreign language is hard"));
        assertEquals("1/2", text(reading, R.id.btnNextoneSentence));
        String first = text(reading, R.id.infoPage);
        // A negative offset turns to the next page and a positive one turns back, so the first
        // page's text comes back exactly.
        swipe(reading, reading.findViewById(R.id.infoPage), -100);
        assertEquals("2/2", text(reading, R.id.btnNextoneSentence));
        assertTrue(text(reading, R.id.infoPage).endsWith("how much you can understand."));
        swipe(reading, reading.findViewById(R.id.infoPage), 100);
        assertEquals(first, text(reading, R.id.infoPage));
        tap(reading, R.id.btnNextoneSentence);
        // After tapping the page counter and picking entry 0, page 2/2 is still shown.
        choose(reading, 0);
        assertEquals("2/2", text(reading, R.id.btnNextoneSentence));

        // Reopening with the same intent starts on page 2/2, so the page reached outlives the
        // activity.
        reading = open(Reading.class, learn);
        assertEquals("2/2", text(reading, R.id.btnNextoneSentence));
        tap(reading, R.id.btnTransSentence);
        idle(0);
        assertEquals("1/2", text(reading, R.id.SentencePrompt));
        assertTrue(text(reading, R.id.infoPage).startsWith("The library is the quietest place"));
        tap(reading, R.id.right_btn2);
        menu(reading, 3);
        // Menu entry 3 adds a hardness label to the counter, as entry 2 did on the writing screen.
        assertEquals("1/2(困难)", text(reading, R.id.SentencePrompt));
    }
}
