/*
 * Tests the bunker against its connection threshold. After an IP is whitelisted and another
 * blacklisted, eight quick joins from the blacklisted IP pass 3 a second. The bunker activates,
 * lets only the whitelisted IP join, then deactivates once the rate drops.
 */
package me.noproxy.bukkit;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertThat;

import org.junit.BeforeClass;
import org.junit.Test;

/** bunker-enabled with low thresholds: past 3 connections a second the bunker runs until the average is 1. */
public class BunkerTest extends BukkitHarness {

    @BeforeClass
    public static void setUp() throws Exception {
        start("bukkit-bunker", "bunker-key-0003", "bunker-enabled: true", "bunker-threshold-connections: 3",
                "bunker-release-threshold: 1", "update-notify: false");
    }

    @Test
    public void connectionsPastThresholdRunTheBunkerForWhitelistedOnly() throws Exception {
        run("join Boss 198.51.100.7 op", "cmd Boss noproxy whitelist add 198.51.100.40",
                "cmd Boss noproxy blacklist add 198.51.100.66", "wait 1.1");
        for (int i = 0; i < 8; i++) {
            server.line("join Bot" + i + " 198.51.100.66");
        }
        await("Boss: [title] Bunker Activated!");
        String out = run("join Nia 198.51.100.41", "join Wes 198.51.100.40");
        assertThat(out, containsString("Nia kicked: Proxies and VPNs are not allowed on this server."));
        assertThat(out, containsString("Wes joined"));
        await("Boss: [title] Bunker Deactivated!");
    }
}
