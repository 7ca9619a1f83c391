/*
 * Runs with banip-on-attempt and iptable-enabled on, using the real ipset and iptables commands.
 * It checks that a flagged join leads to a kick, an IP ban and an entry in the noproxy ipset. It
 * also checks that the banned commands keep the ban list and the ipset matching. All tests share
 * the one server, web service and firewall set created in setUp, so bans made by one test remain
 * for the others.
 */
package me.noproxy.bukkit;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import org.bukkit.BanList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** banip-on-attempt and iptable-enabled on (root, ipset, iptables); the set and the rule are removed after. */
public class BanAndFirewallTest extends BukkitHarness {
    private static final String KEY = "ban-key-0002";

    @BeforeClass
    public static void setUp() throws Exception {
        // Clears any set and rule left from an earlier run, so the plugin has to create them
        // itself. stopAll does nothing when no server is running.
        removeFirewall();
        start("bukkit-ban", KEY, "banip-on-attempt: true", "iptable-enabled: true", "update-notify: false");
    }

    @AfterClass
    public static void removeFirewall() throws Exception {
        stopAll();
        // The rule refers to the set, so the rule is deleted before the set is destroyed. Exit
        // codes are ignored, so a missing rule or set is not an error.
        sh("iptables", "-D", "INPUT", "-m", "set", "--match-set", "noproxy", "src", "-j", "DROP");
        sh("ipset", "destroy", "noproxy");
    }

    private static boolean sh(String... command) throws Exception {
        // Returns true only when the command exits with status 0. Its output is merged into one
        // stream and not read.
        return new ProcessBuilder(command).redirectErrorStream(true).start().waitFor() == 0;
    }

    private static boolean inIpset(String ip) {
        try {
            // ipset test exits 0 only when the IP is a member. Checked exceptions are wrapped so
            // the call fits inside a BooleanSupplier.
            return sh("ipset", "test", "noproxy", ip);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean banned(String ip) {
        return server.getBanList(BanList.Type.IP).isBanned(ip);
    }

    @Test
    public void startMakesTheSetAndTheDropRule() throws Exception {
        assertTrue(sh("ipset", "list", "noproxy"));
        assertTrue(sh("iptables", "-C", "INPUT", "-m", "set", "--match-set", "noproxy", "src", "-j", "DROP"));
    }

    @Test
    public void proxyIsKickedBannedAndDroppedThenKickedFromTheCache() throws Exception {
        assertThat(run("join Pax 203.0.113.77"), containsString("Pax kicked: Proxies and VPNs are not allowed on this server."));
        awaitTrue("banned", () -> banned("203.0.113.77"));
        awaitTrue("in the ipset", () -> inIpset("203.0.113.77"));
        // Records the query count after the first kick. The second join must not raise it, so that
        // ban is answered without a new lookup.
        int queries = web.queries(KEY);
        assertThat(run("join Pax 203.0.113.77"), containsString("Pax kicked: Your IP 203.0.113.77 has been banned for using a proxy/VPN."));
        assertEquals(queries, web.queries(KEY));
    }

    @Test
    public void banListServiceBansOneIpASecond() throws Exception {
        run("join Ann 203.0.113.88", "join Ben 203.0.113.99");
        // Right after both joins, both IPs cannot yet be banned, because the ban-list service
        // handles one IP a second. awaitTrue then allows up to 8 s.
        assertFalse(banned("203.0.113.88") && banned("203.0.113.99"));
        awaitTrue("both banned", () -> banned("203.0.113.88") && banned("203.0.113.99"));
    }

    @Test
    public void bannedCommandsKeepBansAndIpsetInStep() throws Exception {
        String out = run("join Opie 198.51.100.7 op", "cmd Opie noproxy banned add 999.1.1.1",
                "cmd Opie noproxy banned add 198.51.100.50", "cmd Opie noproxy banned list x");
        assertThat(out, containsString("Opie: Please supply a valid IP."));
        assertThat(out, containsString("Opie: Please supply a valid page number."));
        await("Opie: Successfully banned IP: 198.51.100.50");
        awaitTrue("added to the ipset", () -> inIpset("198.51.100.50"));
        run("cmd Opie noproxy banned list");
        await("Opie: • 198.51.100.50");
        run("cmd Opie noproxy banned remove 198.51.100.50", "cmd Opie noproxy banned add 198.51.100.51");
        awaitTrue("removed", () -> !banned("198.51.100.50") && !inIpset("198.51.100.50"));
        await("Opie: Successfully pardoned 198.51.100.50");
        awaitTrue("51 added", () -> banned("198.51.100.51") && inIpset("198.51.100.51"));
        run("cmd Opie noproxy banned clear");
        await("Opie: Successfully pardoned all banned proxies!");
        awaitTrue("cleared", () -> !banned("198.51.100.51") && !inIpset("198.51.100.51"));
    }

    @Test
    public void bannedIpIsKickedOnJoinAndItsQuitMessageHidden() throws Exception {
        String out = run("join Opus 198.51.100.8 op", "cmd Opus noproxy banned add 198.51.100.9");
        assertThat(out, not(containsString("is available!")));
        await("Opus: Successfully banned IP: 198.51.100.9");
        // the bunker lets whitelisted IPs past the server's own ban: the join check still finds it
        out = run("cmd Opus noproxy whitelist add 198.51.100.9", "cmd Opus noproxy service bunker start",
                "join Kim 198.51.100.9", "cmd Opus noproxy service bunker stop", "wait 1.1", "join Lee 198.51.100.10",
                "quit Lee");
        assertThat(out, containsString("Kim kicked: Your IP 198.51.100.9 has been banned for using a proxy/VPN."));
        // Kim's quit line is hidden after the kick, while Lee's ordinary quit is still shown.
        assertThat(out, not(containsString("Kim left the game")));
        assertThat(out, containsString("Lee left the game"));
    }
}
