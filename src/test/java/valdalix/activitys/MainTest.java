/*
 * Drives the Main screen and the screens it starts through Robolectric, and checks files on disk,
 * stored settings and shown text. Each test begins with Library.open(7) and clicks views. It then
 * takes the intent Main started and builds that activity from it. Where Main waits for an answer,
 * the test hands a result back with receiveResult so that Main refreshes before the next
 * assertion.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import valdalix.database.StoreFile;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class MainTest extends AppTest {
    /**
     * Every list screen used here keeps its rows in the view with id lvPerson, so one helper
     * serves Main, ChooseBook, localdb and ChooseValue.
     */
    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvPerson);
    }

    private static String title(Main main) {
        return ((TextView) main.findViewById(R.id.title1)).getText().toString();
    }

    @Test
    public void mainCreatesTheLibraryAndShowsTheActiveBookWithItsCounts() {
        Main main = Library.open(7);
        assertTrue(new File(LinsenaUtil.getUserDir() + "Writing/Writing.db").exists());
        assertEquals("四级词汇", title(main));
        // Counts are zero-padded to five digits. Seven words give 00007 for both the total and the
        // words still to learn, because nothing has been recited yet.
        assertEquals("总词汇量:00007", Library.row(list(main), 0));
        assertEquals("当前待记:00007", Library.row(list(main), 1));
        main.findViewById(R.id.learn).performClick();
        assertEquals(studyWord.class.getName(), Library.next(main));
    }

    @Test
    public void chooseBookMakesTheBookActiveAndLearnOpensTheScreenOfItsType() {
        Main main = Library.open(7);
        // Indexed by book row. Index 0 is unused, so row 1 maps to Test, row 2 to StudyWordTimer
        // and row 3 to Writing, which is what the learn button should start for each.
        String[] screens = {null, valdalix.activitys.Test.class.getName(), StudyWordTimer.class.getName(), Writing.class.getName()};
        for (int book = 1; book <= 3; book++) {
            main.findViewById(R.id.BookCaption).performClick();
            // The intent is kept so that receiveResult below answers this same request.
            Intent choose = shadowOf(main).getNextStartedActivity();
            ChooseBook books = Robolectric.buildActivity(ChooseBook.class, choose).setup().get();
            // The row's name is read before the tap, so it can be compared with Main's title once
            // the result comes back.
            String name = (String) Library.row(list(books), book);
            Library.tapRow(list(books), book);
            assertTrue(books.isFinishing());
            // Main only shows the new title after it receives a result. That result has code 0 and
            // null data, so the choice reaches Main through what ChooseBook stored, not through
            // the result itself.
            shadowOf(main).receiveResult(choose, 0, null);
            assertEquals(name, title(main));
            main.findViewById(R.id.learn).performClick();
            assertEquals(screens[book], Library.next(main));
        }
    }

    @Test
    public void localdbChoosesRenamesAndDeletesLibrariesAndKeepsTheDefault() throws Exception {
        Main main = Library.open(7);
        String dir = LinsenaUtil.getUserDir() + "Writing/";
        // A copy of the default database gives localdb a second file to choose, rename and delete.
        Files.copy(Paths.get(dir + "Writing.db"), Paths.get(dir + "备份.db"));
        main.findViewById(R.id.test).performClick();
        localdb db = Robolectric.buildActivity(localdb.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView files = list(db);
        // The test does not fix the order of the two files, so the copy's row is found by name.
        int copy = Library.row(files, 0).equals("备份.db") ? 0 : 1;
        Library.tapRow(files, copy);
        assertEquals("备份.db", LinsenaUtil.ReadIniString("linsena_Writing_DBName", ""));
        // A long press only opens the menu (none for the default file); it chooses nothing.
        assertTrue(files.getOnItemLongClickListener().onItemLongClick(files, null, 1 - copy, 0));
        assertEquals("备份.db", LinsenaUtil.ReadIniString("linsena_Writing_DBName", ""));

        // Item 56 on the copy's long-press menu renames it. The name is typed without an
        // extension, the file appears with .db added, and the stored choice follows the rename.
        files.getOnItemLongClickListener().onItemLongClick(files, null, copy, 0);
        Library.menu(db, 56);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.NewFilename)).setText("旧词库");
        Library.confirm();
        assertTrue(new File(dir + "旧词库.db").exists());
        assertEquals("旧词库.db", LinsenaUtil.ReadIniString("linsena_Writing_DBName", ""));

        // The renamed file's row is looked up again because the rename may have reordered the
        // list.
        copy = Library.row(files, 0).equals("旧词库.db") ? 0 : 1;
        files.getOnItemLongClickListener().onItemLongClick(files, null, copy, 0);
        // After confirmation, item 57 deletes the file. The stored choice falls back to
        // Writing.db, and only that file is left in the list.
        Library.menu(db, 57);
        Library.confirm();
        assertFalse(new File(dir + "旧词库.db").exists());
        assertEquals("Writing.db", LinsenaUtil.ReadIniString("linsena_Writing_DBName", ""));
        assertEquals(1, files.getAdapter().getCount());
    }

    @Test
    public void resetClearsTheRecordsOfTheBook() {
        Library.open(7);
        // The word database is opened directly so one recitation can be recorded outside the UI.
        // Initial runs before nextWord, and Main is opened again afterwards so its counts are read
        // afresh.
        StoreFile words = new StoreFile(LinsenaUtil.getUserDir() + "Writing/Writing.db");
        words.Initial();
        words.ReciteOneWord(words.nextWord());
        Main main = Library.open(7);
        // Row 2 holds today's count, which is 1 after the single recitation above.
        assertEquals("今天已记:00001", Library.row(list(main), 2));
        main.findViewById(R.id.right_btn6).performClick();
        // Item 36 of the right_btn6 menu, once confirmed, resets the book. Today's count returns
        // to zero and all seven words are due again.
        Library.menu(main, 36);
        Library.confirm();
        assertEquals("该词库背记信息已被初始化!", ShadowToast.getTextOfLatestToast());
        assertEquals("今天已记:00000", Library.row(list(main), 2));
        assertEquals("当前待记:00007", Library.row(list(main), 1));
    }

    @Test
    public void sentenceSettingChangesTheBookThroughChooseValue() {
        Main main = Library.open(7);
        main.findViewById(R.id.right_btn6).performClick();
        // Item 37 opens SentenceSetting. Its intent is kept so that Main can be handed the result
        // later.
        Library.menu(main, 37);
        Intent open = shadowOf(main).getNextStartedActivity();
        SentenceSetting setting = Robolectric.buildActivity(SentenceSetting.class, open).setup().get();
        TextView reciteType = setting.findViewById(R.id.PageTextview1);
        assertEquals("背记方式(只显单词)", reciteType.getText().toString());
        reciteType.performClick();
        Intent choose = shadowOf(setting).getNextStartedActivity();
        ChooseValue value = Robolectric.buildActivity(ChooseValue.class, choose).setup().get();
        // Row 4 of ChooseValue changes the recite method. ChooseValue's own result code is passed
        // on to SentenceSetting, which relabels its text view from it.
        Library.tapRow(list(value), 4);
        shadowOf(setting).receiveResult(choose, shadowOf(value).getResultCode(), null);
        assertEquals("背记方式(选择测验)", reciteType.getText().toString());
        // Main only takes up the changed method once its result arrives. After that, learn opens
        // Test rather than the studyWord screen that the default setting starts.
        shadowOf(main).receiveResult(open, 0, null);
        main.findViewById(R.id.learn).performClick();
        assertEquals(valdalix.activitys.Test.class.getName(), Library.next(main));
    }
}
