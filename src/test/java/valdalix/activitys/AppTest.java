package valdalix.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import valdalix.datasource.ProcessCloudFile;
import valdalix.model.LinsenaUtil;

/**
 * Base of the screen tests: external storage mounted and the permissions a user grants, as on a
 * phone, and an empty app folder for each test. The OSS stand-in (stubs/oss) runs on loopback with
 * its seed objects, the app's "OSSEndPoint" setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void preparePhone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File appDir = new File(Main.APP_PATH);
        delete(appDir);
        appDir.getParentFile().mkdirs();
        LinsenaUtil.WriteIniString(ProcessCloudFile.EndPointKey, (String) oss("start"));
        oss("reset");
    }

    /**
     * Calls the OSS stand-in. It is loaded by the JVM's own class loader, not by Robolectric's
     * sandbox, so one server serves every test class of the run.
     */
    static Object oss(String name) {
        try {
            Method m = Class.forName("oss.OssServer", true, ClassLoader.getSystemClassLoader()).getMethod(name);
            return m.invoke(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
