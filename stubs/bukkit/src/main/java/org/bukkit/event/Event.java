// Stand-in for the Bukkit/Spigot API (org.bukkit.event.Event), written for NoProxy.
package org.bukkit.event;

/** Something that happens on the server and is passed to listeners. */
public abstract class Event {

    private final boolean async;
    private String name;

    protected Event() {
        this(false);
    }

    /** @param isAsync true for events fired off the main thread */
    protected Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        if (name == null) {
            name = getClass().getSimpleName();
        }
        return name;
    }

    public final boolean isAsynchronous() {
        return async;
    }
}
