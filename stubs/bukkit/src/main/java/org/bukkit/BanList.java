// Stand-in for the Bukkit/Spigot API (org.bukkit.BanList), written for NoProxy.
package org.bukkit;

import java.util.Date;
import java.util.Set;

/** A list of bans by player name or by IP address. */
public interface BanList {

    enum Type {
        NAME, IP
    }

    BanEntry getBanEntry(String target);

    /** Adds or updates a ban; a blank reason becomes "Banned by an operator.", a blank source "(Unknown)". */
    BanEntry addBan(String target, String reason, Date expires, String source);

    /** All bans that have not expired. */
    Set<BanEntry> getBanEntries();

    boolean isBanned(String target);

    void pardon(String target);
}
