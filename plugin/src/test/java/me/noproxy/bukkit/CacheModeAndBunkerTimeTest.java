/*
 * Tests cache-mode ACCURATE and a bunker started by command with bunker-time set. Both tests use
 * one server, where the op Boss joins once in setUp.
 */
package me.noproxy.bukkit;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** cache-mode ACCURATE and a one-minute bunker, started by command (bunker-enabled stays off). */
public class CacheModeAndBunkerTimeTest extends BukkitHarness {

    @BeforeClass
    public static void setUp() throws Exception {
        start("bukkit-settings", "settings-key-0004", "cache-mode: ACCURATE", "bunker-time: 1", "update-notify: false");
        run("join Boss 198.51.100.7 op");
    }

    @Test
    public void accurateCacheAppendsEachIpMissingFromTheFile() throws Exception {
        File file = new File(data, "whitelist.txt");
        run("cmd Boss noproxy whitelist add 198.51.100.100", "cmd Boss noproxy whitelist cache");
        awaitTrue("100 written", () -> read(file).equals("198.51.100.100\n"));
        run("cmd Boss noproxy whitelist add 198.51.100.10", "cmd Boss noproxy whitelist cache");
        // After the second cache, the file holds the earlier IP first and the new one appended,
        // with no duplicate of 198.51.100.100.
        awaitTrue("10 written", () -> read(file).equals("198.51.100.100\n198.51.100.10\n"));
    }

    @Test
    public void bunkerRunsOutEachTimeItStarts() throws Exception {
        run("cmd Boss noproxy service bunker start", "wait 0.5", "cmd Boss noproxy service bunker start", "wait 0.5");
        // Counts over the whole server output, so each of the two starts must have produced
        // exactly one deactivation title.
        assertEquals(2, server.output().stream().filter(l -> l.startsWith("Boss: [title] Bunker Deactivated!")).count());
    }
}
