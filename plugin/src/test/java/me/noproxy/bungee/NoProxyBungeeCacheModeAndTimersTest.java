package me.noproxy.bungee;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MySQL off, cache-mode ACCURATE, a two-minute bunker, attack alerts every minute (an attack that never ends:
 * attack-release-threshold -1). Waits out the minutes, about two in all.
 */
public class NoProxyBungeeCacheModeAndTimersTest extends BungeeHarness {
    /**
     * When the plugin was enabled. The attack alerts are timed from here, not from the test start.
     */
    private static long enabled;

    @BeforeClass
    public static void setUp() throws IOException {
        prepare("timers");
        writeConfig("mysql-enabled: false", "cache-mode: ACCURATE", "bunker-time: 2", "attack-time-notify: 1",
                "attack-release-threshold: -1");
        // Written before enable, so ACCURATE must append new addresses after this one rather than
        // duplicate it.
        write("whitelist.txt", "198.51.100.100\n");
        enable();
        enabled = System.currentTimeMillis();
        run("join Alice 198.51.100.7 op");
    }

    private static long count(String line) {
        return proxy.output().stream().filter(l -> l.startsWith(line)).count();
    }

    /** Waits until the condition holds or the clock passes deadline (ms); returns the condition. */
    private static boolean until(long deadline, BooleanSupplier condition) throws InterruptedException {
        // Polls every 200 ms. The condition is checked once more after the deadline, so a
        // last-moment change still counts.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void accurateCacheAppendsEachIpMissingFromTheFile() throws Exception {
        run("cmd Alice noproxy whitelist add 198.51.100.10", "cmd Alice noproxy whitelist add 198.51.100.20",
                "cmd Alice noproxy whitelist cache");
        File file = new File(data, "whitelist.txt");
        assertTrue(until(System.currentTimeMillis() + 5000, () -> {
            try {
                // An IOException, such as during a write, counts as not yet and is retried.
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                return lines.contains("198.51.100.10") && lines.contains("198.51.100.20");
            } catch (IOException e) {
                return false;
            }
        }));
    }

    @Test
    public void bunkerRunsOutEachTimeAndAttackAlertRepeats() throws Exception {
        run("cmd Alice noproxy service bunker start");
        // Each deadline counts from its own start. The second wait needs a second deactivation,
        // not the first one again.
        assertTrue(until(System.currentTimeMillis() + 75000, () -> count("Alice: [title] Bunker Deactivated!") == 1));
        run("cmd Alice noproxy service bunker start");
        assertTrue(until(System.currentTimeMillis() + 75000, () -> count("Alice: [title] Bunker Deactivated!") == 2));
        // the attack started with the plugin, before Alice joined: each alert she saw came a notify interval later
        assertTrue(until(enabled + 135000, () -> count("Alice: [title] Attack Ongoing!") >= 2));
    }
}
