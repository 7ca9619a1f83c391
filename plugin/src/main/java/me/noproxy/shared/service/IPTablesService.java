/*
 * Blocks traffic by running system commands against an ipset named noproxy and an iptables INPUT
 * rule that drops packets whose source is in that set. Each added IP is also put in an expiring
 * cache, and when an entry leaves that cache the listener deletes the IP from the set, so blocks
 * last the configured number of hours. quickInitialize creates the set and initializeChain adds
 * the rule. Adds and clears run in the background and return at once, while removals wait for
 * their command.
 */
package me.noproxy.shared.service;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.shared.ConcurrentDegenerativeHashMap;
import me.noproxy.shared.ConsoleMessage;
import me.noproxy.shared.Debug;

import net.md_5.bungee.api.ChatColor;

public class IPTablesService {
    private static IPTablesService mInstance = null;

    // Entries expire after the configured prune time and are then removed from the ipset
    private ConcurrentDegenerativeHashMap IPTablesCache = new ConcurrentDegenerativeHashMap(ConfigCache.getInstance().getIPTablePrune(), TimeUnit.HOURS, notification -> {
        Debug.getInstance().m(ChatColor.RED + "Removing IP: " + notification.getKey() + " from ipset.");
        quickRemove(notification.getKey());
    });

    public static IPTablesService getInstance() {
        if (mInstance == null) {
            mInstance = new IPTablesService();
        }
        return mInstance;
    }

    /**
     * Always returns true; failures of the insert or the command are only printed, and the
     * command's output is ignored.
     */
    public boolean quickAdd(String IP) {
        CompletableFuture.runAsync(() -> {
            try {
                IPTablesCache.insert(IP, "ipset proxy");
                execArgs("ipset", "add", "noproxy", IP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    /**
     * Waits for the deletion with join and reports true unless ipset's output says the IP was not
     * in the set; an IOException also leaves the result false.
     */
    public boolean quickRemove(String IP) {
        AtomicBoolean result = new AtomicBoolean(false);
        CompletableFuture.runAsync(() -> {
            try {
                String output = execArgs("ipset", "del", "noproxy", IP);

                if (!output.contains("Element cannot be deleted from the set: it's not added")) {
                    result.set(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).join();
        return result.get();
    }

    /**
     * Empties the set in the background and returns true without waiting; the cache keeps its
     * entries, so they still expire later and trigger deletes.
     */
    public boolean quickClear() {
        CompletableFuture.runAsync(() -> {
            try {
                execCmd("ipset flush noproxy");
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    public boolean quickInitialize() {
        try {
            // The output checked is the error stream, and only the permission error counts as
            // failure, so a set that already exists still yields true.
            String response = execCmdError("ipset create noproxy hash:ip hashsize 4096");
            return !response.contains("Kernel error received: Operation not permitted");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void initializeChain() throws IOException {
        String exists = execCmd("iptables --list INPUT");

        // Matches the exact line that iptables --list prints for the drop rule, spacing included;
        // the rule is appended only when that line is absent.
        if (exists.contains("DROP       all  --  anywhere             anywhere             match-set noproxy src")) {
            ConsoleMessage.getInstance().m(ChatColor.GREEN + "IPTables rule found.");
        } else {
            execCmd("iptables -A INPUT -m set --match-set noproxy src -j DROP ");
            ConsoleMessage.getInstance().m(ChatColor.GREEN + "Successfully created IPTables rule.");
        }
    }

    // Reads the whole standard output of the command
    private static String execCmd(String cmd) throws IOException {
        // Runtime.exec splits the string on whitespace, and the \A delimiter makes next return the
        // whole stream as one token, or an empty string when there is no output.
        java.util.Scanner s = new java.util.Scanner(Runtime.getRuntime().exec(cmd).getInputStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    // Reads the whole standard output of the command, passing each argument as given
    private static String execArgs(String... args) throws IOException {
        // Standard error is merged into the output, which is how quickRemove sees ipset's error
        // text.
        java.util.Scanner s = new java.util.Scanner(new ProcessBuilder(args).redirectErrorStream(true).start().getInputStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    // Reads the whole error output of the command
    private static String execCmdError(String cmd) throws IOException {
        java.util.Scanner s = new java.util.Scanner(Runtime.getRuntime().exec(cmd).getErrorStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
