// Stand-in server for the Bukkit/Spigot API, written for NoProxy: console logging through log4j.
package me.noproxy.stubs.bukkit;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.bukkit.ChatColor;

/**
 * Sends what the server logs to stdout as "[HH:mm:ss LEVEL]: message" (colour codes stripped), the way a real
 * server's console does: an appender on log4j's root logger (so filters that plugins add to the root logger
 * apply), java.util.logging loggers forwarded to it, and System.out / System.err turned into INFO / WARN lines.
 */
final class StandInLog {

    static final String APPENDER_NAME = "StandInConsole";
    private static volatile StandInServer target;
    private static final java.util.logging.Logger MINECRAFT = java.util.logging.Logger.getLogger("Minecraft");

    private StandInLog() {
    }

    /** The server's java.util.logging logger ("Minecraft"), whose records go to log4j's root logger. */
    static java.util.logging.Logger julLogger() {
        return MINECRAFT;
    }

    /**
     * Log lines go only to stdout here; a real server's log4j configuration also writes each line
     * to logs/latest.log.
     */
    static synchronized void install(StandInServer server, PrintStream originalOut) {
        target = server;
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        LoggerConfig root = config.getRootLogger();
        root.setLevel(Level.INFO);
        if (!root.getAppenders().containsKey(APPENDER_NAME)) {
            ConsoleAppender appender = new ConsoleAppender(originalOut);
            appender.start();
            config.addAppender(appender);
            root.addAppender(appender, null, null);
        }
        context.updateLoggers();

        for (Handler handler : MINECRAFT.getHandlers()) {
            MINECRAFT.removeHandler(handler);
        }
        MINECRAFT.setUseParentHandlers(false);
        MINECRAFT.setLevel(java.util.logging.Level.INFO);
        MINECRAFT.addHandler(new ToLog4j());

        System.setOut(lineStream(Level.INFO));
        System.setErr(lineStream(Level.WARN));
    }

    /** Puts stdout and stderr back and removes the filters that plugins put on the root logger. */
    static synchronized void uninstall(PrintStream out, PrintStream err) {
        System.setOut(out);
        System.setErr(err);
        target = null;
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig root = context.getConfiguration().getRootLogger();
        Filter filter = root.getFilter();
        if (filter != null) {
            root.removeFilter(filter);
        }
        context.updateLoggers();
    }

    private static PrintStream lineStream(Level level) {
        try {
            return new PrintStream(new LineStream(level), true, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Prints log4j events; lines of a multi-line message each get the prefix, a stack trace follows as is. */
    private static final class ConsoleAppender extends AbstractAppender {
        private final PrintStream fallback;

        ConsoleAppender(PrintStream fallback) {
            super(APPENDER_NAME, null, null, true, Property.EMPTY_ARRAY);
            this.fallback = fallback;
        }

        @Override
        public void append(LogEvent event) {
            String prefix = "[" + new SimpleDateFormat("HH:mm:ss").format(new Date(event.getTimeMillis())) + " "
                    + event.getLevel().name() + "]: ";
            String message = ChatColor.stripColor(event.getMessage().getFormattedMessage());
            StringBuilder text = new StringBuilder();
            for (String line : String.valueOf(message).split("\r?\n", -1)) {
                text.append(prefix).append(line).append('\n');
            }
            if (event.getThrown() != null) {
                StringWriter trace = new StringWriter();
                event.getThrown().printStackTrace(new PrintWriter(trace));
                text.append(trace.toString().replace("\r", ""));
            }
            StandInServer server = target;
            for (String line : text.toString().split("\n")) {
                if (server != null) {
                    server.print(line);
                } else {
                    fallback.println(line);
                }
            }
        }
    }

    /** java.util.logging to log4j's root logger. */
    private static final class ToLog4j extends Handler {
        private final SimpleFormatter formatter = new SimpleFormatter();

        @Override
        public void publish(LogRecord record) {
            if (!isLoggable(record)) {
                return;
            }
            int value = record.getLevel().intValue();
            Level level = value >= java.util.logging.Level.SEVERE.intValue() ? Level.ERROR
                    : value >= java.util.logging.Level.WARNING.intValue() ? Level.WARN
                    : value >= java.util.logging.Level.INFO.intValue() ? Level.INFO : Level.DEBUG;
            String message = record.getMessage() == null ? null : formatter.formatMessage(record);
            if (target != null) {
                target.log(level, message, record.getThrown());
            } else {
                LogManager.getRootLogger().log(level, message, record.getThrown());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    }

    /** Logs each line written to it; used for System.out and System.err. */
    private static final class LineStream extends OutputStream {
        private final Level level;
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        LineStream(Level level) {
            this.level = level;
        }

        @Override
        public synchronized void write(int b) {
            if (b == '\n') {
                String line = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                buffer.reset();
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                StandInServer server = target;
                if (server != null) {
                    server.log(level, line, null);
                } else {
                    LogManager.getRootLogger().log(level, line);
                }
            } else {
                buffer.write(b);
            }
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            for (int i = off; i < off + len; i++) {
                write(b[i]);
            }
        }
    }
}
