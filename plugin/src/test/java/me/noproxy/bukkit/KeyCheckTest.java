/*
 * With a null key the harness writes no config.yml. The plugin then writes its shipped files,
 * finds the placeholder key, logs that it is disabling, and ends disabled.
 */
package me.noproxy.bukkit;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** A fresh install: no config.yml yet, so the shipped one with the placeholder key is written. */
public class KeyCheckTest extends BukkitHarness {

    @BeforeClass
    public static void setUp() throws Exception {
        start("bukkit-key", null);
    }

    @Test
    public void placeholderKeyDisablesThePlugin() {
        for (String file : new String[] {"config.yml", "blacklist.txt", "whitelist.txt"}) {
            // Each of the three files must exist even though the plugin then disables itself.
            assertTrue(file, new File(data, file).isFile());
        }
        assertThat(String.join("\n", server.output()), containsString("INVALID API KEY FOUND, DISABLING..."));
        assertFalse(plugin.isEnabled());
    }
}
