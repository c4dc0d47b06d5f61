/*
 * Tests the Center screen and the screens it opens: SelectedBooks, BookCategory, ReciteSetting
 * with ChooseValue, and Statistics, each after logging in to the seeded server. Helpers start a
 * Center for a tile, follow the next started intent into a real activity, build list rows from
 * adapters, and pass ChooseValue's result code back to ReciteSetting. The checks read the count
 * rows Center shows, the extras of started intents, and the user record from ReadJson. They often
 * log in again to see what the server kept rather than the local copy.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

/**
 * Every Center here comes from center(tile), which logs in and creates the user folder before the
 * screen is built.
 */
public class CenterTest extends AppTest {
    /** Center as tiles 0 to 3 open it, behind the login of user 8613800000001. */
    private static ActivityController<Center> center(int tile) {
        // Logging in and creating the folder come before setup(), which runs create, start and
        // resume in one go.
        loginAs("8613800000001", "654321");
        new File(LinsenaUtil.getUserDir()).mkdirs();
        return Robolectric.buildActivity(Center.class, new Intent().putExtra("TIME_FUNCTION_ID", tile)).setup();
    }

    /**
     * Asserts that the next started intent targets screen, then builds that screen from the same
     * intent so its extras arrive. It throws if nothing was started.
     */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvPerson);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading a laid-out child, so rows off
     * screen can be read too.
     */
    private static View row(Activity activity, int position, int id) {
        ListView list = list(activity);
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static JSONObject user() {
        return LinsenaUtil.ReadJson("LinsenaUserJsonItem");
    }

    /**
     * The right_btn6 popup has to be open before an item id can be picked from it.
     */
    private static void menu(Center center, int id) {
        center.findViewById(R.id.right_btn6).performClick();
        Library.menu(center, id);
    }

    @Test
    public void centerShowsItsCategoryCountsAndOpensBooksLearnAndMenu() throws Exception {
        Center center = center(0).get();
        assertEquals("综合内容", ((TextView) center.findViewById(R.id.BookCaption)).getText().toString());
        // The five count rows are zero-padded to five digits, so 8 words show as 00008.
        String[] counts = {"总词汇量:00008", "当前待记:00007", "今天已记:00000", "今天新记:00000", "牢记数量:00001"};
        for (int i = 0; i < counts.length; i++)
            assertEquals(counts[i], Library.row(list(center), i));
        // Tapping row 3 starts SelectedBooks with GetBooksType 19, the same value menu 35 sends
        // later.
        Library.tapRow(list(center), 3);
        Intent books = shadowOf(center).getNextStartedActivity();
        assertEquals(SelectedBooks.class.getName(), books.getComponent().getClassName());
        assertEquals(19, books.getIntExtra("GetBooksType", 0));
        center.findViewById(R.id.learn).performClick();
        Intent learn = shadowOf(center).getNextStartedActivity();
        assertEquals(Recite.class.getName(), learn.getComponent().getClassName());
        // What Recite records shows when it returns.
        Util.GR2ReciteOneWord(0, 2, 103, 1, 1, 0, 2);
        // Handing Recite's result back makes Center recount: waiting goes from 7 to 6 and new
        // today from 0 to 1, matching the word recorded above.
        shadowOf(center).receiveResult(learn, Activity.RESULT_OK, null);
        assertEquals("当前待记:00006", Library.row(list(center), 1));
        assertEquals("今天新记:00001", Library.row(list(center), 3));
        menu(center, 35);
        assertEquals(19, shadowOf(center).getNextStartedActivity().getIntExtra("GetBooksType", 0));
        menu(center, 36);
        assertEquals(BookCategory.class.getName(), Library.next(center));
        menu(center, 37);
        assertEquals(ReciteSetting.class.getName(), Library.next(center));

        // Opening tile 3 sets the user's content to 22. The second login reloads the record, so
        // the check sees the value the server kept, and learn passes 22 on as CategoryID to
        // SentenceSpeaking.
        center = center(3).get();
        loginAs("8613800000001", "654321");
        assertEquals(22, user().getInt("User_ReciteContent"));
        assertEquals("总词汇量:00002", Library.row(list(center), 0));
        center.findViewById(R.id.learn).performClick();
        learn = shadowOf(center).getNextStartedActivity();
        assertEquals(SentenceSpeaking.class.getName(), learn.getComponent().getClassName());
        assertEquals(22, learn.getIntExtra("CategoryID", 0));
        menu(center, 36);
        Intent first = shadowOf(center).getNextStartedActivity();
        // For this content, menu 36 sends GetBooksType 5 with CategoryID 22, whereas under tile 0
        // it started BookCategory.
        assertEquals(5, first.getIntExtra("GetBooksType", 0));
        assertEquals(22, first.getIntExtra("CategoryID", 0));
    }

    @Test
    public void selectedBooksSwitchesABookIntoTheCounts() {
        // Ticking row 2's Recite box raises the total from 8 to 10, and unticking brings it back
        // to 8. Center is paused and resumed each time to make it recount.
        ActivityController<Center> center = center(0);
        Library.tapRow(list(center.get()), 0);
        SelectedBooks books = open(SelectedBooks.class, center.get());
        assertEquals("4", ((TextView) books.findViewById(R.id.ItemCount)).getText().toString());
        CheckBox hanzi = (CheckBox) row(books, 2, R.id.Recite);
        assertFalse(hanzi.isChecked());
        hanzi.performClick();
        center.pause().resume();
        assertEquals("总词汇量:00010", Library.row(list(center.get()), 0));
        hanzi.performClick();
        center.pause().resume();
        assertEquals("总词汇量:00008", Library.row(list(center.get()), 0));
    }

    @Test
    public void bookCategoryOpensItsBooksToAddAndDeleteAndTheWordBookStays() {
        Center center = center(0).get();
        menu(center, 36);
        BookCategory category = open(BookCategory.class, center);
        GridView grid = category.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // Grid item 1 opens SelectedBooks for that category, built from the intent BookCategory
        // started.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ActivityController<SelectedBooks> chosen = Robolectric.buildActivity(SelectedBooks.class,
                shadowOf(category).getNextStartedActivity()).setup();
        SelectedBooks books = chosen.get();
        assertEquals("基础英语", ((CheckBox) row(books, 0, R.id.Selected)).getText().toString());
        // DownloadHolder opens a second SelectedBooks that offers books to add. Ticking one,
        // tapping DownloadHolder there and confirming adds it and closes that screen.
        books.findViewById(R.id.DownloadHolder).performClick();
        SelectedBooks add = open(SelectedBooks.class, books);
        CheckBox cet4 = (CheckBox) row(add, 0, R.id.Selected);
        assertEquals("四级词汇(22)", cet4.getText().toString());
        cet4.performClick();
        add.findViewById(R.id.DownloadHolder).performClick();
        Library.confirm();
        assertTrue(add.isFinishing());
        // After resuming, the list holds 2 books. Ticking row 1 and deleting it with DownloadNewDB
        // and a confirm leaves 1.
        chosen.pause().resume();
        assertEquals("2", ((TextView) books.findViewById(R.id.ItemCount)).getText().toString());
        ((CheckBox) row(books, 1, R.id.Selected)).performClick();
        books.findViewById(R.id.DownloadNewDB).performClick();
        Library.confirm();
        assertEquals("1", ((TextView) books.findViewById(R.id.ItemCount)).getText().toString());

        // Grid item 0 is the word book. Its list has no add button, and deleting its entry still
        // leaves ItemCount at 1 after resume, so the book stays.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        chosen = Robolectric.buildActivity(SelectedBooks.class, shadowOf(category).getNextStartedActivity()).setup();
        books = chosen.get();
        assertEquals(View.GONE, books.findViewById(R.id.DownloadHolder).getVisibility());
        ((CheckBox) row(books, 0, R.id.Selected)).performClick();
        books.findViewById(R.id.DownloadNewDB).performClick();
        Library.confirm();
        chosen.pause().resume();
        assertEquals("1", ((TextView) books.findViewById(R.id.ItemCount)).getText().toString());
    }

    /** Taps a setting row, picks the value shown as text in ChooseValue, and hands back its result. */
    private static ChooseValue choose(ReciteSetting setting, int row, String value) {
        setting.findViewById(row).performClick();
        Intent asked = shadowOf(setting).getNextStartedActivity();
        ChooseValue chooser = Robolectric.buildActivity(ChooseValue.class, asked).setup().get();
        ListView values = list(chooser);
        // Taps every row whose item equals value. A value not in the list taps nothing, and the
        // isFinishing check below then fails.
        for (int i = 0; i < values.getAdapter().getCount(); i++)
            if (value.equals(values.getAdapter().getItem(i)))
                Library.tapRow(values, i);
        assertTrue(chooser.isFinishing());
        // The choice reaches ReciteSetting only through receiveResult: ChooseValue's result code
        // goes back with no data intent.
        shadowOf(setting).receiveResult(asked, shadowOf(chooser).getResultCode(), null);
        return chooser;
    }

    private static String caption(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void reciteSettingSavesEachChoiceToTheUserAndTheServer() throws Exception {
        Center center = center(0).get();
        menu(center, 37);
        ReciteSetting setting = open(ReciteSetting.class, center);
        assertEquals("牢记分值线(100)", caption(setting, R.id.PageTextview1));
        assertEquals("加分分值2(120)", caption(setting, R.id.PageTextview19));
        // Picking 200 updates the caption straight away.
        choose(setting, R.id.more_page_row1, "200");
        assertEquals("牢记分值线(200)", caption(setting, R.id.PageTextview1));
        choose(setting, R.id.more_page_row4, "2");
        // Clicking PageTextview3 opens a chooser for the second value, and the 1 picked there
        // shows on PageTextview4 and in User_SecondValue.
        choose(setting, R.id.PageTextview3, "1");
        assertEquals("第二次分值(1)", caption(setting, R.id.PageTextview4));
        assertEquals(1, user().getInt("User_SecondValue"));
        // A new login reads the record back from the server, so all three choices were saved there
        // as well as in the local JSON.
        loginAs("8613800000001", "654321");
        assertEquals(200, user().getInt("User_TopLevel"));
        assertEquals(1, user().getInt("User_FirstValue"));
        assertEquals(1, user().getInt("User_SecondValue"));
    }

    @Test
    public void chooseValueMarksTheCurrentValueAndReturnsTheChosenOne() throws Exception {
        Center center = center(0).get();
        menu(center, 37);
        ReciteSetting setting = open(ReciteSetting.class, center);
        setting.findViewById(R.id.more_page_row2).performClick();
        ChooseValue numbers = open(ChooseValue.class, setting);
        // Before anything is tapped, the current value's row is blue and the result code already
        // equals it: row 23 holds 24 and the code is 24.
        assertEquals(Color.BLUE, ((TextView) row(numbers, 23, R.id.tvFileName1)).getCurrentTextColor());
        assertEquals("24", Library.row(list(numbers), 23));
        assertEquals(24, shadowOf(numbers).getResultCode());

        // In a list of labels, row 1 is marked, and choosing it gives result code 0 and the
        // caption 单词发音(否).
        ChooseValue labels = choose(setting, R.id.more_page_row5, "否");
        assertEquals(Color.BLUE, ((TextView) row(labels, 1, R.id.tvFileName1)).getCurrentTextColor());
        assertEquals(0, shadowOf(labels).getResultCode());
        assertEquals("单词发音(否)", caption(setting, R.id.PageTextview5));
        // a stored value between the list's steps still gets the list to choose from
        LinsenaUtil.WriteJson("LinsenaUserJsonItem", user().put("User_TopLevel", 105));
        choose(setting, R.id.more_page_row1, "200");
        assertEquals("牢记分值线(200)", caption(setting, R.id.PageTextview1));

        // This Param string makes ChooseValue show the error toast and finish at once.
        ChooseValue bad = Robolectric.buildActivity(ChooseValue.class,
                new Intent().putExtra("Param", "单词发音,3,14,1,否@是")).setup().get();
        assertEquals("出错了!", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
    }

    @Test
    public void statisticsListsTheUsersAndRefreshes() throws Exception {
        // Logged in as 8610000000001, that user's line is row 2 of the four.
        loginAs("8610000000001", "111111");
        // Only create() runs at first, so the list is checked before start and resume.
        ActivityController<Statistics> statistics = Robolectric.buildActivity(Statistics.class).create();
        ListView lines = list(statistics.get());
        assertEquals(4, lines.getAdapter().getCount());
        String admin = (String) Library.row(lines, 2);
        assertTrue(admin, admin.contains("8610000000001") && admin.contains("Recite_Today: 0"));
        // One word is recorded, then the screen is resumed so it refreshes the counts.
        Util.GR2ReciteOneWord(0, 2, 101, 1, 1, 0, 2);
        statistics.start().resume();
        // The sleep and the main-looper idle give the refresh time to reach the list before it is
        // read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        statistics.pause();
        admin = (String) Library.row(list(statistics.get()), 2);
        assertTrue(admin, admin.contains("Recite_Today: 1"));
    }
}
