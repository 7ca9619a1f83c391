package me.noproxy.bungee;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** No config written: the plugin creates the shipped one (placeholder key, MySQL off); the lists are on disk. */
public class NoProxyBungeeDefaultsTest extends BungeeHarness {

    @BeforeClass
    public static void setUp() throws IOException {
        prepare("defaults");
        write("whitelist.txt", "203.0.113.77\n");
        write("blacklist.txt", "198.51.100.9\n");
        // writeConfig is not called here, so the config read at enable is whatever the plugin
        // creates itself.
        enable();
    }

    @Test
    public void placeholderKeyIsFlaggedInCreatedConfig() throws IOException {
        String config = new String(Files.readAllBytes(new File(data, "config_bungee.yml").toPath()), StandardCharsets.UTF_8);
        assertTrue(config.contains("API-KEY: 1111-2222-3333-4444"));
        assertTrue(all().contains("[NoProxy] BAD KEY! PLEASE CHANGE IMMEDIATELY!"));
        // No line may mention a database at all, because MySQL is off in the shipped config.
        assertFalse(all().contains("database"));
    }

    @Test
    public void listFilesScreenAtPreLoginWithoutMySQL() {
        String out = run("join Ivan 203.0.113.77", "join Carol 198.51.100.9");
        assertTrue(out.contains("Ivan joined"));
        assertTrue(out.contains("Carol kicked: You are blacklisted from this server."));
    }

    @Test
    public void queryNearTheLimitWarnsAndStillScreensDeniedOneLetsPlayerIn() {
        // This caps the placeholder key at one more query than it has used. Eve's lookup takes
        // that last query, which gives the warning and is still screened. Sam's lookup is then
        // denied, and a denied lookup lets him join. The limit goes back to 1000 at once so the
        // other tests are not capped.
        web.setDailyLimit(web.queries("1111-2222-3333-4444") + 1);
        String out = run("join Eve 203.0.113.66", "join Sam 203.0.113.88");
        web.setDailyLimit(1000);
        assertTrue(out.contains("[NoProxy] Warning! Your queries are about to run out!"));
        assertTrue(out.contains("Eve kicked: Proxies and VPNs are not allowed on this server."));
        assertTrue(out.contains("[NoProxy] ERROR! Your query was denied!"));
        assertTrue(out.contains("Sam joined"));
    }
}
