/*
 * Robolectric tests of word lookup. The first test drives one user path across several screens: a
 * tap on the entry text of ShowSearchWord, the SearchWord popup, the SearchOneWord editor, and a
 * new ShowSearchWord with its option menu and a failed search. Screens are linked by taking each
 * started Intent from the shadow queue and feeding result codes back with receiveResult. The first
 * test also checks two kinds of shared state: the recite count from Util.GR2GetReciteCount, read
 * before and after, and every MediaPlayer created along the way. The second test checks that
 * StoreFile.RetrieveExplantion maps inflected forms to their base word.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import valdalix.database.StoreFile;
import valdalix.model.FullWord;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

public class WordLookupTest extends AppTest {
    /** Presses and lifts the finger on the character at offset, as a user taps a word. */
    private static int tap(TextView view, int offset) {
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // x is the left edge of the character in layout coordinates, shifted by the total left
        // padding into view coordinates. y is the middle of its line; for example, line top 0,
        // bottom 40 and top padding 10 give 30.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft();
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        // A DOWN and then an UP at the same point, both with time 0 and no meta state, form a
        // click for the text view's touch handling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The truncated y is returned so the caller can check where the popup panel is placed
        // relative to the tap.
        return (int) y;
    }

    private static String text(android.app.Activity screen, int id) {
        // The cast fails with ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedWordPopsUpThenIsEditedAndShownInFull() {
        FunctionGridTest.installDictionary();
        // Element 0 of the counts for content 0 is the baseline. Adding a note must raise it by 1,
        // and the option menu by 1 more.
        int wordBook = Util.GR2GetReciteCount(0)[0];
        // This is written before the entry screen is built; offset 1 of that screen's text falls
        // inside "books".
        LinsenaUtil.WriteIniString("SearchWordContent", "book");
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, across all screens, for the release
        // check at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // setup() runs the lifecycle up to resume and visible, so the text view has a Layout for
        // tap().
        ActivityController<ShowSearchWord> entryScreen = Robolectric.buildActivity(ShowSearchWord.class).setup();
        ShowSearchWord entry = entryScreen.get();

        // The entry's text has StoreFile's listener: tapping "books" pops up "book".
        int top = tap((TextView) entry.findViewById(R.id.info), 1);
        // getNextStartedActivity removes the intent from the queue, so each later call returns the
        // following start.
        Intent popup = shadowOf(entry).getNextStartedActivity();
        assertEquals("books", popup.getStringExtra("WordName"));
        // The popup's own intent is reused so SearchWord receives WordName "books" and shows the
        // stem "book".
        ActivityController<SearchWord> wordScreen = Robolectric.buildActivity(SearchWord.class, popup).setup();
        SearchWord word = wordScreen.get();
        assertEquals("book", text(word, R.id.rf_web_query_title));
        assertEquals("bʊk", text(word, R.id.WordSymbol));
        assertEquals("books (pl.); n. 书；本子", text(word, R.id.rf_web_query_content));
        RelativeLayout panel = word.findViewById(R.id.rf_web_query_rl2);
        // The panel's top margin is the tap's y plus 6.
        assertEquals(top + 6, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).topMargin);
        word.findViewById(R.id.rf_web_query_addnotes).performClick();
        assertEquals(wordBook + 1, Util.GR2GetReciteCount(0)[0]);
        word.findViewById(R.id.Pronounce).performClick();
        word.findViewById(R.id.Pronounce).performClick();

        // 查询 opens the editor with the tapped word; the edited word is shown with every section.
        word.findViewById(R.id.rf_web_query).performClick();
        // Robolectric does not route this result by itself. receiveResult calls the entry's
        // onActivityResult with the popup intent, code 19 and empty data.
        assertEquals(19, shadowOf(word).getResultCode());
        shadowOf(entry).receiveResult(popup, 19, new Intent());
        Intent edit = shadowOf(entry).getNextStartedActivity();
        SearchOneWord one = Robolectric.buildActivity(SearchOneWord.class, edit).setup().get();
        EditText box = one.findViewById(R.id.rf_web_query_content);
        // The editor is prefilled with the tapped form, not the stem shown in the popup.
        assertEquals("books", box.getText().toString());
        box.setText("happy");
        one.findViewById(R.id.rf_web_query).performClick();
        assertEquals(20, shadowOf(one).getResultCode());
        // Result code 20 makes the entry start another ShowSearchWord, built from the next queued
        // intent.
        shadowOf(entry).receiveResult(edit, 20, new Intent());
        ActivityController<ShowSearchWord> happyScreen = Robolectric.buildActivity(ShowSearchWord.class,
                shadowOf(entry).getNextStartedActivity()).setup();
        ShowSearchWord happy = happyScreen.get();
        assertEquals("happy", text(happy, R.id.SearchWordspelling));
        assertEquals("ˈhæpi", text(happy, R.id.SearchWordWordSymbol));
        String info = text(happy, R.id.info);
        // Each section is used as the assertion message, so a failure names the missing section.
        for (String section : new String[]{"adj. 快乐的；幸福的\n", "【助记】hap", "【英释】feeling",
                "【例句】She looks happy today.\n她今天看起来很快乐。", "【近义】glad, cheerful",
                "【反义】sad", "【类比】\nhappy : sad", "【GRE反义】\nmorose"})
            assertTrue(section, info.contains(section));

        // The option popup adds the word to the word book and opens its relations.
        for (int item = 0; item < 2; item++) {
            happy.findViewById(R.id.right_btn).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            // The menu item is chosen through the listener the shadow captured, not by touching
            // the popup.
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
            // The activity the item started is answered at once with -1, Activity.RESULT_OK, and
            // null data.
            shadowOf(happy).receiveResult(shadowOf(happy).getNextStartedActivity(), -1, null);
        }
        assertEquals(wordBook + 2, Util.GR2GetReciteCount(0)[0]);
        assertEquals("happy已经加入词库!", ShadowToast.getTextOfLatestToast());
        Intent relative = shadowOf(happy).getNextStartedActivity();
        assertEquals(WordRelative.class.getName(), relative.getComponent().getClassName());
        assertEquals(151, relative.getIntExtra("WordID", 0));
        assertEquals("happy", relative.getStringExtra("WordName"));

        ((EditText) happy.findViewById(R.id.rf_web_query_content)).setText("nothing");
        // The failed search rewrites the same screen in place; no new activity is involved.
        happy.findViewById(R.id.rf_web_query).performClick();
        assertEquals("抱歉，没查到！", text(happy, R.id.SearchWordspelling));
        assertEquals("", text(happy, R.id.info));

        // the entries' players and the popup's, one a pronouncing, go when the screens close
        wordScreen.destroy();
        // All three screens are destroyed before counting, since each one owns players.
        entryScreen.destroy();
        happyScreen.destroy();
        // Exactly 4 players are expected, and each must have reached END, the state after
        // release().
        assertEquals(4, players.size());
        for (MediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void stemGuessFindsTheWordOfAnEdOrIngForm() {
        FunctionGridTest.installDictionary();
        StoreFile dictionary = new StoreFile(MainDoor.DICT_PATH, false);
        String[][] cases = {{"walked", "walk"}, {"running", "run"},
                {"Reading", "read"}, {"happiest", "happy"}, {"books", "book"}};
        for (String[] c : cases) {
            // The first match must be the base word; c[0] is the message, so a failure names the
            // inflected form.
            ArrayList<FullWord> found = dictionary.RetrieveExplantion(c[0]);
            assertEquals(c[0], c[1], found.get(0).getWordName());
        }
        // A bare suffix has no stem left, so nothing is found.
        assertTrue(dictionary.RetrieveExplantion("ed").isEmpty());
    }
}

