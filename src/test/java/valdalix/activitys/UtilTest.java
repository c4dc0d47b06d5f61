/*
 * Points the server setting at a loopback socket that accepts connections but never replies, then
 * checks that each Util network call falls back. Login gives -1, a network toast and no saved user
 * JSON; SMS login gives -1; recite counts are all zero; cloud and pay info are empty. The socket
 * is closed after the first login, so the later calls cannot connect at all.
 */
package valdalix.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import valdalix.model.LinsenaUtil;
import valdalix.model.Util;

public class UtilTest extends AppTest {
    @Test
    public void aServerThatDoesNotAnswerGivesNoLoginAndEmptyResults() throws Exception {
        // Port 0 takes a free port, and the backlog of 1 is enough for the single login.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            LinsenaUtil.WriteIniString(Util.ServerKey, "http://127.0.0.1:" + silent.getLocalPort());
            assertEquals(-1, Util.GR2Login("8613800000001", "654321", true));
        }
        assertEquals("网络不畅。请重试！", ShadowToast.getTextOfLatestToast());
        assertNull(LinsenaUtil.ReadJson("LinsenaUserJsonItem"));
        assertEquals(-1, Util.GR2LoginBySms("8613800000001", "123456"));
        assertArrayEquals(new int[5], Util.GR2GetReciteCount(0));
        assertTrue(Util.GetCloudInfo("").isEmpty());
        assertTrue(Util.GetPayInfo(1, 0, "").isEmpty());
    }
}
