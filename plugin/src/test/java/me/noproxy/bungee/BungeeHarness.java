package me.noproxy.bungee;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.AfterClass;

import me.noproxy.stubs.bungee.StandInProxy;
import me.noproxy.stubs.web.WebStandIn;

/**
 * One NoProxy plugin per test class in the BungeeCord stand-in (NoProxy keeps static singletons), with the web
 * stand-in on 127.0.0.1:443. The config is written as a user edits it; players act through input lines.
 */
public abstract class BungeeHarness {
    static final String KEY = "b7c8d9-e1f2a3-b4c5d6-e7f8a9";
    static WebStandIn web;
    static StandInProxy proxy;
    static File home;
    static File data; // plugins/NoProxy
    /**
     * Set by a test class before prepare, so cleanUp drops its tables before and after the class.
     */
    static boolean mysql;
    /**
     * Like mysql: set before prepare, so the ipset rule and set are removed before and after the
     * class.
     */
    static boolean firewall;

    /** Starts the web stand-in and makes a fresh proxy folder under target/. */
    static void prepare(String name) throws IOException {
        // Runs before start to clear what an earlier class or run left in MariaDB or the firewall.
        cleanUp();
        web = WebStandIn.start(443, new File("../stubs/web/data"), new File("../stubs/web/target/web-stand-in.p12"));
        home = new File("target/bungee-" + name);
        // Removes the whole folder, so each class starts without config, lists or plugin data.
        exec("rm", "-rf", home.getPath());
        data = new File(home, "plugins/NoProxy");
        data.mkdirs();
    }

    /** The shipped config_bungee.yml with the user's key, MySQL on database test, and the given "key: value" lines. */
    static void writeConfig(String... settings) throws IOException {
        String config;
        try (InputStream in = BungeeHarness.class.getClassLoader().getResourceAsStream("config_bungee.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> all = new ArrayList<>(Arrays.asList("API-KEY: " + KEY, "mysql-enabled: true", "mysql-database: test"));
        all.addAll(Arrays.asList(settings));
        for (String s : all) {
            // The key is the text before the first colon. (?m) anchors the pattern to one whole
            // line. A key missing from the shipped file is not added. Given settings come after
            // the defaults, so "mysql-enabled: false" replaces the line that "mysql-enabled: true"
            // wrote. quoteReplacement keeps $ and \ in values literal.
            String key = s.substring(0, s.indexOf(':'));
            config = config.replaceFirst("(?m)^" + key + ":.*$", Matcher.quoteReplacement(s));
        }
        Files.write(new File(data, "config_bungee.yml").toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    static void write(String file, String text) throws IOException {
        Files.write(new File(data, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static void enable() {
        proxy = new StandInProxy(home);
        proxy.loadPluginFromClasspath(BungeeHarness.class.getClassLoader());
        proxy.enablePlugins();
    }

    /** Runs the input lines; returns what was printed meanwhile. */
    static String run(String... lines) {
        // Only lines printed after this size are returned.
        int from = proxy.output().size();
        for (String line : lines) {
            proxy.line(line);
        }
        List<String> out = proxy.output();
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Whether a line of out starts with start and contains part. */
    static boolean has(String out, String start, String part) {
        for (String line : out.split("\n")) {
            // Both parts must be on the same line, not just somewhere in out.
            if (line.startsWith(start) && line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static String all() {
        return String.join("\n", proxy.output());
    }

    @AfterClass
    public static void stopAll() throws IOException {
        if (proxy != null) {
            proxy.stop();
        }
        if (web != null) {
            web.stop();
        }
        cleanUp();
    }

    private static void cleanUp() throws IOException {
        if (mysql) {
            // Drops both tables the plugin uses, so the next class starts with none.
            sql("DROP TABLE IF EXISTS banned_ips", "DROP TABLE IF EXISTS pardoned_users");
        }
        if (firewall) {
            // The iptables rule is deleted first, because ipset refuses to destroy a set that a
            // rule still refers to.
            exec("iptables", "-D", "INPUT", "-m", "set", "--match-set", "noproxy", "src", "-j", "DROP");
            exec("ipset", "destroy", "noproxy");
        }
    }

    /** Runs statements on MariaDB database test; returns the first column of the last one's rows. */
    static List<String> sql(String... statements) {
        List<String> rows = new ArrayList<>();
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
             Statement st = c.createStatement()) {
            for (String s : statements) {
                // Cleared for each statement, so only the last one's rows are returned. A
                // statement without a result set leaves the list empty.
                rows.clear();
                if (st.execute(s)) {
                    try (ResultSet rs = st.getResultSet()) {
                        while (rs.next()) {
                            rows.add(rs.getString(1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Wrapped, so test code can call sql without handling SQLException.
            throw new IllegalStateException(e);
        }
        return rows;
    }

    /** Runs a command; returns its output and error text. */
    static String exec(String... command) throws IOException {
        // Error text is merged into the same stream. The output is read to the end before waitFor,
        // so a full pipe cannot block the command.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        try {
            p.waitFor();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the output read so far is still returned.
            Thread.currentThread().interrupt();
        }
        return out;
    }
}
