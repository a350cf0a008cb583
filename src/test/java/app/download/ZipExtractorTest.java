/*
 * Tests ZipExtractor on archives built in memory. The listener records each callback as a word in
 * events, in the order they come, and the asserts check both the files written and that sequence.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    public final List<String> events = new ArrayList<>();

    public ExtractListener listener = new ExtractListener() {
        public void onProgress(int finished, int total) { events.add("progress"); }
        public void onComplete() { events.add("complete"); }
        public void onError(Exception e) { events.add("error"); }
        public void onNoInput() { events.add("noInput"); }
    };

    /**
     * Takes entry names and texts in turn, so zip("a.txt", "x") holds one entry; an odd count
     * fails on the missing text.
     */
    public static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
            zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
        }
        zip.close();
        return bytes.toByteArray();
    }

    @Test
    public void extractsAStreamSkippingExcludedNamesAndEscapes() throws Exception {
        File dir = temp.newFolder("out");
        ZipExtractor extractor = new ZipExtractor(new ByteArrayInputStream(zip("a/b.txt", "hello", "CommonRes2019.zip", "x",
                "../evil.txt", "bad")), dir.getPath(), listener);
        // Set before run so the excluded entry is skipped while extracting.
        extractor.excludedNames = Arrays.asList("CommonRes2019.zip");
        extractor.run();
        assertArrayEquals("hello".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "a/b.txt").toPath()));
        assertFalse(new File(dir, "CommonRes2019.zip").exists());
        // The "../evil.txt" entry would land beside the output folder; the check is that nothing
        // was written there.
        assertFalse(new File(dir.getParentFile(), "evil.txt").exists());
        assertEquals("complete", events.get(events.size() - 1));
        assertTrue(events.contains("progress"));
    }

    @Test
    public void missingFileAndBrokenArchiveAreReported() throws Exception {
        new ZipExtractor(new File(temp.getRoot(), "none.zip").getPath(), temp.getRoot().getPath(), listener).run();
        // Keeping 40 bytes leaves the 30-byte local header and the 5-byte name but cuts the
        // entry's data short.
        byte[] broken = Arrays.copyOf(zip("a.txt", "some text that is long enough"), 40);
        new ZipExtractor(new ByteArrayInputStream(broken), temp.getRoot().getPath(), listener).run();
        // The missing file reports only noInput and the truncated stream only error, with no
        // progress or complete for either.
        assertEquals(Arrays.asList("noInput", "error"), events);
    }
}
