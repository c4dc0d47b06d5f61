/*
 * Drives ReactInfo, opened with a UserID extra, and Feedback, both after logging in with loginAs.
 * UserID 1 gives the help list, 2 the news list, and 10001 the user's own feedback, which has a
 * menu to write feedback, show help and delete rows. The Feedback test first sends to an address
 * that cannot be reached. It then restores the stored server address and reads the sent entry back
 * with Util.GR2SearchContent.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;
import valdalix.model.Util;

public class ReactInfoTest extends AppTest {
    private static ReactInfo open(int userID) {
        return Robolectric.buildActivity(ReactInfo.class, new Intent().putExtra("UserID", userID)).setup().get();
    }

    private static ListView list(ReactInfo info) {
        return info.findViewById(R.id.lvPerson);
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void reactInfoListsHelpNewsAndOwnFeedbackOpensFeedbackAndHelpAndDeletesFeedback() {
        loginAs("8613800000001", "654321");
        ReactInfo help = open(1);
        assertEquals("使用帮助", text(help.findViewById(R.id.Caption)));
        // The help list has no menu button.
        assertEquals(View.GONE, help.findViewById(R.id.right_btn).getVisibility());
        assertEquals(2, list(help).getAdapter().getCount());
        View row = list(help).getAdapter().getView(0, null, list(help));
        assertEquals("1.如何选择书本", text(row.findViewById(R.id.tvSentence)));
        TextView translation = row.findViewById(R.id.tvTranslaion);
        // The first tap on a translation hides it and the second shows it again.
        translation.performClick();
        assertEquals("", translation.getText().toString().trim());
        translation.performClick();
        assertEquals("在记忆页右上角的菜单里选“初选学习课本”。", translation.getText().toString());
        assertEquals("动态信息", text(open(2).findViewById(R.id.Caption)));

        ReactInfo mine = open(10001);
        assertEquals("我的反馈", text(mine.findViewById(R.id.Caption)));
        row = list(mine).getAdapter().getView(0, null, list(mine));
        // The date is built from 171100000 ten-second units, 1711000000000 ms, and formatted in
        // the default time zone, so it matches the suffix the row shows.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(171100000 * 10000L));
        assertEquals("1.例句能不能多一些？(" + date + ")", text(row.findViewById(R.id.tvSentence)));
        assertEquals("答复：已经在补充了，谢谢！", text(row.findViewById(R.id.tvAnswer)));
        mine.findViewById(R.id.right_btn).performClick();
        // Item 56 starts Feedback, and item 110 starts Help, whose text says that holding an entry
        // deletes it.
        Library.menu(mine, 56);
        assertEquals(Feedback.class.getName(), Library.next(mine));
        mine.findViewById(R.id.right_btn).performClick();
        Library.menu(mine, 110);
        Help helpText = Robolectric.buildActivity(Help.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        assertEquals("按住条目可进行删除。\n\n", text(helpText.findViewById(R.id.infoSentence)));

        // A long press, then item 57 and confirmation, deletes the only feedback row, which leaves
        // the list with no adapter at all.
        list(mine).getOnItemLongClickListener().onItemLongClick(list(mine), null, 0, 0);
        Library.menu(mine, 57);
        Library.confirm();
        assertNull(list(mine).getAdapter());
    }

    @Test
    public void feedbackSendsTheChosenRemarkAndTextAndStaysWhenTheNetworkFails() throws Exception {
        loginAs("8613800000001", "654321");
        Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
        // Tapping the second condition clears the first. The remark read back later is 1.
        feedback.findViewById(R.id.conditon2).performClick();
        assertFalse(((CheckBox) feedback.findViewById(R.id.conditon1)).isChecked());
        ((EditText) feedback.findViewById(R.id.usernameView)).setText("希望增加听力材料");
        String server = LinsenaUtil.ReadIniString(Util.ServerKey, "");
        // Port 1 on the loopback address cannot be reached, so sending fails with the network
        // toast and the screen stays open.
        LinsenaUtil.WriteIniString(Util.ServerKey, "http://127.0.0.1:1/");
        feedback.findViewById(R.id.ConfirmButton).performClick();
        assertEquals("网络不畅。请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // With the real address back in place, the same form sends successfully and the screen
        // finishes.
        LinsenaUtil.WriteIniString(Util.ServerKey, server);
        feedback.findViewById(R.id.ConfirmButton).performClick();
        assertTrue(feedback.isFinishing());
        // OperateType 10 with FieldValue 10001 lists this user's feedback, and its first entry is
        // the one just sent.
        JSONObject sent = Util.GR2SearchContent(new JSONObject().put("OperateType", 10).put("FieldValue", 10001))
                .getJSONObject(0);
        assertEquals("希望增加听力材料", sent.getString("Info_Title"));
        assertEquals(1, sent.getInt("Info_Remark"));
    }
}
