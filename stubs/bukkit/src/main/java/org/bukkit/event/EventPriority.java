// Stand-in for the Bukkit/Spigot API (org.bukkit.event.EventPriority), written for NoProxy.
package org.bukkit.event;

/** Order in which handlers are called: LOWEST first, MONITOR last. */
public enum EventPriority {
    LOWEST(0), LOW(1), NORMAL(2), HIGH(3), HIGHEST(4), MONITOR(5);

    private final int slot;

    EventPriority(int slot) {
        this.slot = slot;
    }

    public int getSlot() {
        return slot;
    }
}
