package valdalix.activitys;

import static org.junit.Assert.assertEquals;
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
import valdalix.model.Util;

/**
 * Base of the screen tests: external storage mounted and the permissions a user grants, as on a
 * phone, an empty app folder for each test, and the GR2 stand-in (stubs/gr2) running on loopback
 * with its seed data, the app's "GR2Server" setting pointing at it; so does the OSS stand-in
 * (stubs/oss) with its seed objects, the "OSSEndPoint" setting pointing at it.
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
        int port = (Integer) gr2("start");
        gr2("reset");
        LinsenaUtil.WriteIniString(Util.ServerKey, "http://127.0.0.1:" + port + "/");
        LinsenaUtil.WriteIniString("GR2Media", "http://127.0.0.1:" + port + "/");
        LinsenaUtil.WriteIniString(ProcessCloudFile.EndPointKey, (String) oss("start"));
        oss("reset");
    }

    /** Calls the OSS stand-in, loaded like the GR2 one: one server for the whole run. */
    static Object oss(String name) {
        try {
            return Class.forName("oss.OssServer", true, ClassLoader.getSystemClassLoader()).getMethod(name).invoke(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Calls the GR2 stand-in. It is loaded by the JVM's own class loader, not by Robolectric's
     * sandbox, so one server serves every test class of the run.
     */
    static Object gr2(String name, Object... args) {
        try {
            Class<?> server = Class.forName("gr2.GR2Server", true, ClassLoader.getSystemClassLoader());
            for (Method m : server.getMethods())
                if (m.getName().equals(name))
                    return m.invoke(null, args);
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in as the app does on start; the stand-in answers 2 (expired) and the record is kept. */
    static void loginAs(String phone, String password) {
        assertEquals(2, Util.GR2Login(phone, password, false));
    }

    /** Runs what ends the app, with System.exit stopped: gives the status it exited with. */
    @SuppressWarnings("removal")
    static int exitStatus(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException(String.valueOf(status));
            }
        });
        try {
            action.run();
            throw new AssertionError("the app did not exit");
        } catch (SecurityException exit) {
            return Integer.parseInt(exit.getMessage());
        } finally {
            System.setSecurityManager(null);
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
