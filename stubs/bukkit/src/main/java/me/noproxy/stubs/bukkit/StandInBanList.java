// Stand-in server for the Bukkit/Spigot API, written for NoProxy: a ban list kept in memory and in a text file.
package me.noproxy.stubs.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.BanEntry;
import org.bukkit.BanList;

/**
 * Bans by IP or by name. Saved after each change as lines "target|created|source|expires|reason"
 * (expires is "forever" for a ban without end), e.g. banned-ips.txt in the server folder.
 */
final class StandInBanList implements BanList {

    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    private final StandInServer server;
    private final Type type;
    private final File file;
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    StandInBanList(StandInServer server, Type type, File file) {
        this.server = server;
        this.type = type;
        this.file = file;
    }

    private String key(String target) {
        return type == Type.NAME ? target.toLowerCase() : target;
    }

    /** "/1.2.3.4:5678" or "1.2.3.4" to "1.2.3.4", as the real IP list does for isBanned. */
    static String bareIp(String target) {
        String s = target;
        if (s.contains("/")) {
            s = s.substring(s.indexOf('/') + 1);
        }
        if (s.contains(":") && s.indexOf(':') == s.lastIndexOf(':')) {
            s = s.substring(0, s.indexOf(':'));
        }
        return s;
    }

    private void removeStale() {
        Date now = new Date();
        entries.values().removeIf(e -> e.expiration != null && e.expiration.before(now));
    }

    @Override
    public synchronized BanEntry getBanEntry(String target) {
        removeStale();
        return entries.get(key(target));
    }

    @Override
    public synchronized BanEntry addBan(String target, String reason, Date expires, String source) {
        Entry entry = new Entry(target, new Date(), isBlank(source) ? "(Unknown)" : source, expires,
                isBlank(reason) ? "Banned by an operator." : reason);
        entries.put(key(target), entry);
        save();
        return entry;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    @Override
    public synchronized Set<BanEntry> getBanEntries() {
        removeStale();
        return new HashSet<BanEntry>(entries.values());
    }

    @Override
    public synchronized boolean isBanned(String target) {
        removeStale();
        return entries.containsKey(key(type == Type.IP ? bareIp(target) : target));
    }

    @Override
    public synchronized void pardon(String target) {
        if (entries.remove(key(target)) != null) {
            save();
        }
    }

    /**
     * Bans are read from and written to this pipe-separated text form; a real server keeps them as
     * JSON in banned-ips.json and banned-players.json instead.
     */
    synchronized void load() {
        if (!file.exists()) {
            return;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|", 5);
                if (line.startsWith("#") || f.length < 5) {
                    continue;
                }
                Date expires = f[3].equals("forever") ? null : format.parse(f[3]);
                entries.put(key(f[0]), new Entry(f[0], format.parse(f[1]), f[2], expires, f[4]));
            }
        } catch (IOException | ParseException e) {
            server.getLogger().log(Level.WARNING, "Failed to load ban list " + file, e);
        }
    }

    synchronized void save() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        List<String> lines = new ArrayList<>();
        lines.add("# " + (type == Type.IP ? "IP" : "Name") + " bans: target|created|source|expires|reason");
        for (Entry e : entries.values()) {
            lines.add(e.target + "|" + format.format(e.created) + "|" + e.source + "|"
                    + (e.expiration == null ? "forever" : format.format(e.expiration)) + "|"
                    + e.reason.replace('\n', ' '));
        }
        try {
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            server.getLogger().log(Level.WARNING, "Failed to save ban list " + file, e);
        }
    }

    private final class Entry implements BanEntry {
        private final String target;
        private final Date created;
        private final String source;
        private final Date expiration;
        private final String reason;

        Entry(String target, Date created, String source, Date expiration, String reason) {
            this.target = target;
            this.created = created;
            this.source = source;
            this.expiration = expiration;
            this.reason = reason;
        }

        @Override
        public String getTarget() {
            return target;
        }

        @Override
        public Date getCreated() {
            return created;
        }

        @Override
        public String getSource() {
            return source;
        }

        @Override
        public Date getExpiration() {
            return expiration;
        }

        @Override
        public String getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return target + " (" + reason + ")";
        }
    }
}
