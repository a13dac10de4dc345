/*
 * Checks the rules of World.change, resize and setState by building worlds from text with
 * WorldFactory and reading them back through rows, which the other tests also use.
 */
package net.evmeren.lifegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class WorldTest {

    /** The world's cells as lines of '*' (alive) and '.' (dead). */
    static String[] rows(World world) {
        String[] rows = new String[world.getHeight()];
        for (int y = 0; y < rows.length; y++) {
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < world.getWidth(); x++) {
                sb.append(world.alive(x, y) ? '*' : '.');
            }
            rows[y] = sb.toString();
        }
        return rows;
    }

    private static String[] next(String... rows) {
        World world = WorldFactory.create(rows);
        // Exactly one generation is applied before the world is read back.
        world.change();
        return rows(world);
    }

    @Test
    public void changeFollowsTheRules() {
        // Survival on 2, death with 1, birth on 3.
        assertArrayEquals(new String[] {".....", ".....", ".***.", ".....", "....."},
            next(".....", "..*..", "..*..", "..*..", "....."));
        // Survival on 3, birth on 3, death with 4.
        assertArrayEquals(new String[] {".....", ".***.", ".*.*.", ".***.", "....."},
            next(".....", "..*..", ".***.", "..*..", "....."));
        // With loop on, edges wrap both ways: a row across the left edge turns into a column
        // across the top edge.
        assertArrayEquals(new String[] {"*....", "*....", ".....", ".....", "*...."},
            next("**..*", ".....", ".....", ".....", "....."));
    }

    @Test
    public void resizeKeepsTopLeftAndClearsTheRest() {
        World world = WorldFactory.create(new String[] {"*..", "...", "..*"});
        // Shrinking to width 2 drops the cell at (2, 2); growing back to 3 by 3 shows it does not
        // return.
        world.resize(2, 4);
        assertArrayEquals(new String[] {"*.", "..", "..", ".."}, rows(world));
        world.resize(3, 3);
        assertArrayEquals(new String[] {"*..", "...", "..."}, rows(world));
    }

    @Test
    public void setStateAddsOrReplaces() {
        World world = WorldFactory.create(new String[] {"*..", "...", "..."});
        // With true the live cells of the other world are added to those already there.
        world.setState(WorldFactory.create(new String[] {"...", ".*.", "..."}), true);
        assertArrayEquals(new String[] {"*..", ".*.", "..."}, rows(world));
        World replacing = WorldFactory.create(new String[] {".*", ".."});
        // Loop is turned off here so that the check of isLoop after the replace shows the flag is
        // copied along with the cells and size.
        replacing.setLoop(false);
        world.setState(replacing, false);
        assertArrayEquals(new String[] {".*", ".."}, rows(world));
        assertFalse(world.isLoop());
    }

}
