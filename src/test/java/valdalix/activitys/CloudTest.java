package valdalix.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import oss.OssServer;
import valdalix.datasource.DownloadInfo;
import valdalix.datasource.ProcessCloudFile;
import valdalix.model.LinsenaDataInfo;
import valdalix.model.LinsenaUtil;
import valdalix.model.R;

/** The cloud jobs against the OSS stand-in: messages, the traffic claim, and ProcessCloudFile. */
public class CloudTest extends AppTest {
    static final String PHONE = "8613800000001";

    static void login(String phone) throws Exception {
        LinsenaUtil.WriteJson("LinsenaUserJsonItem", new JSONObject().put("User_Phone", phone).put("User_ID", 2));
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the popup item as a user does; the app gets it back through TouchMove's result. */
    static void choose(Activity screen, String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().equals(title))
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
    }

    static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void showMessageListsNewestFirstAndDeletesOwnMessage() throws Exception {
        login(PHONE);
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
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        choose(own, "删除");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0, R.id.tvSentence).contains("流量反馈已处理"));
        assertEquals(1, new File(OssServer.ROOT, "linsenadata1/Message/" + PHONE).list().length);
    }

    @Test
    public void feedbackFluentCopiesReceiptDigitsAsClaim() throws Exception {
        login(PHONE);
        FeedbackFluent screen = Robolectric.buildActivity(FeedbackFluent.class).setup().get();
        EditText digits = screen.findViewById(R.id.usernameView);
        digits.setText("12345");
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("长度为6位！", ShadowToast.getTextOfLatestToast());
        digits.setText("123456");
        screen.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("反馈已提交，我们会尽快处理。", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertTrue(new File(OssServer.ROOT, "appdata1/FeedbackFluent/" + PHONE + "_123456_100").isFile());
    }

    @Test
    public void cloudListingShowsFoldersAndFiltersByType() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ProcessCloudFile pc = new ProcessCloudFile(new DownloadInfo(screen, null, null));
        List<LinsenaDataInfo> found = pc.GetCloudFileList("linsenadata1", "Listening/", (byte) 2);
        assertEquals(1, found.size());
        assertEquals("新概念英语", found.get(0).getSimpleFile());
        assertEquals(3, found.get(0).getDataType());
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
        byte[] data = new byte[2 * ProcessCloudFile.DownloadSliceSize + 1000];
        new Random(1).nextBytes(data);
        Files.write(new File(OssServer.ROOT, "linsenadata1/PureMp3/晨读/长.mp3").toPath(), data);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SeekBar bar = new SeekBar(screen);
        ProcessCloudFile pc = new ProcessCloudFile(new DownloadInfo(screen, new Handler(Looper.getMainLooper()), bar));
        String dir = LinsenaUtil.getUserDir();
        new File(dir).mkdirs();
        pc.DownloadMp3File1("PureMp3/晨读/长.mp3", data.length, dir, dir + "长.mp3", false, false);
        assertEquals(2, bar.getMax());
        until(() -> bar.getVisibility() == View.GONE);
        assertArrayEquals(data, Files.readAllBytes(new File(dir, "长.mp3").toPath()));
        assertFalse(new File(dir, "DestFile###.mp3").exists());
    }
}
