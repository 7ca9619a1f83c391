package me.noproxy.bukkit;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import me.noproxy.stubs.bukkit.StandInServer;
import me.noproxy.stubs.web.WebStandIn;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.AfterClass;

/** Starts the web stand-in and a stand-in server with NoProxy enabled from the test class path. */
abstract class BukkitHarness {
    static WebStandIn web;
    static StandInServer server;
    static JavaPlugin plugin;
    static File data;
    static long started;

    /**
     * A fresh server in target/name; config.yml is the shipped one with the key and the settings
     * ("key: value") put in as a user would, or none at all when key is null.
     */
    static void start(String name, String key, String... settings) throws IOException {
        web = WebStandIn.start(443, new File("../stubs/web/data"), new File("../stubs/web/target/web-stand-in.p12"));
        File folder = new File("target/" + name);
        if (folder.exists()) {
            try (Stream<java.nio.file.Path> paths = Files.walk(folder.toPath())) {
                // Reverse order deletes children before their parents, because File.delete fails
                // on a non-empty directory.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
        data = new File(folder, "plugins/NoProxy");
        data.mkdirs();
        if (key != null) {
            String config;
            try (InputStream in = BukkitHarness.class.getClassLoader().getResourceAsStream("config.yml")) {
                config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // (?m) makes ^ and $ match at each line. Only the first matching line is replaced.
            config = config.replaceFirst("(?m)^API-KEY: .*$", "API-KEY: " + key);
            for (String setting : settings) {
                // The setting name is the text before the first colon. A setting without a colon
                // throws here.
                String name2 = setting.substring(0, setting.indexOf(':'));
                // The name goes into the pattern unquoted. The replacement is quoted, so "$" and
                // "\" in a value stay literal. A name with no matching line is ignored without any
                // error.
                config = config.replaceFirst("(?m)^" + name2 + ": .*$", Matcher.quoteReplacement(setting));
            }
            Files.write(new File(data, "config.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
        }
        server = new StandInServer(folder);
        started = System.currentTimeMillis();
        plugin = server.loadPlugin(BukkitHarness.class.getClassLoader());
    }

    @AfterClass
    public static void stopAll() {
        if (server != null) {
            server.stop();
            server = null;
        }
        if (web != null) {
            web.stop();
            web = null;
        }
    }

    /** Types the lines and returns what was printed meanwhile, one line each. */
    static String run(String... lines) {
        // The output size is noted before typing, so only new lines are returned. Lines printed
        // after run returns are left to await.
        int from = server.output().size();
        for (String line : lines) {
            server.line(line);
        }
        List<String> out = server.output();
        return String.join("\n", out.subList(from, out.size())) + "\n";
    }

    /** Waits (up to 8 s) for a printed line holding the text. */
    static void await(String text) throws InterruptedException {
        assertTrue("never printed: " + text, server.awaitOutput(text, 8000));
    }

    /** The file's text, "" while it cannot be read. */
    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Waits (up to 8 s) for the condition. */
    static void awaitTrue(String what, BooleanSupplier condition) throws InterruptedException {
        // 80 tries of 100 ms make 8 s. The condition is checked once more after the loop, and that
        // result is what gets asserted.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }
}
