/*
 * Runs the plugin with MySQL off and bunker mode set to start above two connections per second. It
 * checks that a burst of joins starts the bunker, refuses new addresses and ends it. It also
 * checks that the players online when it started are saved to whitelist.txt.
 */
package me.noproxy.bungee;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** MySQL off; bunker mode past 2 connections/s, released under 5. */
public class NoProxyBungeeBunkerTest extends BungeeHarness {

    @BeforeClass
    public static void setUp() throws IOException {
        prepare("bunker");
        writeConfig("mysql-enabled: false", "bunker-enabled: true", "bunker-threshold-connections: 2");
        enable();
        // Alice is op, so she is the one who gets the bunker titles; Vera is online on IPv6 before
        // any burst, which the whitelist check below depends on.
        run("join Alice 198.51.100.7 op", "wait 1.1", "join Vera 2001:db8::5");
    }

    @Test
    public void burstStartsBunkerWhichRefusesNewIpsUntilReleased() throws IOException {
        // The first wait starts a fresh second; then three joins in that second pass the threshold
        // of 2, and the final wait lets the rate fall so the release shows up.
        String out = run("wait 1.1", "join Bob 198.51.100.21", "join Carol 198.51.100.22", "join Dave 198.51.100.23",
                "wait 2");
        assertTrue(out.contains("Alice: [title] Bunker Activated!"));
        // This is a prefix match, so a block of any of .21, .22 or .23 satisfies it.
        assertTrue(out.contains("[NoProxy] [BUNKER] Blocked IP: 198.51.100.2"));
        assertFalse(out.contains("Exception"));
        assertTrue(out.contains("Alice: [title] Bunker Deactivated!"));
        // the players online when it started are written to whitelist.txt by their whole address
        assertTrue(Files.readAllLines(new File(data, "whitelist.txt").toPath()).contains("2001:db8:0:0:0:0:0:5"));
    }
}
