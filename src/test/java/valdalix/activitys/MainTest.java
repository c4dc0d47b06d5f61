package valdalix.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

import valdalix.model.LinsenaUtil;
import valdalix.model.R;

public class MainTest extends AppTest {
    @Test
    public void mainCreatesTheLibraryAndShowsTheActiveBook() {
        new File(LinsenaUtil.getUserDir()).mkdirs();
        Main main = Robolectric.buildActivity(Main.class,
                new Intent().putExtra("TIME_FUNCTION_ID", 7)).setup().get();
        assertTrue(new File(LinsenaUtil.getUserDir() + "Writing/Writing.db").exists());
        assertEquals("四级词汇", ((TextView) main.findViewById(R.id.title1)).getText().toString());
        ListView counts = main.findViewById(R.id.lvPerson);
        assertEquals("总词汇量:00007", counts.getAdapter().getItem(0));
        assertEquals("当前待记:00007", counts.getAdapter().getItem(1));
    }
}
