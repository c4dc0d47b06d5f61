/*
 * Tests StoreFile's recite rules on word book 1 from Library.words: which words are due, the
 * ability computed for each round, and that loading reads every row even beyond one cursor window.
 * set writes ability and last recite time straight into LinsenaMaster, so the StoreFile has to be
 * opened afterwards. Times come from javaTimeToDelphiTime as day numbers, so a fraction is part of
 * a day.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import valdalix.database.StoreFile;
import valdalix.model.FullWord;
import valdalix.model.Word;

/** The recite rules of StoreFile that Main's counts and the word screens rest on (book 1: speed 12,
 * first value 8, second 3, acquainted 20, firmly remembered from 30). */
public class StoreFileTest extends AppTest {
    /**
     * Opens and closes its own read-write connection, so nothing is held open while StoreFile
     * reads.
     */
    private static void set(String db, int id, int ability, double time) {
        SQLiteDatabase words = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues values = new ContentValues();
        values.put("ReciteAbility", ability);
        values.put("ReciteTime", time);
        words.update("LinsenaMaster", values, "ID = ?", new String[]{String.valueOf(id)});
        words.close();
    }

    @Test
    public void aWordIsDueWhenItsWaitIsOverUntilItIsFirmlyRemembered() {
        String db = Library.words(1);
        double now = StoreFile.javaTimeToDelphiTime(new Date());
        set(db, 1, 8, now - 4.1);   // waits 12 x 0.04167 x 8 = 4 days: due
        set(db, 2, 8, now - 3.9);   // not yet
        set(db, 3, 30, 40544);      // firmly remembered
        StoreFile book = new StoreFile(db);
        book.Initial();
        // Of the book's seven items, the word that is not yet due and the firmly remembered one
        // are left out, giving five.
        assertEquals(5, book.getTotalWordCount());
        // The test's choices are drawn from the due words and hold the word asked.
        FullWord asked = book.nextWord();
        // options returns OptionCount choices with the asked word placed at its test position.
        FullWord[] options = book.options(asked);
        assertEquals(StoreFile.OptionCount, options.length);
        assertEquals(asked.getWordName(), options[asked.getTestPosition()].getWordName());
    }

    @Test
    public void abilityAddsTheRoundsValueToTheDoubledAbilityLessTheTimeSinceLastRecited() {
        String db = Library.words(1);
        StoreFile book = new StoreFile(db);
        book.Initial();
        FullWord word = book.FetchWord(book.QueryWord("ID = 1", null, null).get(0));
        word.setAbility((short) 10);
        // Half a day at speed 12 takes 1 from the doubled 20.
        word.setReciteTime(StoreFile.javaTimeToDelphiTime(new Date()) - 0.5);
        // The doubled 20 less 1 gives 19. Round 1 adds the first value, 8, to make 27, and round 2
        // adds the second, 3, to make 22. Rounds 0, 3 and 4 give 1.
        int[] expected = {1, 27, 22, 1, 1};
        for (int round = 0; round < expected.length; round++) {
            word.setReciteRound(round);
            assertEquals(expected[round], book.CaculateWordAbility(word));
        }
        word.setReciteRound(1);
        // ReciteOneWord stores round 1's 27 and one recital. AcquaintedOneWord then adds the
        // acquainted 20 to make 47, with a second recital.
        book.ReciteOneWord(word);
        Word stored = book.QueryWord("ID = 1", null, null).get(0);
        assertEquals(27, stored.getAbility());
        assertEquals(1, stored.getReciteCount());
        book.AcquaintedOneWord(book.FetchWord(stored));
        stored = book.QueryWord("ID = 1", null, null).get(0);
        assertEquals(47, stored.getAbility());
        assertEquals(2, stored.getReciteCount());
    }

    @Test
    public void aBookBeyondOneCursorWindowIsReadToItsLastWord() {
        String db = Library.words(1);
        SQLiteDatabase words = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // A single transaction keeps the 30000 inserts fast.
        words.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("StoreID", 1);
        values.put("ReciteAbility", 0);
        values.put("ReciteTime", 40544);
        // 30000 due words, more than the cursor's first window holds
        for (int id = 1001; id <= 31000; id++) {
            values.put("ID", id);
            words.insert("LinsenaMaster", null, values);
        }
        words.setTransactionSuccessful();
        words.endTransaction();
        words.close();
        StoreFile book = new StoreFile(db);
        book.Initial();
        // The seven original items plus 30000 inserted rows.
        assertEquals(30007, book.getTotalWordCount());
    }

    @Test
    public void listeningMaterialListsTheActiveBooksItemsInOrder() {
        StoreFile book = new StoreFile(Library.words(1));
        List<FullWord> items = book.InitialListeningMaterial();
        // All seven items of book 1; the last has ID 7.
        assertEquals(7, items.size());
        assertEquals("abandon", items.get(0).getWordName());
        assertEquals(7, items.get(6).getID());
    }
}
