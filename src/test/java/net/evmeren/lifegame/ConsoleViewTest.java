/*
 * Runs the console program through LifeGame.main with System.out and System.err redirected into
 * byte buffers, so its printed generations and errors can be read back as text. The pattern test
 * polls the buffer until a later generation shows, then checks that a blinker alternates between
 * column and row. The missing-file test expects the error to name the path and nothing to be
 * printed.
 */
package net.evmeren.lifegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.evmeren.LifeGame;

public class ConsoleViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final ByteArrayOutputStream errors = new ByteArrayOutputStream();

    @Before
    public void capture() {
        // Autoflush is on, so each print from the view reaches the buffer without waiting for a
        // flush.
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(errors, true));
    }

    /** The console's generations run until the program ends: pause them before output is restored. */
    @After
    public void restore() {
        // The test holds no reference to the Progress that main started, so every live thread is
        // scanned for one.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof Progress) {
                ((Progress) thread).pause();
            }
        }
        System.setOut(out);
        System.setErr(err);
    }

    @Test
    public void printsEachGenerationOfPatternFile() throws Exception {
        File file = folder.newFile("blinker.txt");
        Files.write(file.toPath(), Arrays.asList(".....", "..*..", "..*..", "..*..", "....."));
        LifeGame.main(file.getPath());
        long end = System.currentTimeMillis() + 10000L;
        // Each generation goes out as a single print, so once the header of generation 3 shows,
        // generations 0 to 2 are complete in the buffer.
        while (!printed.toString().contains("GENERATION 3") && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        // "\R" matches any line break, so the split works whatever System.lineSeparator is.
        List<String> lines = Arrays.asList(printed.toString().split("\\R"));
        String[] column = {".....", "..*..", "..*..", "..*..", "....."};
        String[] row = {".....", ".....", ".***.", ".....", "....."};
        assertEquals("GENERATION 0", lines.get(0));
        assertArrayEquals(column, lines.subList(1, 6).toArray());
        assertEquals("GENERATION 1", lines.get(6));
        assertArrayEquals(row, lines.subList(7, 12).toArray());
        assertEquals("GENERATION 2", lines.get(12));
        assertArrayEquals(column, lines.subList(13, 18).toArray());
        // A printed generation reads back as the same pattern.
        World world = WorldFactory.create(row);
        assertTrue(world.alive(1, 2) && world.alive(3, 2));
        assertFalse(world.alive(2, 1));
    }

    @Test
    public void missingFileIsReportedAndNothingStarts() {
        String missing = new File(folder.getRoot(), "missing.txt").getPath();
        LifeGame.main(missing);
        assertTrue(errors.toString().contains(missing));
        // Empty output means main returned before any generation was printed.
        assertEquals("", printed.toString());
    }

}
