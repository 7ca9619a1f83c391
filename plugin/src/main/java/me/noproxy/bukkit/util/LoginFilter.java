/*
 * A Log4j filter that drops log events whose text contains the plugin's kick message or one of
 * three fixed phrases, and passes every other event on to the rest of the logging chain.
 */
package me.noproxy.bukkit.util;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LifeCycle;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

@SuppressWarnings("NullableProblems")
public class LoginFilter extends AbstractFilter {
    /**
     * The three message-based overloads return null instead of a Result, so only filtering by
     * whole LogEvent does any work.
     */
    @Override
    public Filter.Result filter(Logger logger, Level level, Marker marker, String msg, Object... params) {
        return null;
    }

    @Override
    public Filter.Result filter(Logger logger, Level level, Marker marker, Object msg, Throwable t) {
        return null;
    }

    @Override
    public Filter.Result filter(Logger logger, Level level, Marker marker, Message msg, Throwable t) {
        return null;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * The lifecycle methods do nothing and report the filter as neither started nor stopped.
     */
    @Override
    public boolean isStarted() {
        return false;
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    @Override
    public LifeCycle.State getState() {
        return null;
    }

    @Override
    public Filter.Result filter(LogEvent event) {
        // The kick message is looked up through ConfigCache on each event, so it must be non-null
        // by then or contains throws NullPointerException. NEUTRAL rather than ACCEPT lets later
        // filters still judge the event.
        if (event.getMessage().getFormattedMessage().contains(ConfigCache.getInstance().getKickMessage()) ||
                event.getMessage().getFormattedMessage().contains("Disconnecting com.mojang.authlib.GameProfile") ||
                event.getMessage().getFormattedMessage().contains("UUID of player") ||
                event.getMessage().getFormattedMessage().contains("Please supply a valid IP")) {
            return Filter.Result.DENY;
        } else {
            return Filter.Result.NEUTRAL;
        }
    }
}
