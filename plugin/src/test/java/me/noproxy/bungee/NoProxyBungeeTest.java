/*
 * Runs the plugin with the user's key and MySQL on, then drives it through joins and /noproxy
 * commands from an op, from players without permissions and from the console. Every test reads
 * what was printed during its own input lines through run, and some read the database, the list
 * files or the plugin's in-memory lists directly. Tests share one plugin instance, so state left
 * by one can be seen by the next, such as bans, list entries and the block action-bar timers.
 */
package me.noproxy.bungee;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user's own key, MySQL on, check-asn on with Russia listed but banned countries off: start, login screening,
 * /noproxy (from players and the console), services; attack alerts past 2 connections/s; blocks shown for 2 s.
 */
public class NoProxyBungeeTest extends BungeeHarness {

    @BeforeClass
    public static void setUp() throws IOException {
        // Set before prepare, so banned_ips and pardoned_users are dropped both before the plugin
        // creates them and after the class ends.
        mysql = true;
        prepare("main");
        // banned-countries-enabled is not replaced, so it keeps its shipped value. Russia is
        // listed only for the ASN check here.
        writeConfig("attack-release-threshold: 2", "check-asn: true", "banned-countries: [Russia]", "kick-notify-time: 2");
        enable();
        // Alice joins as op; she receives the titles and action-bar alerts and sends most commands
        // below.
        run("join Alice 198.51.100.7 op");
    }

    private static String file(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startConnectsDatabaseAndStartsServices() {
        // all() covers everything printed since the proxy started, so it includes the enable
        // messages as well as Alice's join.
        String start = all();
        assertFalse(start.contains("BAD KEY!"));
        assertTrue(start.contains("[NoProxy] Successfully connected to the database."));
        // SHOW TABLES returns the table names in its first column, which is what sql collects.
        assertTrue(sql("SHOW TABLES").containsAll(Arrays.asList("banned_ips", "pardoned_users")));
        assertTrue(new File(data, "whitelist.txt").isFile() && new File(data, "blacklist.txt").isFile());
        String services = run("cmd Alice noproxy service list");
        for (String s : new String[] {"CONNECTION", "BLACKLIST", "WHITELIST"}) {
            assertTrue(services.contains("Alice: • " + s + "_SERVICE - Running"));
        }
        // A filter must be installed on the proxy logger, and Alice's join at setUp must not have
        // produced a "has connected" line.
        assertTrue(proxy.getLogger().getFilter() != null && !start.contains("has connected"));
    }

    @Test
    public void cleanIpGetsInProxyIsRefusedAndCached() {
        String out = run("join Bob 198.51.100.8", "join Eve 203.0.113.66", "wait 1.5", "join Ivan 203.0.113.77",
                "cmd Alice noproxy cache list");
        assertTrue(out.contains("[NoProxy] [ALLOW] Clean IP: 198.51.100.8"));
        assertTrue(out.contains("Bob joined"));
        assertTrue(out.contains("Eve kicked: Proxies and VPNs are not allowed on this server."));
        assertTrue(out.contains("Ivan kicked: Proxies and VPNs are not allowed on this server.")); // country check off
        assertTrue(has(out, "Alice: [action bar] NoProxy:", "Eve (203.0.113.66) was blocked."));
        // Bob is not op, so no block alert may reach him.
        assertFalse(out.contains("Bob: [action bar]"));
        // Eve's refused address must now be in the cache; the clear that follows must empty it.
        assertTrue(out.contains("Alice: • 203.0.113.66"));
        out = run("cmd Alice noproxy cache clear", "cmd Alice noproxy cache list");
        assertTrue(out.contains("Alice: Successfully cleared cache."));
        assertTrue(out.contains("Alice: • Your cache is empty."));
        // each block is shown every second for kick-notify-time seconds, then no more
        run("wait 4");
        for (String ip : new String[] {"Eve (203.0.113.66)", "Ivan (203.0.113.77)"}) {
            assertTrue(ip, proxy.output().stream().filter(l -> l.startsWith("Alice: [action bar]") && l.contains(ip)).count() == 2);
        }
    }

    @Test
    public void bannedAndBlacklistedIpsAreRefusedAtLogin() {
        // This sequence covers an octet over 255, a repeated ban, a banned join, listing,
        // counting, unbanning and a rejoin, and a blacklist refusal. Carol is kicked first and
        // joins after the unban.
        String out = run("cmd Alice noproxy ban 999.1.1.1", "cmd Alice noproxy ban 198.51.100.20",
                "cmd Alice noproxy ban 198.51.100.20", "cmd Alice noproxy ban 198.51.100.21", "join Carol 198.51.100.20",
                "cmd Alice noproxy ban list", "cmd Alice noproxy ban size", "cmd Alice noproxy unban 198.51.100.20",
                "join Carol 198.51.100.20", "cmd Alice noproxy blacklist add 198.51.100.40", "join Dan 198.51.100.40");
        assertTrue(out.contains("Alice: Invalid IP."));
        assertTrue(out.contains("Alice: IP 198.51.100.20 has been banned."));
        assertTrue(out.contains("Alice: IP 198.51.100.20 has already been banned."));
        assertTrue(out.contains("Carol kicked: Your IP 198.51.100.20 has been banned for using a proxy/VPN."));
        // Both banned addresses must appear on consecutive lines, in the order they were banned.
        assertTrue(out.contains("Alice: • 198.51.100.20\nAlice: • 198.51.100.21"));
        assertTrue(out.contains("Alice: There are currently 2 proxies banned."));
        assertTrue(out.contains("Alice: IP 198.51.100.20 has been unbanned."));
        assertTrue(out.contains("Carol joined"));
        assertTrue(out.contains("Dan kicked: You are blacklisted from this server."));
        out = run("cmd Alice noproxy ban clear");
        assertTrue(out.contains("Alice: Successfully cleared all banned IPs from database!"));
        // The table itself is checked, not just the reply.
        assertTrue(sql("SELECT ip FROM banned_ips").isEmpty());
        // The console's replies go through the logger, so they appear as INFO lines rather than
        // "Alice:" lines.
        out = run("cmd console noproxy ban 198.51.100.22", "cmd console noproxy unban 198.51.100.22");
        assertTrue(out.contains("INFO]: IP 198.51.100.22 has been banned."));
        assertTrue(out.contains("INFO]: IP 198.51.100.22 has been unbanned."));
        out = run("cmd Alice noproxy ban list x", "wait 0.5");
        assertTrue(out.contains("Alice: Please supply a valid page number."));
        assertTrue(run("cmd Alice noproxy unban").contains("Alice: Please supply an IP to unban."));
        assertTrue(run("cmd Alice noproxy unban help").contains("Alice: • NoProxy: Ban/Unban Help:"));
    }

    @Test
    public void databaseFailuresAreToldToTheSender() {
        String out;
        // Renaming both tables makes every database command below fail. The finally block restores
        // them even if run throws, since later tests need the tables.
        sql("RENAME TABLE banned_ips TO banned_ips_away, pardoned_users TO pardoned_users_away");
        try {
            out = run("cmd Alice noproxy pardon Dave", "cmd Alice noproxy unpardon Dave", "cmd Alice noproxy pardon list",
                    "cmd Alice noproxy ban 198.51.100.23", "cmd Alice noproxy unban 198.51.100.23", "cmd Alice noproxy ban list",
                    "cmd Alice noproxy ban clear", "wait 1");
        } finally {
            sql("RENAME TABLE banned_ips_away TO banned_ips, pardoned_users_away TO pardoned_users");
        }
        assertTrue(out.contains("Alice: Failed to pardon player Dave."));
        assertTrue(out.contains("Alice: Failed to unpardon player Dave."));
        assertTrue(out.contains("Alice: Failed to retrieve list of pardoned users."));
        assertTrue(out.contains("Alice: Failed to ban IP 198.51.100.23."));
        assertTrue(out.contains("Alice: Failed to unban IP 198.51.100.23."));
        assertTrue(out.contains("Alice: Failed to retrieve list of banned users."));
        assertTrue(out.contains("Alice: Failed to clear banned IPs from database."));
    }

    @Test
    public void pardonLetsPlayerInAndUnpardonUndoesIt() {
        // Frank is online and Dave is kicked and cached before either is pardoned. Dave is
        // pardoned twice to get the "already" reply, and Zed gives the invalid-username reply.
        String out = run("join Frank 198.51.100.12", "join Dave 203.0.113.88", "cmd Alice noproxy pardon Frank",
                "cmd Alice noproxy pardon Dave", "cmd Alice noproxy pardon Dave", "cmd Alice noproxy pardon Zed",
                "cmd Alice noproxy pardon list", "join Dave 203.0.113.88", "quit Dave", "cmd Alice noproxy unpardon Dave",
                "join Dave 203.0.113.88");
        assertTrue(out.contains("Alice: Player Frank has been pardoned.")); // online player, unknown to Mojang
        // For a player who is not online, the reply ends with an id in brackets.
        assertTrue(out.contains("Alice: Player Dave has been pardoned. (80333097598c3d5f9b994ef1a3920f06)"));
        assertTrue(out.contains("Alice: Player Dave is already pardoned."));
        assertTrue(out.contains("Alice: Invalid username."));
        assertTrue(out.contains("Alice: • Dave") && out.contains("Alice: • Frank"));
        assertTrue(out.indexOf("Dave joined") > out.indexOf("Dave kicked")); // kicked and cached, then pardoned
        assertFalse(out.contains("No such player: Dave")); // still online when he quits
        assertTrue(out.contains("Alice: Player Dave has been unpardoned."));
        // After the unpardon, the last kick for Dave must come after his join, so he is refused
        // again.
        assertTrue(out.lastIndexOf("Dave kicked: Proxies and VPNs are not allowed on this server.") > out.indexOf("Dave joined"));
        out = run("cmd console noproxy pardon Bob", "cmd console noproxy unpardon Bob");
        assertTrue(out.contains("INFO]: Player Bob has been pardoned."));
        assertTrue(out.contains("INFO]: Player Bob has been unpardoned."));
    }

    @Test
    public void commandsAnswerAndCheckPermission() {
        // Gus has no permissions. Lena has only noproxy.list and noproxy.cache, yet each of her
        // three commands must be refused.
        String out = run("join Gus 198.51.100.13", "join Lena 198.51.100.24 noproxy.list noproxy.cache", "cmd Alice noproxy",
                "cmd Alice noproxy nonsense", "cmd Alice noproxy queries", "cmd Alice noproxy connections",
                "cmd Alice noproxy config", "cmd Gus noproxy help", "cmd Gus noproxy ban list",
                "cmd Lena noproxy whitelist add 198.51.100.61", "cmd Lena noproxy blacklist add 198.51.100.61",
                "cmd Lena noproxy cache list");
        assertTrue(out.contains("Alice: Please supply a valid number of arguments!"));
        assertTrue(out.contains("Alice: NoProxy: Help:"));
        assertTrue(out.contains("Alice: Queries Today: " + web.queries(KEY)));
        assertTrue(out.contains("Alice: Daily Limit: 1000"));
        assertTrue(out.contains("Alice: Connections/Second: "));
        assertTrue(out.contains("Alice: api-key: " + KEY));
        // split with limit -1 gives one more piece than there are matches, so 3 pieces means Gus
        // was refused twice, for help and for ban list.
        assertTrue(out.split("Gus: You do not have permission to do this.", -1).length == 3);
        // Four pieces means three refusals for Lena: whitelist add, blacklist add and cache list.
        assertTrue(out.split("Lena: You do not have permission to do this.", -1).length == 4);
    }

    @Test
    public void whitelistCommandsEditCachePagesAndFile() throws IOException {
        // The whitelist is cleared first, so the paging below starts from an empty list; Hank
        // joins so he can be added by name.
        run("cmd Alice noproxy whitelist clear", "join Hank 198.51.100.14");
        // This adds eleven addresses, .100 through .110.
        for (int i = 100; i <= 110; i++) {
            run("cmd Alice noproxy whitelist add 198.51.100." + i);
        }
        // Hank's .14 makes twelve entries. Page 1 shows .100 to .109 and then the next-page link,
        // and page 2 shows .110 and .14 in the order they were added.
        String out = run("cmd Alice noproxy whitelist add 198.51.100.100", "cmd Alice noproxy whitelist add Hank",
                "cmd Alice noproxy whitelist add nobody", "cmd Alice noproxy whitelist list",
                "cmd Alice noproxy whitelist list 2", "cmd Alice noproxy whitelist cache", "cmd Alice noproxy whitelist list x",
                "cmd Alice noproxy blacklist list x");
        assertTrue(out.contains("Alice: 198.51.100.100 is already in the whitelist."));
        assertTrue(out.contains("Alice: Successfully added IP of player Hank to whitelist."));
        assertTrue(out.contains("Alice: Please supply a valid IP!"));
        assertTrue(out.contains("Alice: • 198.51.100.109\nAlice: • Click to load the next 10"));
        assertTrue(out.contains("Page 2\nAlice: • 198.51.100.110\nAlice: • 198.51.100.14\n> "));
        // whitelist cache must have written both the last added address and Hank's to the file.
        assertTrue(file("whitelist.txt").contains("198.51.100.110\n") && file("whitelist.txt").contains("198.51.100.14\n"));
        // Three pieces means both invalid page numbers were refused, for the whitelist and for the
        // blacklist.
        assertTrue(out.split("Alice: Please supply a valid page number.", -1).length == 3);
        out = run("cmd Alice noproxy whitelist remove 198.51.100.100", "cmd Alice noproxy whitelist remove 198.51.100.100",
                "cmd Alice noproxy whitelist size");
        assertTrue(out.contains("Alice: Successfully removed IP: 198.51.100.100 from the whitelist."));
        assertTrue(out.contains("Alice: This IP has not been whitelisted yet."));
        // Twelve entries less the one removed gives 11.
        assertTrue(out.contains("Alice: There are currently 11 entries in the whitelist."));
    }

    @Test
    public void playerOnIpv6IsListedByHisWholeAddress() {
        // Vera is blacklisted and Xena whitelisted by name while online; then Vera rejoins, and
        // two other addresses in the same block join.
        String out = run("join Vera 2001:db8::5", "join Xena 2001:db8::7", "cmd Alice noproxy blacklist add Vera",
                "cmd Alice noproxy whitelist add Xena", "quit Vera", "join Vera 2001:db8::5", "join Ian 2001:db8::66",
                "join Wes 2001:db8::6");
        // The cast gives access to the plugin's package-visible lists, since this test shares its
        // package.
        NoProxyBungee plugin = (NoProxyBungee) proxy.getPluginManager().getPlugin("NoProxy");
        // Both entries must be stored in the full uncompressed form, not as typed in the join
        // line.
        assertTrue(plugin.blacklist.contains("2001:db8:0:0:0:0:0:5") && plugin.whitelist.contains("2001:db8:0:0:0:0:0:7"));
        assertTrue(out.contains("Vera kicked: You are blacklisted from this server."));
        // Ian is not covered by Xena's whitelist entry, so he is screened and refused as a proxy.
        assertTrue(out.contains("Ian kicked: Proxies and VPNs are not allowed on this server."));
        assertTrue(out.contains("Wes joined")); // another address with the same first group
    }

    @Test
    public void servicesStopStartAndReloadEditedLists() throws IOException {
        // Stopping twice gives the not-running reply; an unknown service and an unknown action
        // each get their own reply.
        String out = run("cmd Alice noproxy service whitelist stop", "cmd Alice noproxy service whitelist stop",
                "cmd Alice noproxy service whitelist start", "cmd Alice noproxy service nothing",
                "cmd Alice noproxy service whitelist jump");
        assertTrue(out.contains("Alice: Successfully stopped service WHITELIST_SERVICE"));
        assertTrue(out.contains("Alice: Service is not running."));
        assertTrue(out.contains("Alice: Successfully started service WHITELIST_SERVICE"));
        assertTrue(out.contains("Alice: Please supply a valid service."));
        assertTrue(out.contains("Alice: Please supply a valid action (start/stop/restart)"));
        // Lines are appended to both files behind the running plugin, so only a service restart
        // can bring them into memory.
        Files.write(new File(data, "blacklist.txt").toPath(), "198.51.100.50\n".getBytes(), StandardOpenOption.APPEND);
        Files.write(new File(data, "whitelist.txt").toPath(), "198.51.100.51\n".getBytes(), StandardOpenOption.APPEND);
        out = run("cmd Alice noproxy service blacklist restart", "cmd Alice noproxy service whitelist restart",
                "join Ida 198.51.100.50");
        assertTrue(out.contains("Ida kicked: You are blacklisted from this server."));
        NoProxyBungee plugin = (NoProxyBungee) proxy.getPluginManager().getPlugin("NoProxy");
        assertTrue(plugin.whitelist.contains("198.51.100.51"));
        // After the line is removed from the file and the service restarted, it must also be gone
        // from memory, so a restart replaces the list rather than adding to it.
        Files.write(new File(data, "whitelist.txt").toPath(), file("whitelist.txt").replace("198.51.100.51\n", "").getBytes());
        run("cmd Alice noproxy service whitelist restart");
        assertFalse(plugin.whitelist.contains("198.51.100.51"));
    }

    @Test
    public void connectionBurstRaisesAndEndsAttackAlert() {
        // Five joins with no wait go well past 2 connections per second, and the two-second wait
        // lets the rate fall to the release threshold of 2.
        String out = run("join Jay 198.51.100.15", "join Kim 198.51.100.16", "join Lee 198.51.100.17",
                "join Max 198.51.100.18", "join Ned 198.51.100.19", "wait 2");
        assertTrue(out.contains("Alice: [title] Attack Ongoing!"));
        assertTrue(out.contains("Alice: [title] Attack Finished!"));
        // Jay is not op, so he must get no title.
        assertFalse(out.contains("Jay: [title]"));
    }
}
