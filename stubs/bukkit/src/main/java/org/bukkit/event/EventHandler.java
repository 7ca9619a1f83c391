// Stand-in for the Bukkit/Spigot API (org.bukkit.event.EventHandler), written for NoProxy.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a listener method that takes one event argument. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {

    EventPriority priority() default EventPriority.NORMAL;

    /** If true, the method is not called for an event that is already cancelled. */
    boolean ignoreCancelled() default false;
}
