/*
 * A @Before hook records every media source that ShadowMediaPlayer opens and every player it
 * creates. spoken uses those records to check that a sound URL was played, and the last test uses
 * them to check that each player ended. open stores the controller and the activity in fields, so
 * text, shown and tap always act on the most recently opened screen. Progress is checked through
 * due, which asks the server for the category's current words, and time is moved with idle on the
 * main looper.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

/**
 * Server recite (Recite as Center starts it, categories 0 and 23), WordRelative and WordExample,
 * and SearchContent as tile 10 starts it, against the GR2 stand-in and the media it serves.
 */
public class ReciteTest extends AppTest {
    /**
     * Filled by the media info provider. Each entry is one data source opened by any player during
     * the test.
     */
    private final List<DataSource> played = new ArrayList<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept so that tests can drive lifecycle steps such as pause, stop, restart and destroy on the
     * current screen.
     */
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    @Before
    public void player() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Every source reports a 1000 ms duration, so playback can complete once the looper is
            // advanced.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // The user directory is created before the activity, so it is already in place when setup
        // runs.
        new File(LinsenaUtil.getUserDir()).mkdirs();
        ActivityController<T> built = Robolectric.buildActivity(type, intent).setup();
        controller = built;
        screen = built.get();
        return built.get();
    }

    private Recite recite(String phone, String password, int category) {
        loginAs(phone, password);
        return open(Recite.class, new Intent().putExtra("CategoryID", category));
    }

    private TextView text(int id) {
        return screen.findViewById(id);
    }

    private String shown(int id) {
        return text(id).getText().toString();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // 20 ms of looper time lets handlers posted by the click run before the next check.
        idle(20);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** "留下来再记" until the word is drawn. */
    private void draw(String title) {
        // Each press keeps the current word and draws another, so the wanted word comes up after
        // some number of presses.
        while (!shown(R.id.spelling).equals(title))
            tap(R.id.btnNextone);
    }

    /** The word as the server would hand it out now; null when it is not due. */
    private static JSONObject due(int category, String title) {
        // The server is asked afresh on every call, so the answer includes whatever the screen has
        // already reported.
        JSONArray words = Util.GR2GetWords(category);
        for (int i = 0; i < words.length(); i++)
            if (words.optJSONObject(i).optString("Word_Title").equals(title))
                return words.optJSONObject(i);
        return null;
    }

    private boolean spoken(String path) {
        // Sound paths are relative to the stored GR2Media base, and the full URL is compared as a
        // data source.
        return played.contains(DataSource.toDataSource(LinsenaUtil.ReadIniString("GR2Media", "") + path));
    }

    /** Waits for the picture that Recite fetches from the stand-in's media. */
    private void pictureLoaded() throws InterruptedException {
        ImageView picture = screen.findViewById(R.id.picture);
        // an empty picture still holds a drawable, with no bitmap in it
        for (int i = 0; i < 250 && ((BitmapDrawable) picture.getDrawable()).getBitmap() == null; i++) {
            // The picture arrives from another thread, so real time passes with sleep while
            // idle(0) runs what it posted. 250 rounds of 20 ms allow about five seconds.
            Thread.sleep(20);
            idle(0);
        }
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(160, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void reciteRevealsPanelsKeepsAndRemembers() throws Exception {
        recite("8613800000001", "654321", 0);
        assertEquals(View.GONE, screen.findViewById(R.id.left_btn).getVisibility());
        draw("apple");
        assertEquals("4—>2(2)", shown(R.id.AbilityPrompt));
        // Before btnTrans is pressed, the info text has colour 0, which is fully transparent, so
        // it cannot be seen. Revealing it turns it black.
        assertEquals(0, text(R.id.info).getCurrentTextColor());
        assertTrue(spoken("English/Sound/A/apple.wav"));

        tap(R.id.btnTrans);
        assertEquals("ˈæpl", shown(R.id.WordSymbol));
        assertEquals(Color.BLACK, text(R.id.info).getCurrentTextColor());
        assertTrue(shown(R.id.info).endsWith("【例句】I eat an apple every day.\n我每天吃一个苹果。"));
        pictureLoaded();

        ListView list = screen.findViewById(R.id.lvPerson);
        // Example shows the relative panel with its list. The other section buttons change what
        // the list holds, and a second tap on Category2 closes the panel and brings back the
        // scroll view.
        tap(R.id.Example);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.RelativeContent).getVisibility());
        assertEquals("2.The apple is red.", rowText(list, 1, R.id.tvSentence));
        TextView translation = row(list, 1).findViewById(R.id.tvTranslaion);
        translation.performClick();
        assertEquals("", translation.getText().toString().trim());
        tap(R.id.Relation2);
        assertEquals("banana", rowText(list, 0, R.id.tvFileName1));
        tap(R.id.Explain2);
        assertEquals("1.n. the round fruit of an apple tree", rowText(list, 0, R.id.tvSentence));
        tap(R.id.Category2);
        assertEquals("orange", rowText(list, 1, R.id.tvFileName1));
        tap(R.id.Category2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollView).getVisibility());

        // Pressing Next keeps the word, its round on the server becomes 1, and it is drawn again
        // later. Pressing Knowed then takes it off the due list.
        tap(R.id.btnNextone);
        assertEquals(1, due(0, "apple").getInt("Recite_Round"));
        draw("apple");
        tap(R.id.btnKnowed);
        assertNull(due(0, "apple"));
        // At most ten more presses clear the remaining words, until the operate buttons are
        // hidden.
        for (int i = 0; i < 10 && screen.findViewById(R.id.Operate1).getVisibility() == View.VISIBLE; i++)
            tap(R.id.btnKnowed);
        assertEquals("背记完成！", shown(R.id.spelling));
    }

    @Test
    public void reciteDeletesOwnRecordAndSearches() throws Exception {
        recite("8613800000001", "654321", 0);
        draw("我的照片");
        // This entry hides its spelling view and shows its picture instead.
        assertEquals(View.GONE, text(R.id.spelling).getVisibility());
        pictureLoaded();
        tap(R.id.right_btn);
        // Item 212, once confirmed, deletes the user's own record. Item 207 asks for a word and
        // starts SearchContent with it as SearchWord.
        Library.menu(screen, 212);
        Library.confirm();
        assertNull(due(0, "我的照片"));

        tap(R.id.right_btn);
        Library.menu(screen, 207);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.NewFilename)).setText("apple");
        Library.confirm();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchContent.class.getName(), search.getComponent().getClassName());
        assertEquals("apple", search.getStringExtra("SearchWord"));
    }

    @Test
    public void reciteAdminChangesExampleReportsErrorAndPresets() throws Exception {
        // This account gets the admin menus. Long-pressing example row 1 and choosing item 12
        // makes that sentence the word's example, both on screen and on the server.
        recite("8610000000002", "222222", 0);
        draw("apple");
        tap(R.id.btnTrans);
        tap(R.id.Example);
        ListView list = screen.findViewById(R.id.lvPerson);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Library.menu(screen, 12);
        assertTrue(shown(R.id.info).contains("【例句】The apple is red."));
        assertEquals("The apple is red.", due(0, "apple").getString("Word_Example"));

        tap(R.id.left_btn);
        // Item 213 under the left button sets the word's error flag. Item 210 under the right
        // button takes the word off the due list and raises the fifth entry of the recite counts
        // to 1.
        Library.menu(screen, 213);
        assertEquals(1, due(0, "apple").getInt("Word_ErrorFlag"));

        tap(R.id.right_btn);
        Library.menu(screen, 210);
        idle(20);
        assertNull(due(0, "apple"));
        assertEquals(1, Util.GR2GetReciteCount(0)[4]);
    }

    @Test
    public void dictationHidesRevealsMovesOnAndScores() {
        recite("8613800000001", "654321", 23);
        assertEquals(View.GONE, screen.findViewById(R.id.btnTrans).getVisibility());
        // Dictation, category 23, hides the translation button and starts with an empty spelling.
        // The word appears after 3000 ms.
        assertEquals("设为：60+0", shown(R.id.btnNextone));
        assertEquals("", shown(R.id.spelling));
        idle(3000);
        String word = shown(R.id.spelling);
        // The first word shown may be either water or school, so the other one is worked out from
        // it.
        String other = word.equals("water") ? "school" : "water";
        assertTrue(spoken("English/Sound/" + word.substring(0, 1).toUpperCase() + "/" + word + ".wav"));
        // 5000 ms later the word is hidden again and its round on the server is 1.
        idle(5000);
        assertEquals("", shown(R.id.spelling));
        assertEquals(1, due(23, word).optInt("Recite_Round"));
        // Next here takes the other word off the due list, and the button then disappears.
        tap(R.id.btnNextone);
        assertNull(due(23, other));
        assertEquals(View.GONE, screen.findViewById(R.id.btnNextone).getVisibility());
        // the one cycle takes the last word through its rounds, and none runs on after it
        for (int cycle = 0; cycle < 5; cycle++)
            idle(8000);
        // After the cycles the last word is finished. One more second shows it gone from due, and
        // a zero next-task time means no timer is left scheduled.
        assertEquals("背记完成！", shown(R.id.spelling));
        idle(1000);
        assertNull(due(23, word));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void dictationWaitsWhileTheScreenIsAway() {
        recite("8613800000001", "654321", 23);
        idle(3000);
        String word = shown(R.id.spelling);
        // While the screen is stopped for 60 seconds, the word's round stays 0. After restart and
        // resume, the cycle goes on with a word that is still due.
        controller.pause().stop();
        idle(60000);
        assertEquals(0, due(23, word).optInt("Recite_Round"));
        controller.restart().resume();
        idle(3000);
        assertNotNull(due(23, shown(R.id.spelling)));
    }

    /** Stored ability doubled, less the whole periods (User_Speed 24: days) since, with a floor by round. */
    @Test
    public void scoreDecaysByDaysWithRoundFloor() throws Exception {
        Recite recite = recite("8613800000001", "654321", 0);
        // currentTimeMillis divided by 10000 gives ten-second units, so 8640 units are a day and
        // 4320 are half a day. The word was recited three and a half days ago.
        long threeDaysAgo = System.currentTimeMillis() / 10000 - 3 * 8640 - 4320;
        JSONObject word = new JSONObject().put("Recite_Ability", 5).put("Recite_Time", threeDaysAgo)
                .put("Recite_Round", 0);
        assertEquals(9, recite.caculateAbility(word));
        word.put("Recite_Round", 1);
        assertEquals(8, recite.caculateAbility(word));
        // Thirty more days back lowers the result to 2 at round 0 and to 1 at round 2.
        word.put("Recite_Round", 0).put("Recite_Time", threeDaysAgo - 30 * 8640);
        assertEquals(2, recite.caculateAbility(word));
        word.put("Recite_Round", 2);
        assertEquals(1, recite.caculateAbility(word));
    }

    /** A full batch (60) is refilled once 24 are left; the refill brings the 61st word. */
    @Test
    public void rememberingRefillsThePoolWhenItRunsLow() {
        recite("8613800000001", "654321", 24);
        int presses = 0;
        // The loop stops at 100 presses, so if the pool never empties the count comes out wrong
        // instead of the test running on.
        while (!shown(R.id.spelling).equals("背记完成！") && presses < 100) {
            tap(R.id.btnKnowed);
            presses++;
        }
        assertEquals(61, presses);
    }

    @Test
    public void wordRelativeListsReturnsChangedExampleAndOpensWordExample() {
        loginAs("8610000000001", "111111");
        // The extras carry the word's name, id, symbol and translation. The list opens on related
        // words.
        WordRelative relative = open(WordRelative.class, new Intent().putExtra("WordName", "apple")
                .putExtra("WordID", 101).putExtra("WordSymbol", "ˈæpl").putExtra("WordTrans", "n. 苹果"));
        ListView list = relative.findViewById(R.id.lvPerson);
        assertEquals("banana", rowText(list, 0, R.id.tvFileName1));
        // A tap on a related word's symbol plays that word's sound, whose path is filed under its
        // first letter.
        row(list, 0).findViewById(R.id.WordSymbol).performClick();
        assertTrue(spoken("English/Sound/B/banana.wav"));
        tap(R.id.Category);
        assertEquals("orange", rowText(list, 1, R.id.tvFileName1));
        tap(R.id.Explain);
        assertEquals("a round fruit with red or green skin", shown(R.id.WordExplain));
        tap(R.id.Example);
        // Row 1 of the example list is made the example with item 12. Knowed then finishes with
        // result 200 carrying the sentence, and the server already holds it as the example.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Library.menu(relative, 12);
        tap(R.id.Relation);
        row(list, 0).findViewById(R.id.ArrawConfig).performClick();
        // The arrow on a related word starts WordExample for it. The intent is kept and opened
        // only after WordRelative's result has been checked.
        Intent example = shadowOf(relative).getNextStartedActivity();
        tap(R.id.btnKnowed);
        assertEquals(200, shadowOf(relative).getResultCode());
        assertEquals("The apple is red.", shadowOf(relative).getResultIntent().getStringExtra("Sentence"));
        assertEquals("The apple is red.", due(0, "apple").optString("Word_Example"));

        assertEquals("n. 香蕉", example.getStringExtra("BookTrans"));
        open(WordExample.class, example);
        assertEquals("banana", shown(R.id.Caption));
        list = screen.findViewById(R.id.lvPerson);
        assertEquals("1.Monkeys like bananas.", rowText(list, 0, R.id.tvSentence));
        tap(R.id.right_btn);
        // Item 22 hides the translations, and a tap on a row shows that row's translation again.
        Library.menu(screen, 22);
        TextView translation = row(list, 0).findViewById(R.id.tvTranslaion);
        assertEquals("", translation.getText().toString().trim());
        translation.performClick();
        assertEquals("猴子喜欢香蕉。", translation.getText().toString());
    }

    @Test
    public void searchContentTogglesPronouncesAndAddsToWordBook() {
        loginAs("8613800000001", "654321");
        // The search is started by typing a query and pressing the query button, not through the
        // SearchWord extra.
        open(SearchContent.class, new Intent().putExtra("SearchWord", ""));
        ((EditText) screen.findViewById(R.id.rf_web_query_content)).setText("apple");
        tap(R.id.rf_web_query);
        ListView list = screen.findViewById(R.id.lvPerson);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("n. 苹果\n【例句】I eat an apple every day.\n我每天吃一个苹果。", rowText(list, 0, R.id.info));
        // A row's recite controls stay hidden until the row is tapped.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ReciteWord).getVisibility());
        Library.tapRow(list, 0);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ReciteWord).getVisibility());
        row(list, 0).findViewById(R.id.WordSymbol).performClick();
        assertTrue(spoken("English/Sound/A/apple.wav"));

        ((EditText) screen.findViewById(R.id.rf_web_query_content)).setText("山");
        tap(R.id.rf_web_query);
        // This word is not in the book yet. The row's arrow adds it, after which the server lists
        // it as due in category 0.
        assertNull(due(0, "山"));
        row(list, 0).findViewById(R.id.ArrawConfig).performClick();
        assertEquals("添加  山  成功！", ShadowToast.getTextOfLatestToast());
        assertNotNull(due(0, "山"));
        // each search and row tap gave the list a new player; none is left when the screen closes
        controller.destroy();
        for (MediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
