package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import valdalix.database.StoreFile;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class WordLookupTest extends AppTest {
    /** Presses and lifts the finger on the character at offset, as a user taps a word. */
    private static int tap(TextView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        return (int) y;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedWordPopsUpThenIsEditedAndShownInFull() throws Exception {
        FunctionGridTest.installDictionary();
        LinsenaUtil.WriteIniString("SearchWordContent", "hope");
        ShowSearchWord entry = Robolectric.buildActivity(ShowSearchWord.class).setup().get();
        assertEquals("hope", text(entry, R.id.SearchWordspelling));
        assertEquals("həʊp", text(entry, R.id.SearchWordWordSymbol));
        String info = text(entry, R.id.info);
        for (String section : new String[]{"hoped, hoping; v./n. 希望；期望\n", "【助记】hop", "【英释】to want",
                "【例句】I hoped to see you again.\n我曾希望再见到你。", "【近义】wish, expect",
                "【反义】despair", "【类比】\nhope : despair", "【GRE反义】\ndespondency"})
            assertTrue(section, info.contains(section));

        // The entry's text has StoreFile's listener: tapping "hoped" pops up its stem "hope".
        int top = tap((TextView) entry.findViewById(R.id.info), 1);
        Intent popup = shadowOf(entry).getNextStartedActivity();
        assertEquals("hoped", popup.getStringExtra("WordName"));
        SearchWord word = Robolectric.buildActivity(SearchWord.class, popup).setup().get();
        assertEquals("hope", text(word, R.id.rf_web_query_title));
        assertEquals("həʊp", text(word, R.id.WordSymbol));
        assertEquals("hoped, hoping; v./n. 希望；期望", text(word, R.id.rf_web_query_content));
        RelativeLayout panel = word.findViewById(R.id.rf_web_query_rl2);
        assertEquals(top + 6, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin);

        // 查询 opens the editor with the tapped word; the edited word is shown in full.
        word.findViewById(R.id.rf_web_query).performClick();
        assertEquals(19, shadowOf(word).getResultCode());
        shadowOf(entry).receiveResult(popup, 19, new Intent());
        Intent edit = shadowOf(entry).getNextStartedActivity();
        SearchOneWord one = Robolectric.buildActivity(SearchOneWord.class, edit).setup().get();
        EditText box = one.findViewById(R.id.rf_web_query_content);
        assertEquals("hoped", box.getText().toString());
        box.setText("walk");
        one.findViewById(R.id.rf_web_query).performClick();
        assertEquals(20, shadowOf(one).getResultCode());
        shadowOf(entry).receiveResult(edit, 20, new Intent());
        Intent full = shadowOf(entry).getNextStartedActivity();
        ShowSearchWord walk = Robolectric.buildActivity(ShowSearchWord.class, full).setup().get();
        assertEquals("walk", text(walk, R.id.SearchWordspelling));
        assertTrue(text(walk, R.id.info).contains("【近义】stroll"));

        // The option popup opens the word's relations.
        walk.findViewById(R.id.right_btn).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("显示单词的相关信息", menu.getMenu().getItem(1).getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        shadowOf(walk).receiveResult(shadowOf(walk).getNextStartedActivity(), -1, null);
        Intent relative = shadowOf(walk).getNextStartedActivity();
        assertEquals(WordRelative.class.getName(), relative.getComponent().getClassName());
        assertEquals(202, relative.getIntExtra("WordID", 0));
        assertEquals("walk", relative.getStringExtra("WordName"));

        ((EditText) walk.findViewById(R.id.rf_web_query_content)).setText("nothing");
        walk.findViewById(R.id.rf_web_query).performClick();
        assertEquals("抱歉，没查到！", text(walk, R.id.SearchWordspelling));
        assertEquals("", text(walk, R.id.info));
    }

    @Test
    public void stemGuessFindsTheWordOfAnEdOrIngForm() throws Exception {
        FunctionGridTest.installDictionary();
        StoreFile dictionary = new StoreFile(MainDoor.DICT_PATH, false);
        String[][] cases = {{"walked", "walk"}, {"running", "run"},
                {"Reading", "read"}, {"happiest", "happy"}, {"books", "book"}};
        for (String[] c : cases) {
            ArrayList<FullWord> found = dictionary.RetrieveExplantion(c[0]);
            assertEquals(c[0], c[1], found.get(0).getWordName());
        }
        assertTrue(dictionary.RetrieveExplantion("ed").isEmpty());
    }
}

