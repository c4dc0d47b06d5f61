/*
 * Exercises the app's cloud features against the local OSS server that AppTest starts: the message
 * list, browsing and downloading in CloudEntrance, ExerciseM's audio fetch, the update check in
 * Config, the traffic claim, and ProcessCloudFile's listing and sliced download. This work
 * finishes off the main thread, so until polls a condition while advancing the main looper.
 * Results are read from toasts, list rows, popup titles, files under the user folder and objects
 * under OssServer.ROOT. Downloads are compared byte for byte with their source objects, and the
 * temporary merge file must be gone afterwards.
 */
package valdalix.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import oss.OssServer;
import valdalix.datasource.DownloadInfo;
import valdalix.datasource.ProcessCloudFile;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

/** The cloud jobs against the OSS stand-in: messages, the traffic claim, and ProcessCloudFile. */
public class CloudTest extends AppTest {
    /**
     * The seeded user whose messages, traffic and claim these tests use.
     */
    static final String PHONE = "8613800000001";

    /**
     * Polls up to 400 times, each a 25 ms sleep plus 25 ms of main-looper time, about 10 s of wall
     * time. It asserts once at the end, so a timeout fails with the condition still false.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads a row's text by building that row's view from the adapter.
     */
    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showMessageListsNewestFirstAndDeletesOwnMessage() throws Exception {
        loginAs(PHONE, "654321");
        // MessageDir System/ lists the system messages, and the two rows show that the newest
        // comes first.
        ShowMessage system = Robolectric.buildActivity(ShowMessage.class,
                new Intent().putExtra("MessageDir", "System/")).setup().get();
        ListView list = system.findViewById(R.id.lvPerson);
        assertEquals("系统消息", ((TextView) system.findViewById(R.id.dbMaintainTitle)).getText().toString());
        assertTrue(row(list, 0, R.id.tvSentence).contains("新版本3.1已发布"));
        assertTrue(row(list, 1, R.id.tvSentence).contains("欢迎使用时光英语"));

        ShowMessage own = Robolectric.buildActivity(ShowMessage.class,
                new Intent().putExtra("MessageDir", PHONE + "/")).setup().get();
        list = own.findViewById(R.id.lvPerson);
        assertEquals("我的消息", ((TextView) own.findViewById(R.id.dbMaintainTitle)).getText().toString());
        assertTrue(row(list, 0, R.id.tvSentence).contains("欢迎提出建议"));
        // Long-pressing row 0 and picking item 14 deletes the user's own message. One row stays in
        // the list, and one object remains in the user's folder on the server.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Library.menu(own, 14);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0, R.id.tvSentence).contains("流量反馈已处理"));
        assertEquals(1, new File(OssServer.ROOT, "linsenadata1/Message/" + PHONE).list().length);
    }

    /**
     * Creates the local folder first, then starts CloudEntrance with the content type, the remote
     * folder, the title and the local folder as extras.
     */
    static CloudEntrance cloud(int contentType, String dir, String title, String local) {
        new File(local).mkdirs();
        return Robolectric.buildActivity(CloudEntrance.class, new Intent().putExtra("ContentType", contentType)
                .putExtra("LinsenaDir", dir).putExtra("LinsenaTitle", title).putExtra("LinsenaLocalDir", local))
                .setup().get();
    }

    /**
     * Collects the titles of the most recent popup menu, in order.
     */
    static List<String> menu() {
        List<String> titles = new ArrayList<String>();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++)
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        return titles;
    }

    @Test
    public void cloudEntranceOpensFoldersAndUnpacksCourse() throws Exception {
        loginAs(PHONE, "654321");
        // as LinsenaListening opens it for its first folder
        String local = LinsenaUtil.getUserDir() + "listening1/";
        CloudEntrance screen = cloud(1, "Listening/", "时光音视库", local);
        TextView title = screen.findViewById(R.id.ListeningTitle);
        // The title gains the remaining traffic in brackets once the listing arrives, 50M for this
        // user.
        until(() -> title.getText().toString().startsWith("时光音视库(50M)"));
        ListView list = screen.findViewById(R.id.lvSongs);
        assertEquals("新概念英语", row(list, 1, R.id.title));
        // Tapping folder row 1 lists that folder's contents in the same list.
        Library.tapRow(list, 1);
        assertEquals("第1课.zip", row(list, 0, R.id.title));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(Arrays.asList("帮助", "购买流量和使用时间", "下载"), menu());
        // Menu.FIRST is the download item. The zip is unpacked into an mp3 and lrc pair, and the
        // merge file DestFile###.mp3 does not remain.
        Library.menu(screen, Menu.FIRST);
        SeekBar bar = screen.findViewById(R.id.ProgressMusic);
        until(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(new File(local, "第1课.mp3").isFile());
        assertTrue(new File(local, "第1课.lrc").isFile());
        assertFalse(new File(local, "DestFile###.mp3").exists());
        // onKeyDown returns true because the back key goes up one folder instead of closing the
        // screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("新概念英语", row(list, 1, R.id.title));
    }

    @Test
    public void cloudEntranceDisablesAudioBeyondTrafficAndOpensHelp() throws Exception {
        loginAs("8610000000001", "111111");
        // After ChangeFluentCount(10000) the title shows 1M, and the audio in row 0 is greyed out.
        Util.ChangeFluentCount(10000);
        CloudEntrance screen = cloud(2, "PureMp3/", "时光音视库", LinsenaUtil.getUserDir() + "Music4/");
        TextView title = screen.findViewById(R.id.ListeningTitle);
        until(() -> title.getText().toString().startsWith("时光音视库(1M)"));
        ListView list = screen.findViewById(R.id.lvSongs);
        Library.tapRow(list, 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.title)).getCurrentTextColor());
        // no download for it, and no purchase for an account with a demand on file
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Only help is offered, and item 110 starts Help with Category DB.
        assertEquals(Arrays.asList("帮助"), menu());
        Library.menu(screen, 110);
        Intent help = shadowOf(screen).getNextStartedActivity();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        assertEquals("DB", help.getStringExtra("Category"));
    }

    @Test
    public void cloudEntranceDownloadsContentDbIntoLibrary() throws Exception {
        loginAs(PHONE, "654321");
        // Library.open(6) gives Main. Its test button starts localdb, where menu 52 starts
        // CloudEntrance on the content library.
        Main main = Library.open(6);
        main.findViewById(R.id.test).performClick();
        ActivityController<localdb> libraries = Robolectric.buildActivity(localdb.class,
                shadowOf(main).getNextStartedActivity()).setup();
        libraries.get().findViewById(R.id.right_btn7).performClick();
        Library.menu(libraries.get(), 52);
        CloudEntrance screen = Robolectric.buildActivity(CloudEntrance.class,
                shadowOf(libraries.get()).getNextStartedActivity()).setup().get();
        TextView title = screen.findViewById(R.id.ListeningTitle);
        until(() -> title.getText().toString().startsWith("时光内容库(50M)"));
        ListView list = screen.findViewById(R.id.lvSongs);
        assertEquals("阅读精选.db", row(list, 0, R.id.title));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Library.menu(screen, Menu.FIRST);
        until(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
        File db = new File(LinsenaUtil.getUserDir() + "Reading/阅读精选.db");
        assertArrayEquals(Files.readAllBytes(new File(OssServer.ROOT, "linsenadata1/Content/Reading/阅读精选.db").toPath()),
                Files.readAllBytes(db.toPath()));
        // After pause and resume, localdb lists 2 files, the downloaded db among them.
        libraries.pause().resume();
        ListView files = libraries.get().findViewById(R.id.lvPerson);
        assertEquals(2, files.getAdapter().getCount());
    }

    @Test
    public void exerciseMFetchesMissingPassageAudioThenPlaysIt() throws Exception {
        loginAs(PHONE, "654321");
        ExerciseM ex = ExerciseTest.exercise(ExerciseM.class, 2, -1);
        File audio = new File(LinsenaUtil.getUserDir() + "listening1/passage-1.mp3");
        LocalLibraryTest.clip(audio.getPath(), 1000);
        PlayService.FileName = null; // an earlier test of the run may have played this file
        // With the passage audio absent, playing first fetches it from the server and then plays
        // it.
        ex.findViewById(R.id.ExercisePlay).performClick();
        until(() -> "passage-1.mp3".equals(PlayService.FileName));
        assertTrue(audio.isFile());
        long zip = new File(OssServer.ROOT, "linsenadata1/Listening/600习题短文/passage-1/passage-1.mp3").length();
        // The stored traffic drops by the object's size: 50 MB is 52,428,800 bytes, minus the
        // length of the downloaded mp3.
        assertEquals(50 * 1024 * 1024 - zip, LinsenaUtil.ReadIniLong(ex, "LinsenaFluentValue", 0));
    }

    @Test
    public void configUpdateFindsNewVersionAndDownloadsPackage() throws Exception {
        Config config = ConfigTest.open(PHONE, "654321");
        // Row 8 runs the update check, and the server reports version 3.1.
        config.findViewById(R.id.more_page_row8).performClick();
        assertEquals("检测到新版本:3.1。是否下载安装？", ConfigTest.dialogMessage());
        Library.confirm();
        // Confirming starts the download. An ACTION_VIEW intent with the package-archive type
        // follows once it completes, and its data points at the saved file.
        until(() -> shadowOf(config).peekNextStartedActivity() != null);
        Intent install = shadowOf(config).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(Files.readAllBytes(new File(OssServer.ROOT, "linsenadata1/LinsenaData/LinsenaRecite.apk").toPath()),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void feedbackFluentCopiesReceiptDigitsAsClaim() throws Exception {
        loginAs(PHONE, "654321");
        FeedbackFluent screen = Robolectric.buildActivity(FeedbackFluent.class).setup().get();
        EditText digits = screen.findViewById(R.id.usernameView);
        digits.setText("12345");
        screen.findViewById(R.id.ConfirmButton).performClick();
        // Five digits are rejected with a length toast. Six are accepted and the screen finishes.
        assertEquals("长度为6位！", ShadowToast.getTextOfLatestToast());
        digits.setText("123456");
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("反馈已提交，我们会尽快处理。", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // The claim is stored as an object whose name joins the phone, the digits and 100 with
        // underscores.
        assertTrue(new File(OssServer.ROOT, "appdata1/FeedbackFluent/" + PHONE + "_123456_100").isFile());
    }

    @Test
    public void cloudListingShowsFoldersAndFiltersByType() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProcessCloudFile pc = new ProcessCloudFile(new DownloadInfo(screen, null, null));
        // Type 2 returns the folder's files and its subfolders. Row 1 is a folder and reports data
        // type 3.
        List<LinsenaDataInfo> found = pc.GetCloudFileList("linsenadata1", "Listening/", (byte) 2);
        assertEquals(2, found.size());
        assertEquals("新概念英语", found.get(1).getSimpleFile());
        assertEquals(3, found.get(1).getDataType());
        // Listing a subfolder gives its files with sizes equal to the stored objects.
        found = pc.GetCloudFileList("linsenadata1", "Listening/新概念英语/", (byte) 2);
        assertEquals("第1课.zip", found.get(0).getSimpleFile());
        assertEquals(new File(OssServer.ROOT, "linsenadata1/Listening/新概念英语/第1课.zip").length(), found.get(0).getFileSize());
        // type 0 lists only content dbs beside the folders
        found = pc.GetCloudFileList("linsenadata1", "LinsenaData/", (byte) 0);
        assertEquals(1, found.size());
        assertEquals("LinsenaData/System/", found.get(0).getFileName());
    }

    @Test
    public void slicedDownloadMergesRangesInOrder() throws Exception {
        // The data is two full slices plus 1000 bytes, so the last range is partial. Random(1)
        // makes the bytes the same on every run.
        byte[] data = new byte[2 * ProcessCloudFile.DownloadSliceSize + 1000];
        new Random(1).nextBytes(data);
        Files.write(new File(OssServer.ROOT, "linsenadata1/PureMp3/晨读/长.mp3").toPath(), data);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SeekBar bar = new SeekBar(screen);
        ProcessCloudFile pc = new ProcessCloudFile(new DownloadInfo(screen, new Handler(Looper.getMainLooper()), bar));
        String dir = LinsenaUtil.getUserDir();
        new File(dir).mkdirs();
        pc.DownloadMp3File1("PureMp3/晨读/长.mp3", data.length, dir, dir + "长.mp3", false, false);
        // The bar's maximum is already set when the call returns, while the ranges finish later,
        // which is why until is used next.
        assertEquals(2, bar.getMax());
        until(() -> bar.getVisibility() == View.GONE);
        // A byte-for-byte match fails if the ranges were joined out of order.
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "长.mp3").toPath()));
        assertFalse(new File(dir, "DestFile###.mp3").exists());
    }

    @Test
    public void slicedDownloadOfAMissingFileEndsAsFailedAndNoSecondStartsMeanwhile() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SeekBar bar = new SeekBar(screen);
        ProcessCloudFile pc = new ProcessCloudFile(new DownloadInfo(screen, new Handler(Looper.getMainLooper()), bar));
        String dir = LinsenaUtil.getUserDir();
        new File(dir).mkdirs();
        // The first call downloads a missing object. The second, made while the first is still
        // running, is refused with the busy toast.
        pc.DownloadMp3File1("PureMp3/晨读/无.mp3", 1000, dir, dir + "无.mp3", true, false);
        pc.DownloadMp3File1("PureMp3/晨读/晨读1.mp3", 16680, dir, dir + "晨读1.mp3", true, false);
        assertEquals("数据下载中！", ShadowToast.getTextOfLatestToast());
        until(() -> bar.getVisibility() == View.GONE);
        // The failed download ends with a failure toast and leaves neither the target nor the
        // merge file.
        assertEquals("下载失败！", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dir, "无.mp3").exists());
        assertFalse(new File(dir, "DestFile###.mp3").exists());
    }
}
