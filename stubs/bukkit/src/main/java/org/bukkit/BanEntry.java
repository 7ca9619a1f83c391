// Stand-in for the Bukkit/Spigot API (org.bukkit.BanEntry), written for NoProxy.
package org.bukkit;

import java.util.Date;

/** One entry of a {@link BanList}. */
public interface BanEntry {

    String getTarget();

    Date getCreated();

    String getSource();

    /** Null for a ban that never expires. */
    Date getExpiration();

    String getReason();
}
