// Stand-in for the Bukkit/Spigot API (org.bukkit.command.CommandException), written for NoProxy.
package org.bukkit.command;

/** Thrown when a command's executor failed. */
public class CommandException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
