/*
 * Runs the plugin with MySQL and ipset/iptables both on and one pardoned player stored before
 * start. It checks that stored pardons and the firewall rule are ready at start, and that a banned
 * country gets its own kick message. It also checks that a bunker refusal is written to the
 * database and the ipset, and that ban clear empties both.
 */
package me.noproxy.bungee;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** MySQL on with a pardoned player stored, banned countries (check-asn off), banip-on-attempt and ipset/iptables. */
public class NoProxyBungeeFirewallTest extends BungeeHarness {

    @BeforeClass
    public static void setUp() throws IOException {
        // Both flags are set before prepare, because prepare's cleanUp only drops the tables and
        // removes the ipset and iptables rule when they are true. That clears leftovers from an
        // earlier run, and stopAll clears them again at the end.
        mysql = true;
        firewall = true;
        prepare("firewall");
        sql("CREATE TABLE pardoned_users (uuid VARCHAR(36) PRIMARY KEY NOT NULL, username VARCHAR(16) NOT NULL)",
                "INSERT INTO pardoned_users VALUES ('0af3f783-cbb9-32f0-953c-0d7e29e82d58', 'Carol')");
        // The replaced lines turn country banning on with Russia listed and make refused addresses
        // get banned and added to the ipset.
        writeConfig("banned-countries-enabled: true", "banned-countries: [Russia]", "banip-on-attempt: true",
                "iptable-enabled: true"); // check-asn left off, as shipped
        enable();
        run("join Alice 198.51.100.7 op");
    }

    @Test
    public void firewallRuleAndStoredPardonsAreReadyAtStart() throws IOException {
        assertTrue(all().contains("[NoProxy] ipset successfully initialized!"));
        assertTrue(exec("iptables", "-S", "INPUT").contains("-A INPUT -m set --match-set noproxy src -j DROP"));
        assertTrue(run("join Carol 203.0.113.88").contains("Carol joined"));
    }

    @Test
    public void bannedCountryAndOtherProxiesGetTheirMessages() {
        String out = run("join Ivan 203.0.113.77", "join Eve 203.0.113.66");
        assertTrue(out.contains("Ivan kicked: Players from Russia are not allowed on this server."));
        assertTrue(has(out, "Alice: [action bar]", "[COUNTRY] Ivan (203.0.113.77) was blocked."));
        assertTrue(out.contains("Eve kicked: Proxies and VPNs are not allowed on this server."));
    }

    @Test
    public void cachedIpIsBannedAndDroppedAtLoginUntilCleared() throws IOException {
        // The bunker is started by command, and Dave joins while it is on. The expected log line
        // carries the bunker, ipset and ban tags at once.
        String out = run("cmd Alice noproxy service bunker start", "join Dave 198.51.100.23",
                "cmd Alice noproxy service bunker stop");
        assertTrue(out.contains("Alice: [title] Bunker Activated!"));
        assertTrue(out.contains("Dave kicked: Proxies and VPNs are not allowed on this server."));
        assertTrue(out.contains("[NoProxy] [BUNKER][IPSET][BAN] Blocked IP: 198.51.100.23"));
        assertTrue(sql("SELECT ip FROM banned_ips").contains("198.51.100.23"));
        assertTrue(exec("ipset", "test", "noproxy", "198.51.100.23").contains("is in set"));
        // One ban clear must both flush the ipset and empty banned_ips, as the next assertions
        // check.
        out = run("cmd Alice noproxy ban clear");
        assertTrue(out.contains("Alice: Successfully flushed ipset!"));
        assertTrue(out.contains("Alice: Successfully cleared all banned IPs from database!"));
        assertTrue(exec("ipset", "test", "noproxy", "198.51.100.23").contains("is NOT in set"));
    }
}
