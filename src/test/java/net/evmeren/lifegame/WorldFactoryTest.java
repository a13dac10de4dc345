/*
 * Checks how WorldFactory builds worlds from text lines, from a file path and from a random source
 * with a birth rate.
 */
package net.evmeren.lifegame;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.io.IOException;
import java.util.Random;

import org.junit.Test;

public class WorldFactoryTest {

    @Test
    public void blankCharactersAreDeadAndLongestLineIsWidth() {
        String blank = Resource.getString("WorldFactory.BlankChars");
        String dead = ".".repeat(1 + blank.length());
        // 'x' reads as alive while the space and each blank character read as dead; the longest
        // line sets the width, so the empty and short lines are padded with dead cells.
        World world = WorldFactory.create(new String[] {"x " + blank, "", "*"});
        assertArrayEquals(new String[] {"*" + dead, "." + dead, "*" + dead}, WorldTest.rows(world));
    }

    @Test(expected = IOException.class)
    public void missingFileThrows() throws IOException {
        WorldFactory.create(new File("no/such/pattern.txt"));
    }

    @Test
    public void rateDecidesHowManyAreBorn() {
        // With the same seed, rate 0 bears no cell and rate 1 bears every cell.
        assertArrayEquals(new String[] {"....", "...."},
            WorldTest.rows(WorldFactory.create(new Random(1L), 0F, 4, 2)));
        assertArrayEquals(new String[] {"****", "****"},
            WorldTest.rows(WorldFactory.create(new Random(1L), 1F, 4, 2)));
    }

}
