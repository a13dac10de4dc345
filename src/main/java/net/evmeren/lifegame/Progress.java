/*
 * Runs the generation loop on its own thread: while running, it advances the shared World, counts
 * the generation, tells listeners and sleeps for the interval. restart and pause flip the running
 * flag under the object's lock, and the notify in restart wakes the loop out of wait. Both also
 * notify listeners, so views redraw at once.
 */
package net.evmeren.lifegame;

import java.util.ArrayList;
import java.util.List;

/**
 * The thread to progress a generation.
 * 
 */
final class Progress extends Thread {

    private final World world;
    private List<WorldChangeListener> listeners;
    /**
     * Volatile because the UI thread writes it while the loop thread reads it before each sleep.
     */
    private volatile long interval;
    private boolean running;
    private long generationCount;

    Progress(World world) {
        this.world = world;
        this.interval = 100L;
        this.running = false;
        this.listeners = new ArrayList<WorldChangeListener>();
        this.generationCount = 0L;
    }

    public void run() {
        for (;;) {
            synchronized (this) {
                // Checked once per pass, so a pause that arrives during the sleep takes effect
                // when the next pass begins.
                if (!running) {
                    try {
                        wait();
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            world.change();
            generationCount++;
            fireWorldChanged();
            try {
                sleep(interval);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    void addWorldChangeListener(WorldChangeListener listener) {
        listeners.add(listener);
    }

    private void fireWorldChanged() {
        for (WorldChangeListener listener : listeners) {
            listener.worldChanged(world);
        }
    }

    synchronized void restart() {
        running = true;
        fireWorldChanged();
        notify();
    }

    synchronized void pause() {
        running = false;
        fireWorldChanged();
    }

    long getInterval() {
        return interval;
    }

    void setInterval(long newValue) {
        // Values outside 10 to 1000 ms are ignored, so a request of 1005 keeps the old interval.
        if (10L <= newValue && newValue <= 1000L) {
            interval = newValue;
        }
    }

    boolean isRunning() {
        return running;
    }

    long getGenerationCount() {
        return generationCount;
    }

}
