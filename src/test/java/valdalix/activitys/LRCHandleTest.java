/*
 * Checks how LRCHandle parses lyric files. The read helper writes UTF-8 text to a temporary .lrc
 * file, calls Read, then GetLyricContent. Entries come out sorted by start time, and each one ends
 * where the next begins. A line carrying two time tags yields two entries, and the [ti:] tag
 * yields none. A file with no time tags gives an empty list, and a new Read replaces what the
 * handle held before.
 */
package valdalix.activitys;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import valdalix.model.LyricContent;

public class LRCHandleTest {
    private static List<LyricContent> read(String text) throws Exception {
        File lrc = File.createTempFile("lyric", ".lrc");
        lrc.deleteOnExit();
        Files.write(lrc.toPath(), text.getBytes(StandardCharsets.UTF_8));
        LRCHandle handle = new LRCHandle();
        handle.Read(lrc.getPath());
        return handle.GetLyricContent();
    }

    @Test
    public void linesComeInTimeOrderAndEndWhereTheNextStarts() throws Exception {
        // Traced: [00:01.00] is 1000 ms, [00:05.50] is 5500 ms and [01:00.00] is 60000 ms. That
        // makes three entries in start order: 1000, 5500, 60000.
        List<LyricContent> lines = read("[ti:Song]\n[00:05.50]second\n[00:01.00][01:00.00]first and last\n");
        assertEquals(3, lines.size());
        assertEquals("first and last", lines.get(0).getLyric());
        assertEquals(1000, lines.get(0).getStartTime());
        assertEquals(5500, lines.get(0).getEndTime());
        assertEquals("second", lines.get(1).getLyric());
        assertEquals(60000, lines.get(1).getEndTime());
        assertEquals(60000, lines.get(2).getStartTime());
        // The last entry has no successor, so its end is Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, lines.get(2).getEndTime());
    }

    @Test
    public void aFileWithoutTimeTagsGivesNoLinesAndANewReadClearsTheOld() throws Exception {
        File lrc = File.createTempFile("lyric", ".lrc");
        lrc.deleteOnExit();
        Files.write(lrc.toPath(), "[00:02.00]old\n".getBytes(StandardCharsets.UTF_8));
        LRCHandle handle = new LRCHandle();
        handle.Read(lrc.getPath());
        assertEquals(1, handle.GetLyricContent().size());
        Files.write(lrc.toPath(), "plain text\nno tags here\n".getBytes(StandardCharsets.UTF_8));
        // The same handle rereads the changed file, and the old entry is not kept.
        handle.Read(lrc.getPath());
        assertEquals(0, handle.GetLyricContent().size());
    }
}
