/*
 * Covers the word-book screens studyWord, WordInfo and StudyWordTimer and the Test quiz, against
 * books from Library.words and a dictionary database built by dictionary(). dictionary stores six
 * entries whose synonym is FullWord.EncryptString of "like", and WordInfo shows it as "like".
 * player registers 300 ms for the exported linsena.wav so playback can start. count reads
 * LinsenaMaster row counts under a condition through its own read-only connection. Saved examples
 * are checked as rows with StoreID 23 in 笔记本.db.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import valdalix.database.StoreFile;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Word;

public class WordBookTest extends AppTest {
    /** The installed dictionary's entries for the first six words of the word book. */
    private static void dictionary() {
        // The CREATE TABLE has no IF NOT EXISTS, so dictionary can run only once against a given
        // database file.
        SQLiteDatabase dict = SQLiteDatabase.openOrCreateDatabase(MainDoor.DICT_PATH, null);
        dict.execSQL("CREATE TABLE Words (ID INTEGER, WordID INTEGER, WordName TEXT, WordSymbol TEXT, Level INTEGER,"
                + " Explain TEXT, WordTrans TEXT, Synonymy TEXT, Antonym TEXT, Analopy TEXT, GREAntonym TEXT,"
                + " Sentence TEXT, Translation TEXT, Aids TEXT)");
        // IDs 111, 112 and 3 to 6 fill both ID and WordID; WordInfo's test looks up 112.
        for (int id : new int[]{111, 112, 3, 4, 5, 6})
            dict.execSQL("INSERT INTO Words VALUES (?, ?, 'w', 'sym', 0, 'meaning in English', '字典释义', ?, '', '', '',"
                    + " 'An example.', '一个例句。', '')", new Object[]{id, id, FullWord.EncryptString("like", "TwoHorse")});
        dict.close();
    }

    /** The device's player knows the sound that the screens export. */
    private static void player() {
        // The data source must equal the path the screens play from, or the shadow player has no
        // media info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LinsenaUtil.getUserDir() + "linsena.wav"),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private static long count(String db, String where) {
        SQLiteDatabase words = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READONLY);
        long n = DatabaseUtils.queryNumEntries(words, "LinsenaMaster", where);
        words.close();
        return n;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void studyWordRecitesTheDueWordsAndSavesAnExample() {
        String db = Library.words(1);
        dictionary();
        player();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        ActivityController<studyWord> screen = Robolectric.buildActivity(studyWord.class, new Intent().putExtra("DBName", db)).setup();
        studyWord study = screen.get();
        TextView spelling = study.findViewById(R.id.spelling);
        // The "Unit 1" marker rows are skipped first, so the normal text size is measured on a
        // real word.
        while (text(study, R.id.spelling).equals("Unit 1"))
            study.findViewById(R.id.btnNextone).performClick();
        float normal = spelling.getTextSize();
        // Again and again until the marker word has come and gone: the next word has the normal size.
        boolean marker = false;
        // Clicks on until the marker has shown and a word follows it. The cap of 14 makes a
        // missing marker fail the assertion instead of looping.
        for (int i = 0; i < 14 && !(marker && !text(study, R.id.spelling).equals("Unit 1")); i++) {
            study.findViewById(R.id.btnNextone).performClick();
            marker |= text(study, R.id.spelling).equals("Unit 1");
        }
        assertTrue(marker);
        assertEquals(normal, spelling.getTextSize(), 0.1f);
        assertTrue(count(db, "StoreID = 1 and ReciteRound > 0") > 0);
        assertTrue(new File(LinsenaUtil.getUserDir() + "linsena.wav").exists());
        assertTrue(text(study, R.id.info).contains("【例句】An example."));

        // Menu entry 7 saves the example, two notebook rows under StoreID 23; entry 8 opens
        // WordInfo.
        study.findViewById(R.id.right_btn).performClick();
        Library.menu(study, 7);
        assertEquals("收藏句子成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count(LinsenaUtil.getUserDir() + "笔记本.db", "StoreID = 23"));
        study.findViewById(R.id.right_btn).performClick();
        Library.menu(study, 8);
        assertEquals(WordInfo.class.getName(), Library.next(study));

        // Seven knows finish the book, and each word ends with one recital and positive ability.
        for (int i = 0; i < 7; i++)
            study.findViewById(R.id.btnKnowed).performClick();
        assertEquals("背记完成！", text(study, R.id.spelling));
        assertEquals(7, count(db, "StoreID = 1 and ReciteCount = 1 and ReciteAbility > 0"));
        // Destroying the screen ends the first player it created.
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void wordInfoShowsTheDictionaryEntryAndSavesItsExample() {
        new File(LinsenaUtil.getUserDir()).mkdirs();
        dictionary();
        WordInfo info = Robolectric.buildActivity(WordInfo.class, new Intent().putExtra("WordID", 112)
                .putExtra("WordName", "ability").putExtra("BookTrans", "n. 能力")).setup().get();
        // The info joins the book translation, the dictionary meaning, the English meaning, the
        // example with its translation, and the decoded synonym, each section ending in a newline.
        assertEquals("n. 能力【字典】字典释义\n【英释】meaning in English\n【例句】An example.\n一个例句。\n【近义】like\n",
                text(info, R.id.info));
        info.findViewById(R.id.right_btn).performClick();
        Library.menu(info, 7);
        assertEquals(2, count(LinsenaUtil.getUserDir() + "笔记本.db", "StoreID = 23"));
        info.findViewById(R.id.right_btn).performClick();
        Library.menu(info, 9);
        assertEquals(WordExample.class.getName(), Library.next(info));
    }

    @Test
    public void studyWordTimerShowsEachWordThenItsMeaningOnTime() {
        String db = Library.words(3);
        player();
        ActivityController<StudyWordTimer> screen = Robolectric.buildActivity(StudyWordTimer.class, new Intent().putExtra("DBName", db)).setup();
        StudyWordTimer timer = screen.get();
        assertEquals("四级词汇定时", text(timer, R.id.spelling));
        // After a know and 100 ms a word from book 3 shows with an empty meaning, and the meaning
        // appears after a further 3000 ms.
        timer.findViewById(R.id.btnKnowed).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String word = text(timer, R.id.spelling);
        assertTrue("accurate accuse achieve".contains(word));
        assertEquals("", text(timer, R.id.info));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNotEquals("", text(timer, R.id.info));
        timer.findViewById(R.id.btnNextone).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Next stores the shown word with ability 20.
        assertEquals(1, count(db, "StoreID = 3 and ReciteAbility = 20"));
        assertNotEquals(word, text(timer, R.id.spelling));
        // while the screen is away the word waits unrevealed; back, the words go on
        word = text(timer, R.id.spelling);
        // While the screen is stopped, 3000 ms pass without the meaning showing. After restart and
        // resume, another word appears.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("", text(timer, R.id.info));
        screen.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(word, text(timer, R.id.spelling));
        timer.findViewById(R.id.right_btn).performClick();
        // Menu entry 11 returns the screen to its title.
        Library.menu(timer, 11);
        assertEquals("四级词汇定时", text(timer, R.id.spelling));
    }

    @Test
    public void testAsksTheMeaningOfEachDueWordAndRecordsTheAnswer() {
        String db = Library.words(2);
        valdalix.activitys.Test test = Robolectric.buildActivity(valdalix.activitys.Test.class,
                new Intent().putExtra("DBName", db)).setup().get();
        int[] ids = {R.id.RadioButton0, R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton3, R.id.RadioButton4};
        for (int answer = 0; answer < 2; answer++) {
            // The meaning is looked up by spelling through a new StoreFile each round, so it
            // reflects what the quiz has written.
            String meaning = "";
            StoreFile book = new StoreFile(db);
            for (Word row : book.QueryWord("StoreID = 2", null, null)) {
                FullWord word = book.FetchWord(row);
                if (word.getWordName().equals(text(test, R.id.Spelling)))
                    meaning = word.getBookTrans();
            }
            int right = 0;
            while (!text(test, ids[right]).endsWith(meaning))
                right++;
            // First the right meaning, then a wrong one.
            ((RadioButton) test.findViewById(ids[(right + answer) % 5])).performClick();
            assertTrue(text(test, R.id.ShowWord).startsWith(answer == 0 ? "正确！" : "错误！"));
            // After each answer exactly one row has one recital at ability 8.
            assertEquals(1, count(db, "StoreID = 2 and ReciteCount = 1 and ReciteAbility = 8"));
            test.findViewById(R.id.NextButton).performClick();
        }
        assertEquals(1, count(db, "StoreID = 2 and ReciteCount = 0 and ReciteRound = 1"));
        test.findViewById(R.id.OverButton).performClick();
        // The toast tallies one right and one wrong answer, and the quiz finishes.
        assertEquals("答对1题，答错1题", ShadowToast.getTextOfLatestToast());
        assertTrue(test.isFinishing());
    }
}
