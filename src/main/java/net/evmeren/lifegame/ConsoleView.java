package net.evmeren.lifegame;

import java.io.File;
import java.io.IOException;

/**
 * The view that prints each generation of a world on the console.
 *
 */
public final class ConsoleView implements WorldChangeListener {

    private final Progress progress;

    private ConsoleView(Progress progress) {
        this.progress = progress;
    }

    /**
     * Prints a line "GENERATION n", then one line per row: '*' for a live cell and '.' for a dead
     * one, so a printed generation reads back as a pattern.
     */
    public void worldChanged(World world) {
        StringBuilder sb = new StringBuilder();
        sb.append("GENERATION ").append(progress.getGenerationCount()).append(System.lineSeparator());
        // Width and height are read once per generation printed.
        for (int x, y = 0, width = world.getWidth(), height = world.getHeight(); y < height; y++) {
            for (x = 0; x < width; x++) {
                sb.append(world.alive(x, y) ? '*' : '.');
            }
            sb.append(System.lineSeparator());
        }
        // Printed in one call, so a generation's lines stay together.
        System.out.print(sb);
        System.out.flush();
    }

    /**
     * Runs the world of the pattern file given as the first argument, or a random world without
     * one, until the user ends the program.
     */
    public static void main(String... args) {
        World world;
        if (args.length > 0) {
            try {
                world = WorldFactory.create(new File(args[0]));
            }
            catch (IOException e) {
                System.err.println("Cannot read " + args[0] + ": " + e.getMessage());
                // No generation starts when the file cannot be read.
                return;
            }
        }
        else {
            // Rate 0.02 lies between 0, where no cell is born, and 1, where every cell is.
            world = WorldFactory.create(null, 0.02F, Resource.DEFAULT_WORLD_SIZE.width,
                Resource.DEFAULT_WORLD_SIZE.height);
        }
        Progress progress = new Progress(world);
        progress.addWorldChangeListener(new ConsoleView(progress));
        // Start alone runs no generation; restart sets them going.
        progress.start();
        progress.restart();
    }

}
