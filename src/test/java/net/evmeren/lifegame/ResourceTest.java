/*
 * Checks that Resource.getString marks unknown keys with '!' even when arguments are given, and
 * fills a pattern only when arguments come with it.
 */
package net.evmeren.lifegame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourceTest {

    @Test
    public void getStringFormatsOnlyWithArgumentsAndMarksMissingKeys() {
        assertEquals("!no.such.key!", Resource.getString("no.such.key"));
        assertEquals("!no.such.key!", Resource.getString("no.such.key", "x"));
        assertEquals("Version 2.5", Resource.getString(".VERSION", "2.5"));
        assertEquals("Version {0}", Resource.getString(".VERSION"));
    }

    @Test
    public void versionIsTheFirstLineOfTheVersionResource() {
        assertEquals("1.0", Resource.getVersionString());
    }

}
