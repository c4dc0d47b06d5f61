/*
 * Checks how StoreFile builds material lists from the bundled exercise database. It covers which
 * items the hardness, round, ability and end-time filters keep, how the chosen sort column and a
 * repeated choice order them, and how answering a question updates running accuracy for the
 * question and its passage. Before each test the raw resource is written into the user directory
 * as Exercise.db and its active book is held, so the book's setters change the settings that
 * InitialMaterial reads. answer reloads an item by ID, sets the chosen option and records one
 * exercise, with a passage or without one.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import valdalix.database.StoreFile;
import valdalix.model.FullWord;
import valdalix.model.LinsenaBook;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Word;

/** The rules the material lists and exercise screens rest on, on the shipped exercise library. */
public class StoreFileMaterialTest extends AppTest {
    private StoreFile store;
    private LinsenaBook book;

    @Before
    public void library() {
        new File(LinsenaUtil.getUserDir()).mkdirs();
        StoreFile.CreateNoteBook(LinsenaUtil.getUserDir(), "Exercise.db", R.raw.exercise);
        store = new StoreFile(LinsenaUtil.getUserDir() + "Exercise.db");
        book = store.GetActiveBook();
    }

    /**
     * Keeps list order, so the assertions check order as well as membership.
     */
    private static List<Integer> ids(List<Word> words) {
        List<Integer> ids = new ArrayList<>();
        for (Word word : words)
            ids.add(word.getID());
        return ids;
    }

    private FullWord answer(int id, int choice, FullWord passage) {
        // Takes the first QueryWord match; an ID with no row makes get(0) throw.
        FullWord word = store.FetchWord(store.QueryWord("ID = " + id, null, null).get(0));
        word.setSelectIndex(choice);
        store.DoOneExercise(word, passage);
        return word;
    }

    @Test
    public void materialFilterKeepsTheShownHardnessAndForQuestionsTheRanges() {
        // With item 2 marked hard and HardnessEasy at 0, item 2 drops out of list 1.
        store.UpdateWordField("Hardness", 1, store.FetchWord(store.QueryWord("ID = 2", null, null).get(0)));
        book.setHardnessEasy(0);
        assertEquals(List.of(1, 3, 4, 5, 9, 10), ids(store.InitialMaterial(1)));
        answer(3, 1, null);
        answer(4, 2, null);
        // A minimum of one round keeps only the answered items 3 and 4 in list 2, while list 1
        // still holds six.
        book.setMinRoundNum(1);
        assertEquals(List.of(3, 4), ids(store.InitialMaterial(2)));
        assertEquals(6, store.InitialMaterial(1).size());
        book.setMinAbility(50);
        // An ability floor of 50 then keeps only item 3.
        assertEquals(List.of(3), ids(store.InitialMaterial(2)));
        book.setEndTime(40544);
        assertEquals(List.of(), ids(store.InitialMaterial(2)));
        // Switching to book 2 gives that book's own question list.
        store.SetActiveBook(2);
        assertEquals(List.of(6, 11), ids(store.InitialMaterial(2)));
    }

    @Test
    public void sortFollowsTheChosenColumnAndChoosingItAgainReverses() {
        answer(5, 1, null);
        answer(5, 1, null);
        answer(2, 1, null);
        // Item 5, answered twice, sorts after item 2, answered once, at positions 5 and 6. Setting
        // index 2 again flips the order and puts 5 first.
        book.setMaterialOrderIndex(2);
        assertEquals("(升序)", store.GetOrderTypeString(2));
        assertEquals(List.of(2, 5), ids(store.InitialMaterial(1)).subList(5, 7));
        book.setMaterialOrderIndex(2);
        assertEquals("(降序)", store.GetOrderTypeString(2));
        assertEquals(List.of(5, 2), ids(store.InitialMaterial(1)).subList(0, 2));
        // Index 0 gets no suffix, and sorting by it restores ID order.
        assertEquals("", store.GetOrderTypeString(0));
        book.setMaterialOrderIndex(0);
        assertEquals(List.of(1, 2, 3, 4, 5, 9, 10), ids(store.InitialMaterial(1)));
    }

    @Test
    public void answerScoringKeepsARunningAccuracyForTheQuestionAndItsPassage() {
        // Item 7's accuracy is the running share of right answers: 1 of 1 gives 100, 1 of 2 gives
        // 50, 2 of 3 gives 67. Choice 0 leaves the stored 3 recitals and 67 unchanged. The passage
        // counts only the two answers given with it: 2 recitals at 50.
        FullWord passage = store.FetchWord(store.QueryWord("ID = 6", null, null).get(0));
        FullWord first = answer(7, 2, passage);
        assertEquals(100, first.getAccuracy());
        FullWord second = answer(7, 1, passage);
        assertEquals(2, second.getReciteCount());
        assertEquals(50, second.getAccuracy());
        FullWord third = answer(7, 2, null);
        assertEquals(67, third.getAccuracy());
        answer(7, 0, passage);
        FullWord stored = store.FetchWord(store.QueryWord("ID = 7", null, null).get(0));
        assertEquals(3, stored.getReciteCount());
        assertEquals(67, stored.getAccuracy());
        FullWord storedPassage = store.FetchWord(store.QueryWord("ID = 6", null, null).get(0));
        assertEquals(2, storedPassage.getReciteCount());
        assertEquals(50, storedPassage.getAccuracy());
    }
}
