/*
 * Robolectric tests for the exercise screens reached from a local exercise book: learn(9, 1) gives
 * single questions, seven in the list, and learn(9, 2) gives reading passages shown by ExerciseM.
 * Each test opens MaterialList, starts a group with ConfigDBHelp or browses one row, then answers,
 * submits, swipes or uses the menu, and checks the prompt, score message, key colour and
 * explanation. ExerciseFilter's effect on MaterialList's count is checked across pause and resume,
 * and the media player and PlayService are checked when a screen is destroyed or a passage is
 * played.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import valdalix.model.LinsenaUtil;
import valdalix.model.MyApplication;
import valdalix.model.R;

public class ExerciseTest extends LocalLibraryTest {
    /** The list that "learn" opens for an exercise book; "开始做题" or a row opens the exercise screen. */
    static <T extends android.app.Activity> T exercise(Class<T> screen, int book, int row) {
        MaterialList list = open(MaterialList.class, learn(9, book));
        if (row < 0)
            tap(list, R.id.ConfigDBHelp);
        else
            Library.tapRow(list.findViewById(R.id.lvPerson), row);
        return open(screen, shadowOf(list).getNextStartedActivity());
    }

    /**
     * Reads the most recent alert dialog, which carries both the unfinished-group warning and the
     * score.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void questionListSetsTheGroupSizeAndStartsOrBrowses() {
        MaterialList list = open(MaterialList.class, learn(9, 1));
        assertEquals("7", text(list, R.id.ItemCount));
        // DownloadHolder followed by choose(list, 1) changes a setting before starting; starting
        // then gives 1/7 with the submit button reading "对答案", and browsing row 2 gives 3/7 with
        // submit hidden.
        tap(list, R.id.DownloadHolder);
        choose(list, 1);
        tap(list, R.id.ConfigDBHelp);
        Exercise start = open(Exercise.class, shadowOf(list).getNextStartedActivity());
        assertEquals("1/7", text(start, R.id.ExercisePrompt));
        assertEquals("对答案", text(start, R.id.ExerciseSubmit));
        Library.tapRow(list.findViewById(R.id.lvPerson), 2);
        Exercise browse = open(Exercise.class, shadowOf(list).getNextStartedActivity());
        assertEquals("3/7", text(browse, R.id.ExercisePrompt));
        assertEquals(View.GONE, browse.findViewById(R.id.ExerciseSubmit).getVisibility());
    }

    @Test
    public void exerciseFilterSetsHardnessAccuracyRoundAndDateRanges() {
        // The controller is kept so the list can be paused and resumed, and its count is read
        // after each resume.
        ActivityController<MaterialList> lists = Robolectric.buildActivity(MaterialList.class, learn(9, 1)).setup();
        tap(lists.get(), R.id.DownloadNewDB);
        ExerciseFilter filter = open(ExerciseFilter.class, shadowOf(lists.get()).getNextStartedActivity());
        ListView rows = filter.findViewById(R.id.lvPerson);
        // Row 2 shows its threshold in brackets: picking index 1 turns (0) into (1), and the list
        // then counts 0 questions.
        assertEquals("做题遍数大于等于(0)", rows.getAdapter().getItem(2));
        Library.tapRow(rows, 2);
        choose(filter, 1);
        assertEquals("做题遍数大于等于(1)", rows.getAdapter().getItem(2));
        lists.pause().resume();
        assertEquals("0", text(lists.get(), R.id.ItemCount));
        Library.tapRow(rows, 2);
        choose(filter, 0);
        ((CheckBox) filter.findViewById(R.id.conditon1)).setChecked(false);
        lists.pause().resume();
        assertEquals("0", text(lists.get(), R.id.ItemCount));
        ((CheckBox) filter.findViewById(R.id.conditon1)).setChecked(true);
        // Row 4 opens a DatePickerDialog; after a date is set and confirmed, the count is still 0.
        Library.tapRow(rows, 4);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 1);
        Library.confirm();
        lists.pause().resume();
        assertEquals("0", text(lists.get(), R.id.ItemCount));
    }

    @Test
    public void exerciseChecksAGroupShowsTheKeysAndGoesToTheNextGroup() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each MediaPlayer created is recorded, so the last entry in players is the one the photo
        // tap used.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        clip(LinsenaUtil.getUserDir() + "Linsena.mp3", 1000);
        Exercise ex = exercise(Exercise.class, 1, -1);
        assertEquals("1.She ___ to school every day.", text(ex, R.id.ExerciseInfo));
        assertEquals(View.GONE, ex.findViewById(R.id.ExerciseRadio5).getVisibility());
        // 0 leaves a question unanswered, 1 taps ExerciseRadio1 and 2 taps ExerciseRadio2; slot 0
        // of the id table is never read because 0 skips the tap. The fourth answer is 0.
        int[] answers = {2, 1, 1, 0, 1};
        for (int i = 0; i < 5; i++) {
            if (answers[i] > 0)
                tap(ex, new int[] {0, R.id.ExerciseRadio1, R.id.ExerciseRadio2}[answers[i]]);
            // The fourth question has no text, and tapping its photo plays Linsena.mp3 from the
            // user directory.
            if (i == 3) {
                assertEquals("", text(ex, R.id.ExerciseInfo));
                tap(ex, R.id.ExercisePhoto);
                ShadowMediaPlayer player = players.get(players.size() - 1);
                assertEquals(DataSource.toDataSource(LinsenaUtil.getUserDir() + "Linsena.mp3"), player.getDataSource());
                assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            }
            // The second question is left by a swipe of -100 instead of the next button.
            if (i == 1)
                swipe(ex, ex.findViewById(R.id.ExerciseInfo), -100);
            else
                tap(ex, R.id.ExerciseNext);
        }
        // With the fourth question unanswered, submit warns first; the negative button keeps the
        // screen on 4/5 so that question can still be answered.
        tap(ex, R.id.ExerciseSubmit);
        assertEquals("习题还没有做完，确定提交吗？", message());
        dialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("4/5", text(ex, R.id.ExercisePrompt));
        tap(ex, R.id.ExerciseRadio1);
        tap(ex, R.id.ExerciseSubmit);
        // Five questions with four right give 80%; after scoring, the button reads 下一组,
        // ExerciseRadio2 turns red and the explanation shows.
        assertEquals("总题数：5次，做对4题， 正确率80%", message());
        assertEquals("下一组", text(ex, R.id.ExerciseSubmit));
        assertEquals(Color.RED, ((TextView) ex.findViewById(R.id.ExerciseRadio2)).getCurrentTextColor());
        assertEquals("【解析】主语第三人称单数，一般现在时用 goes。", text(ex, R.id.ExerciseExplain));
        // Seven questions in a group of five leave two for the next group, so it starts at 1/2,
        // and its question has a fifth option.
        tap(ex, R.id.ExerciseSubmit);
        Library.confirm();
        assertEquals("1/2", text(ex, R.id.ExercisePrompt));
        assertEquals("E.being", text(ex, R.id.ExerciseRadio5));
    }

    @Test
    public void exerciseBrowsesEveryQuestionWithItsKeyAndSetsHardness() {
        // Row 5 opens the sixth of seven with its key already red; next reaches 7/7 and is then
        // disabled, and menu item 1 adds (容易) to the prompt.
        Exercise ex = exercise(Exercise.class, 1, 5);
        assertEquals("6/7", text(ex, R.id.ExercisePrompt));
        assertEquals(Color.RED, ((TextView) ex.findViewById(R.id.ExerciseRadio2)).getCurrentTextColor());
        tap(ex, R.id.ExerciseNext);
        assertFalse(ex.findViewById(R.id.ExerciseNext).isEnabled());
        tap(ex, R.id.right_btn12);
        menu(ex, 1);
        assertEquals("7/7(容易)", text(ex, R.id.ExercisePrompt));
    }

    @Test
    public void closedExerciseScreensFreeThePlayerAndPlayNoAudioThatComesLater() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MaterialList list = open(MaterialList.class, learn(9, 1));
        tap(list, R.id.ConfigDBHelp);
        Robolectric.buildActivity(Exercise.class, shadowOf(list).getNextStartedActivity()).setup().destroy();
        // The player is in the END state after destroy, so the closed screen has released it.
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());

        // The passage audio is missing when play is tapped; it arrives after the screen is closed.
        list = open(MaterialList.class, learn(9, 2));
        tap(list, R.id.ConfigDBHelp);
        ActivityController<ExerciseM> ex = Robolectric.buildActivity(ExerciseM.class, shadowOf(list).getNextStartedActivity()).setup();
        tap(ex.get(), R.id.ExercisePlay);
        ex.destroy();
        File audio = new File(LinsenaUtil.getUserDir() + "listening1/passage-1.mp3");
        Files.write(audio.toPath(), new byte[] {1, 2, 3});
        clip(audio.getPath(), 1000);
        // Services started earlier are cleared, so only one started by the late audio would show;
        // after 1000 ms none has been started.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        idle(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void passageWithoutQuestionsBrowses() {
        // learn is called first and the database edited next, before MaterialList opens; once
        // WordID 11 is deleted, row 1 opens with 2/2 on the submit button and no options showing.
        Intent learn = learn(9, 2);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(LinsenaUtil.getUserDir() + "Exercise/Exercise.db", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DELETE FROM LinsenaMaster WHERE WordID = 11");
        db.close();
        MaterialList list = open(MaterialList.class, learn);
        Library.tapRow(list.findViewById(R.id.lvPerson), 1);
        ExerciseM ex = open(ExerciseM.class, shadowOf(list).getNextStartedActivity());
        assertEquals("2/2", text(ex, R.id.ExerciseSubmit));
        assertEquals(View.GONE, ex.findViewById(R.id.ExerciseRadio1).getVisibility());
    }

    @Test
    public void passageQuestionsAnswerChoosePassageAndPlayItsAudio() throws Exception {
        ExerciseM ex = exercise(ExerciseM.class, 2, -1);
        assertEquals("1/2", text(ex, R.id.ExercisePrompt));
        assertEquals("", text(ex, R.id.ExerciseInfo));
        tap(ex, R.id.right_btn12);
        // Menu item 8 shows a question of the current passage: 7 at first, 12 after the next
        // group, and 7 again once menu item 72 and choice 1 are used.
        menu(ex, 8);
        assertEquals("7.Where does Tom live?", text(ex, R.id.ExerciseInfo));
        tap(ex, R.id.ExerciseRadio2);
        tap(ex, R.id.ExerciseNext);
        tap(ex, R.id.ExerciseRadio3);
        tap(ex, R.id.ExerciseSubmit);
        // Both passage questions answered right give 100%.
        assertEquals("总题数：2次，做对2题， 正确率100%", message());
        tap(ex, R.id.ExerciseSubmit);
        Library.confirm();
        tap(ex, R.id.right_btn12);
        menu(ex, 8);
        assertEquals("12.Where does Mary work?", text(ex, R.id.ExerciseInfo));
        tap(ex, R.id.right_btn12);
        menu(ex, 72);
        choose(ex, 1);
        tap(ex, R.id.right_btn12);
        menu(ex, 8);
        assertEquals("7.Where does Tom live?", text(ex, R.id.ExerciseInfo));

        // The passage audio on disk, as the cloud download leaves it.
        File audio = new File(LinsenaUtil.getUserDir() + "listening1/passage-1.mp3");
        Files.write(audio.toPath(), new byte[] {1, 2, 3});
        clip(audio.getPath(), 1000);
        // With the audio written and registered, play and then menu item 71 open DetailActivity
        // with a one-track play list whose file is passage-1.mp3, loaded into PlayService's
        // player.
        tap(ex, R.id.ExercisePlay);
        tap(ex, R.id.right_btn12);
        menu(ex, 71);
        assertEquals(DetailActivity.class.getName(), shadowOf(ex).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, MyApplication.getPlayMusicList().size());
        assertEquals("passage-1.mp3", PlayService.FileName);
        assertEquals(DataSource.toDataSource(audio.getPath()), shadowOf(PlayService.player).getDataSource());
    }
}
