package net.evmeren.lifegame;

/**
 * Listener for a world.
 * 
 */
interface WorldChangeListener {

    /**
     * Processes the event that the world progressed a generation.
     * 
     * @param world the world after progressed a generation
     */
    void worldChanged(World world);

}
