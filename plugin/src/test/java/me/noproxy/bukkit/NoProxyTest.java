/*
 * Tests the shipped config with only the key set. It covers login screening by whitelist,
 * blacklist and web lookup, command messages, connection statistics, attack detection, reloading
 * the whitelist file, the daily query limit and the console login filter. All tests share one
 * server and web service, so lists, bans, the cache and query counts carry over between them.
 * setUp stores its early connections output in firstSeconds for the statistics test.
 */
package me.noproxy.bukkit;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped config with the user's key (attack thresholds at their defaults 20/10). */
public class NoProxyTest extends BukkitHarness {
    private static final String KEY = "main-key-0001";
    private static String firstSeconds;

    @BeforeClass
    public static void setUp() throws Exception {
        start("bukkit-main", KEY);
        // The 1.5 s wait before Zed joins leaves a recorded second with no connections. The 1.1 s
        // after lets Zed's second be recorded before the statistics are printed.
        firstSeconds = run("wait 1.5", "join Zed 198.51.100.15 op", "wait 1.1", "cmd Zed noproxy connections");
    }

    @Test
    public void startMakesListsRunsServicesAndFilter() {
        assertTrue(new File(data, "blacklist.txt").isFile() && new File(data, "whitelist.txt").isFile());
        String out = run("join Sam 198.51.100.2 op", "cmd Sam noproxy service list");
        // The filter message is printed at startup, so it is searched for in all output rather
        // than in out.
        assertThat(String.join("\n", server.output()), containsString("Successfully applied LoginFilter!"));
        assertThat(out, containsString("CONNECTION_SERVICE - Running"));
        assertThat(out, containsString("BLACKLIST_SERVICE - Running"));
        assertThat(out, containsString("WHITELIST_SERVICE - Running"));
    }

    @Test
    public void screensLogins() throws Exception {
        String out = run("join Watch 198.51.100.3 noproxy.viewkickevent noproxy.list noproxy.list.add noproxy.cache noproxy.cache.list",
                "cmd Watch noproxy whitelist add 203.0.113.77",
                "cmd Watch noproxy blacklist add 198.51.100.20", "join Wendy 203.0.113.77", "join Blake 198.51.100.20",
                "join Vic 203.0.113.66", "join Vic 203.0.113.66", "join Cleo 198.51.100.30", "cmd Watch noproxy cache list");
        assertThat(out, containsString("Wendy joined"));
        assertThat(out, containsString("Blake kicked: You are blacklisted from this server."));
        assertThat(out, containsString("Vic kicked: Proxies and VPNs are not allowed on this server."));
        // the second time the server's own IP ban (and the cache) keep Vic out
        assertThat(out, not(containsString("Vic joined")));
        // Vic's IP appears in the cache list after the first lookup flagged it.
        assertThat(out, containsString("Watch: • 203.0.113.66"));
        assertThat(out, containsString("Cleo joined"));
        // The action-bar notice may arrive after run returns, so it is awaited.
        await("Watch: [action bar] NoProxy:  Vic (203.0.113.66) was blocked.");
    }

    @Test
    public void toldOfNewVersionWithAlertPermissionOnly() {
        String out = run("join Ada 198.51.100.4 noproxy.alert", "join Pia 198.51.100.5");
        // No settings are changed here, and only Ada holds noproxy.alert.
        assertThat(out, containsString("Ada: NoProxy: Version 0.5.3 is available!"));
        assertThat(out, not(containsString("Pia: NoProxy: Version")));
    }

    @Test
    public void commands() throws Exception {
        // Opal is an op, Nemo joins with no permissions, and Lister has noproxy.list only.
        String out = run("join Opal 198.51.100.6 op", "join Nemo 198.51.100.9", "join Lister 198.51.100.14 noproxy.list", "cmd Opal noproxy",
                "cmd Opal noproxy config", "cmd Opal noproxy banned", "cmd Opal noproxy whitelist add 999.1.1.1",
                "cmd Opal noproxy blacklist add Nemo", "cmd Opal noproxy blacklist list", "cmd Opal noproxy blacklist cache",
                "cmd Opal noproxy cache size",
                "cmd Opal noproxy service ban_list start", "cmd Opal noproxy service ban_list stop",
                "cmd Opal noproxy connections", "cmd Nemo noproxy blacklist list", "cmd Opal noproxy queries",
                "cmd Opal noproxy whitelist add", "cmd Opal noproxy whitelist remove", "cmd Opal noproxy blacklist add",
                "cmd Opal noproxy blacklist remove", "cmd Opal noproxy cache list x", "cmd Opal noproxy whitelist list x",
                "cmd Opal noproxy blacklist list x", "cmd Opal noproxy whitelist nonsense",
                "cmd Lister noproxy whitelist add 198.51.100.60", "cmd Lister noproxy blacklist add 198.51.100.60");
        assertThat(out, containsString("Opal: • /noproxy queries - View important query statistics."));
        assertThat(out, containsString("Opal: api-key: " + KEY));
        // The banned command needs banip-on-attempt, which is not enabled in this config.
        assertThat(out, containsString("Opal: You must enable 'banip-on-attempt'"));
        assertThat(out, containsString("Opal: Please supply a valid IP!"));
        // blacklist add with a player name adds that player's IP, so Nemo shows as 198.51.100.9.
        assertThat(out, containsString("Opal: • 198.51.100.9"));
        awaitTrue("written", () -> read(new File(data, "blacklist.txt")).contains("198.51.100.9"));
        assertThat(out, containsString("Opal: The cache currently has"));
        assertThat(out, containsString("Opal: Successfully started service BAN_LIST_SERVICE"));
        assertThat(out, containsString("Opal: Successfully stopped service BAN_LIST_SERVICE"));
        assertThat(out, containsString("Opal: Connections/Second: "));
        assertThat(out, containsString("Nemo: You do not have permission to do this."));
        // The trailing newline makes the count match exactly, so a count of 12 cannot pass against
        // an output of 123.
        assertThat(out, containsString("Opal: Queries Today: " + web.queries(KEY) + "\n"));
        // add and remove without an IP
        assertThat(out, containsString("Opal: This IP has not been whitelisted yet."));
        assertThat(out, containsString("Opal: This IP has not been blacklisted yet."));
        // Occurrences are counted by splitting with limit -1, which keeps empty ends. n matches
        // give n + 1 pieces, so 3 means three messages: one invalid IP and two adds without an IP.
        assertEquals(3, out.split("Opal: Please supply a valid IP!", -1).length - 1);
        // a page that is not a number, an unknown subcommand, add without its permission
        assertEquals(3, out.split("Opal: Please supply a valid page number.", -1).length - 1);
        assertThat(out, containsString("Opal: Please supply valid arguments."));
        // Lister has noproxy.list but no add permission, so both adds are refused.
        assertEquals(2, out.split("Lister: You do not have permission to do this.", -1).length - 1);
        // Bukkit reports a command that throws as an internal error, so this checks that no
        // command threw.
        assertThat(out, not(containsString("internal error")));
    }

    @Test
    public void connectionStatisticsCountFromZeroAndAverageTheSecondsRecorded() {
        // nobody connected in the first seconds; Zed's connection is in the history, which is not yet 5 long
        Matcher history = Pattern.compile("History \\(5s\\): \\[(.*)\\]").matcher(firstSeconds);
        Matcher average = Pattern.compile("Average \\(5s\\): (\\S+)").matcher(firstSeconds);
        assertTrue(firstSeconds, history.find() && average.find());
        String[] seconds = history.group(1).split(", ");
        assertEquals("0.0", seconds[0]);
        double total = 0;
        for (String s : seconds) {
            total += Double.parseDouble(s);
        }
        // Only a few seconds had passed, so fewer than 5 seconds are recorded, and their sum is
        // Zed's single join.
        assertTrue(seconds.length < 5 && total == 1);
        // The average covers only the recorded seconds, so a history of [0.0, 1.0] gives 0.5.
        assertEquals(total / seconds.length, Double.parseDouble(average.group(1)), 1e-9);
    }

    @Test
    public void connectionsPastThresholdStartAnAttackThatEndsBelowRelease() throws Exception {
        // Each bot join is kicked as blacklisted, and the wait starts the burst in a fresh second.
        run("join Guard 198.51.100.10 op", "cmd Guard noproxy blacklist add 198.51.100.66", "wait 1.1");
        // 44 joins at once exceed the default attack threshold of 20 a second.
        for (int i = 0; i < 44; i++) {
            server.line("join Bot" + i + " 198.51.100.66");
        }
        await("Guard: [title] Attack Started!");
        await("Guard: [title] Attack Finished!");
        // 15 a second are past the release threshold (10) but not the attack threshold (20)
        for (int i = 0; i < 15; i++) {
            server.line("join Imp" + i + " 198.51.100.66");
        }
        run("wait 1.2");
        // Exactly one start appears in all output, so the second burst did not start another
        // attack.
        assertEquals(1, server.output().stream().filter(l -> l.startsWith("Guard: [title] Attack Started!")).count());
    }

    @Test
    public void connectionHistoryHoldsTheLastFiveSeconds() throws Exception {
        // Sleeps until at least 7 s after start, so the five-second history has filled.
        Thread.sleep(Math.max(0, started + 7000 - System.currentTimeMillis()));
        String out = run("join Hugo 198.51.100.11 op", "cmd Hugo noproxy connections", "wait 1",
                "cmd Hugo noproxy connections", "wait 1", "cmd Hugo noproxy connections");
        Matcher history = Pattern.compile("History \\(5s\\): \\[(.*)\\]").matcher(out);
        while (history.find()) {
            assertThat(history.group(1).split(",").length + " entries", containsString("5 entries"));
        }
    }

    @Test
    public void whitelistServiceReloadsTheEditedFile() throws Exception {
        // Appends an IP directly to the file, and the restart must load it.
        Files.write(new File(data, "whitelist.txt").toPath(), Collections.singleton("203.0.113.88"),
                StandardOpenOption.APPEND);
        String out = run("join Rita 198.51.100.12 op", "cmd Rita noproxy service whitelist restart", "wait 0.3",
                "join Hal 203.0.113.88");
        assertThat(out, containsString("Hal joined"));
        // an IP taken out of the file is no longer whitelisted
        Files.write(new File(data, "whitelist.txt").toPath(), Collections.singleton("198.51.100.12"));
        out = run("cmd Rita noproxy service whitelist restart", "wait 0.3", "join Ike 203.0.113.88");
        assertThat(out, containsString("Ike kicked: Proxies and VPNs are not allowed on this server."));
    }

    @Test
    public void lookupNearTheLimitWarnsAndStillScreensDeniedOneLetsThePlayerIn() {
        String out;
        try {
            // The limit is set one above the current count, so the next lookup is the last one
            // allowed and triggers the warning. A limit of 0 then has Dee's lookup denied and Dee
            // let in.
            web.setDailyLimit(web.queries(KEY) + 1);
            out = run("join Max 203.0.113.67");
            web.setDailyLimit(0);
            out += run("join Dee 203.0.113.99");
        } finally {
            // Restores a limit of 1000 even if a step throws, so later tests are not limited.
            web.setDailyLimit(1000);
        }
        assertThat(out, containsString("Warning! Your queries are about to run out!"));
        assertThat(out, containsString("Max kicked: Proxies and VPNs are not allowed on this server."));
        assertThat(out, containsString("ERROR! Your query was denied!"));
        assertThat(out, containsString("Dee joined"));
    }

    @Test
    public void loginFilterKeepsKickAndUuidLinesOffTheConsole() {
        String out = run("join Lou 203.0.113.78", "join Lea 198.51.100.13");
        assertThat(out, containsString("Lou kicked: Proxies and VPNs are not allowed on this server."));
        // Lea's login line is still shown, while the UUID and Disconnecting lines are filtered
        // out.
        assertThat(out, containsString("Lea[/198.51.100.13:"));
        assertThat(out, not(containsString("UUID of player")));
        assertThat(out, not(containsString("Disconnecting")));
    }
}
