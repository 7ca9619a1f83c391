/*
 * Keeps blocked addresses in an ipset named noproxy that an iptables INPUT rule drops, running
 * each command through Runtime.exec and reading its output. An in-memory expiring map, with its
 * lifetime in hours taken from ConfigCache, records each added address, and its removal callback
 * deletes that address from the set again. The set, made by quickInitialize, must exist before
 * initializeChain's rule can refer to it. quickAdd and quickClear run in the background and return
 * true at once.
 */
package me.noproxy.bungee.util;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import me.noproxy.bungee.util.verbose.ConsoleMessage;
import me.noproxy.bungee.util.verbose.Debug;
import me.noproxy.shared.ConcurrentDegenerativeHashMap;

public class IPTablesService {

    /**
     * Instance variable
     */
    private static IPTablesService mInstance = null;


    /**
     * This is the concurrent degenerative hashmap that is actually storing all of the data in memory.
     */
    private ConcurrentDegenerativeHashMap IPTablesCache =  new ConcurrentDegenerativeHashMap(ConfigCache.getInstance().getIPTablePrune(), TimeUnit.HOURS, (notification) -> {
        Debug.getInstance().m(net.md_5.bungee.api.ChatColor.RED
                + "Removing IP: "
                + notification.getKey()
                + " from ipset."
        );
        // quickRemove waits for its ipset command, so this callback does not return until that
        // command finishes.
        this.quickRemove(notification.getKey());
    });

    public static IPTablesService getInstance() {
        if (mInstance == null) {
            mInstance = new IPTablesService();
        }
        return mInstance;
    }

    public boolean quickAdd(String IP) {
        CompletableFuture.runAsync(() -> {
            try {
                // The address is recorded before the ipset command runs, so it still expires from
                // the map even if the add command fails.
                this.IPTablesCache.insert(IP, "ipset proxy");
                IPTablesService.execCmd("ipset add noproxy " + IP);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    public boolean quickRemove(String IP) {
        AtomicBoolean result = new AtomicBoolean(false);
        CompletableFuture.runAsync(() -> {
            try {
                String output = execCmdError("ipset del noproxy " + IP);
                // Success is judged only by the absence of ipset's "not added" text on stderr, so
                // an address that was never in the set gives false.
                if (!output.contains("Element cannot be deleted from the set: it's not added")) {
                    result.set(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).join();
        return result.get();
    }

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
            String response = IPTablesService.execCmdError("ipset create noproxy hash:ip hashsize 4096");
            return !response.contains("Kernel error received: Operation not permitted");
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public void initializeChain() throws IOException {
        String exists = IPTablesService.execCmd("iptables --list INPUT");
        // The rule is appended only when this exact line is absent from the INPUT listing, which
        // keeps repeated start-ups from adding it twice.
        if (exists.contains("DROP       all  --  anywhere             anywhere             match-set noproxy src")) {
            ConsoleMessage.getInstance().m(net.md_5.bungee.api.ChatColor.GREEN + "IPTables rule found.");
        }
        else {
            IPTablesService.execCmd("iptables -A INPUT -m set --match-set noproxy src -j DROP ");
            ConsoleMessage.getInstance().m(net.md_5.bungee.api.ChatColor.GREEN + "Successfully created IPTables rule.");
        }
    }

    private static String execCmd(String cmd) throws java.io.IOException {
        // The "\\A" delimiter makes Scanner return the whole stream as one token, and an empty
        // stream gives "".
        java.util.Scanner s = new java.util.Scanner(Runtime.getRuntime().exec(cmd).getInputStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private static String execCmdError(String cmd) throws java.io.IOException {
        java.util.Scanner s = new java.util.Scanner(Runtime.getRuntime().exec(cmd).getErrorStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
