/*
 * Checks the generation thread and its interval bounds. The first test lets a blinker run a few
 * generations between restart and pause and matches listener calls and the world's state against
 * the generation count. The second test shows that intervals from 10 to 1000 are kept and that
 * values outside them give 100.
 */
package net.evmeren.lifegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ProgressTest {

    @Test
    public void restartRunsGenerationsAndPauseStopsThem() throws Exception {
        World world = WorldFactory.create(new String[] {".....", "..*..", "..*..", "..*..", "....."});
        Progress progress = new Progress(world);
        final AtomicInteger told = new AtomicInteger();
        progress.addWorldChangeListener(new WorldChangeListener() {

            public void worldChanged(World changed) {
                told.incrementAndGet();
            }

        });
        // A daemon thread cannot keep the test JVM alive if it is still running at the end.
        progress.setDaemon(true);
        progress.setInterval(10L);
        progress.start();
        Thread.sleep(100L);
        // start alone runs no generation; generations begin only after restart.
        assertEquals(0L, progress.getGenerationCount());
        progress.restart();
        long end = System.currentTimeMillis() + 10000L;
        while (progress.getGenerationCount() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10L);
        }
        progress.pause();
        // The sleep lets a generation already under way finish before the count is read.
        Thread.sleep(100L);
        long paused = progress.getGenerationCount();
        assertTrue(paused >= 3);
        // Told once on restart, once a generation and once on pause.
        assertEquals(paused + 2, told.get());
        Thread.sleep(100L);
        assertEquals(paused, progress.getGenerationCount());
        assertFalse(progress.isRunning());
        // Each generation counted has changed the blinker once.
        assertEquals(paused % 2 == 1 ? ".***." : "..*..", WorldTest.rows(world)[2]);
    }

    @Test
    public void intervalStaysWithin10And1000() {
        Progress progress = new Progress(new World(1, 1));
        // 9 and 1001 lie just outside the bounds and both give 100; 10 and 1000 are kept, so both
        // bounds are inclusive.
        progress.setInterval(9L);
        assertEquals(100L, progress.getInterval());
        progress.setInterval(1001L);
        assertEquals(100L, progress.getInterval());
        progress.setInterval(10L);
        assertEquals(10L, progress.getInterval());
        progress.setInterval(1000L);
        assertEquals(1000L, progress.getInterval());
    }

}
