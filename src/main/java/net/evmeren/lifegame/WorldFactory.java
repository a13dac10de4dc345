package net.evmeren.lifegame;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

/**
 * The factory of World.
 */
final class WorldFactory {

	/**
	 * Creates an instance from the given file.
	 *
	 * @throws IOException
	 */
	static World create(final File file) throws IOException {
		final Scanner scanner = new Scanner(file);
		try {
			final List<String> list = new ArrayList<String>();
			while (scanner.hasNextLine()) {
				list.add(scanner.nextLine());
			}
			return create(list.toArray(new String[list.size()]));
		}
		finally {
			scanner.close();
		}
	}

	/**
	 * Creates an instance from lines of text.
	 * Every character that is not a blank character marks a living cell.
	 */
	static World create(final String[] lines) {
		// Width is the longest line, so shorter lines leave their right side dead; an empty array
		// gives a 0 by 0 world.
		int width = 0;
		for (final String s : lines) {
			width = Math.max(width, s.length());
		}
		final World world = new World(width, lines.length);
		// The resource value is wrapped in brackets as a regex character class, so each listed
		// character becomes a space; characters special inside a class, such as ']' or '\', change
		// the pattern.
		final String blankChars = "[" + Resource.getString("WorldFactory.BlankChars") + "]";
		int y = 0;
		for (final String s : lines) {
			int x = 0;
			for (final char c : s.replaceAll(blankChars, " ").toCharArray()) {
				if (c != ' ') {
					world.bear(x, y);
				}
				++x;
			}
			++y;
		}
		return world;
	}

	/**
	 * Creates an instance.
	 */
	static World create(final Random random, final float rate, final int width, final int height) {
		// Without a given Random the pattern differs on each run.
		final Random rd = (random == null) ? new Random(System.currentTimeMillis()) : random;
		final World world = new World(width, height);
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				// nextFloat is in [0, 1), so rate 0 bears nothing and rate 1 or more fills every
				// cell; 0.25 fills about a quarter.
				if (rd.nextFloat() < rate) {
					world.bear(x, y);
				}
			}
		}
		return world;
	}

}
