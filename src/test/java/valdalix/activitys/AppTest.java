package valdalix.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import oss.OssServer;
import valdalix.datasource.ProcessCloudFile;
import valdalix.model.LinsenaUtil;

/**
 * Base of the screen tests: external storage mounted and the permissions a user grants, as on a
 * phone, and an empty app folder for each test. The OSS stand-in starts once per JVM on loopback,
 * its objects are reset for each test, and the app's OSSEndPoint setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static OssServer oss;

    @Before
    public void preparePhone() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File appDir = new File(Main.APP_PATH);
        delete(appDir);
        appDir.getParentFile().mkdirs();
        if (oss == null)
            oss = new OssServer(new File("stubs/oss/objects"), new File("target/oss-objects"));
        else
            oss.reset();
        LinsenaUtil.WriteIniString(ProcessCloudFile.EndPointKey, oss.endpoint());
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
