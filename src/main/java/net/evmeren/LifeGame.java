/*
 * Starts the program: the first argument "--gui" opens the Swing window, and anything else passes
 * all arguments to the console view.
 */
package net.evmeren;

import net.evmeren.lifegame.ConsoleView;
import net.evmeren.lifegame.WindowView;

/**
 * "LifeGame".
 * 
 */
public final class LifeGame {

    private LifeGame() {
    }

    public static void main(String... args) {
        if (args.length > 0 && args[0].equals("--gui")) {
            WindowView.main();
        }
        else {
            ConsoleView.main(args);
        }
    }

}
