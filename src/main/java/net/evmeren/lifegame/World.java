/*
 * Holds the Game of Life cell grid as a flat row-major boolean array with index width * y + x, and
 * computes the next generation in place. change counts each cell's eight neighbours into a second
 * array, optionally wrapping at the edges, and then copies that array back. The methods that read
 * or write cells, replace the array or step a generation are synchronized. This stops the progress
 * thread and the UI thread from interleaving a generation with edits, resizes or state
 * replacement.
 */
package net.evmeren.lifegame;

import java.util.ArrayList;
import java.util.List;

/**
 * A world to make living.
 * 
 */
final class World {

    private int width;
    private int height;
    private boolean[] lives;
    private boolean[] children;
    private boolean loop;

    World(int width, int height) {
        this.width = width;
        this.height = height;
        this.lives = new boolean[width * height];
        this.loop = true;
    }

    synchronized void change() {
        // The buffer is reused between generations and rebuilt only when the grid size changes.
        // Writing into it rather than into lives keeps every cell's count based on the previous
        // generation.
        if (children == null || children.length != lives.length) {
            children = lives.clone();
        }
        for (int i = 0, n; i < lives.length; i++) {
            n = getNeighboringLivesCount(i);
            // Parsed as (alive and 2 neighbours) or 3 neighbours: a live cell with 2 or 3
            // neighbours survives, a dead cell with exactly 3 is born, and every other cell dies.
            children[i] = lives[i] && n == 2 || n == 3;
        }
        System.arraycopy(children, 0, lives, 0, lives.length);
    }

    /**
     * 周辺の生命数を調べる.
     * <p>
     * If the loop policy is on, the edges of the world wrap around.
     * </p>
     *
     * @param i        index
     * @return         number of living neighboring lives
     */
    private int getNeighboringLivesCount(int i) {
        final boolean loopPolicy = loop;
        final int x = i % width;
        final int y = i / width;
        // With wrapping on, cell 0 on a 120 by 80 grid gets up row 79 and left column 119, so its
        // up-left neighbour is index 79 * 120 + 119 = 9599, the last cell.
        final int upIndex = loopPolicy && y < 1 ?
            height - 1 : y - 1;
        final int downIndex = loopPolicy && y >= (height - 1) ?
            0 : y + 1;
        final int leftIndex = loopPolicy && x < 1 ?
            width - 1 : x - 1;
        final int rightIndex = loopPolicy && x >= (width - 1) ?
            0 : x + 1;
        int n = 0;
        List<Integer> neighborIndices = new ArrayList<Integer>();
        neighborIndices.add(upIndex * width + leftIndex);
        neighborIndices.add(upIndex * width + x);
        neighborIndices.add(upIndex * width + rightIndex);
        neighborIndices.add(y * width + leftIndex);
        neighborIndices.add(y * width + rightIndex);
        neighborIndices.add(downIndex * width + leftIndex);
        neighborIndices.add(downIndex * width + x);
        neighborIndices.add(downIndex * width + rightIndex);
        for (Integer j : neighborIndices) {
            // Indexes outside the array are skipped rather than counted.
            if (0 <= j && j < lives.length) {
                if (lives[j]) {
                    n++;
                }
            }
        }
        return n;
    }

    synchronized void resize(int newWidth, int newHeight) {
        boolean[] newLives;
        newLives = new boolean[newWidth * newHeight];
        // Only the overlapping top-left region is copied: going from 120x80 to 100x90 keeps 100
        // columns and 80 rows, and the rest starts dead.
        int adjustingWidth = Math.min(width, newWidth);
        int adjustingHeight = Math.min(height, newHeight);
        for (int x, y = 0; y < adjustingHeight; y++) {
            for (x = 0; x < adjustingWidth; x++) {
                newLives[newWidth * y + x] = lives[width * y + x];
            }
        }
        width = newWidth;
        height = newHeight;
        lives = newLives;
    }

    synchronized void setState(World newWorld, boolean adding) {
        // Adding only sets cells that are alive in newWorld, matched by flat index, so positions
        // line up when both grids share a width. Otherwise the grid and size are replaced by a
        // copy. In both cases the loop policy is taken from newWorld.
        if (adding) {
            for (int i = 0, count = Math.min(lives.length,
                newWorld.lives.length); i < count; i++) {
                if (newWorld.lives[i]) {
                    lives[i] = true;
                }
            }
        }
        else {
            width = newWorld.width;
            height = newWorld.height;
            lives = newWorld.lives.clone();
        }
        loop = newWorld.loop;
    }

    synchronized boolean alive(int x, int y) {
        return lives[width * y + x];
    }

    synchronized void bear(int x, int y) {
        lives[width * y + x] = true;
    }

    synchronized void erase(int x, int y) {
        lives[width * y + x] = false;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    boolean isLoop() {
        return loop;
    }

    void setLoop(boolean flag) {
        loop = flag;
    }

}
