package me.noproxy.shared.service;

import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.CompletableFuture;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.shared.Callable;
import me.noproxy.shared.ConsoleMessage;

import net.md_5.bungee.api.ChatColor;

public class IPTablesService {
    private NoProxy plugin = (NoProxy) NoProxy.getPlugin(NoProxy.class);

    private static IPTablesService mInstance = null;

    public static IPTablesService getInstance() {
        if (mInstance == null) {
            mInstance = new IPTablesService();
        }

        return mInstance;
    }

    public boolean quickAdd(String IP) {
        CompletableFuture.runAsync(() -> {
            try {
                execCmd(new String[] {"ipset", "add", "noproxy", IP});
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    public boolean quickRemove(String IP) {
        CompletableFuture.runAsync(() -> {
            try {
                execCmd(new String[] {"ipset", "del", "noproxy", IP});
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    public boolean quickClear(String IP) {
        CompletableFuture.runAsync(() -> {
            try {
                execCmd(IP == null || IP.trim().isEmpty()
                        ? new String[] {"ipset", "flush", "noproxy"}
                        : new String[] {"ipset", "flush", "noproxy", IP});
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return true;
    }


    public void quickInitialize() {
        CompletableFuture.runAsync(() -> {
            // Create the noproxy IPSet as an IP hash set.
            try {
                execCmd("ipset create noproxy hash:ip hashsize 4096");
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Add an IP to the noproxy iptables chain.
     * Passes 'done' or 'error' to the callable when execution finishes.
     */
    public void addIP(String IP, Callable<String> callable) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            String response;
            try {
                execCmd(new String[] {"iptables", "-A", "noproxy", "-s", IP, "-j", "DROP"});
                response = "done";
            } catch (IOException e) {
                e.printStackTrace();
                response = "error";
            }
            String finalResponse = response;
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                callable.onSuccess(finalResponse);
            });
        });
    }

    /**
     * Remove an IP from the noproxy iptables chain.
     * Passes 'done' or 'error' to the callable when execution finishes.
     */
    public void removeIP(String IP, Callable<String> callable) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            String response;
            try {
                execCmd(new String[] {"iptables", "-D", "noproxy", "-s", IP, "-j", "DROP"});
                response = "done";
            } catch (IOException e) {
                e.printStackTrace();
                response = "error";
            }
            String finalResponse = response;
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
                callable.onSuccess(finalResponse);
            });
        });
    }

    /**
     * Make sure the INPUT chain drops traffic from the noproxy IPSet.
     *
     * @throws IOException
     */
    public void initializeChain() throws IOException {
        String exists = execCmd("iptables --list INPUT");

        // Check if the IPTables rule exists.
        if (exists.contains("DROP       all  --  anywhere             anywhere             match-set noproxy src")) {
            ConsoleMessage.getInstance().m(ChatColor.GREEN + "IPTables rule found.");

        } else {
            //Create new IPTables rule if it wasn't found.
            execCmd("iptables -A INPUT -m set --match-set noproxy src -j DROP ");
            ConsoleMessage.getInstance().m(ChatColor.GREEN + "Successfully created IPTables rule.");
        }
    }


    /**
     * Execute a command using runtime and return the output as a string.
     *
     * @throws IOException
     */
    private static String execCmd(String cmd) throws IOException {
        // Convert and return the input stream to string.
        Scanner s = new Scanner(Runtime.getRuntime().exec(cmd).getInputStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Execute a command given as separate arguments and return the output as a string.
     *
     * @throws IOException
     */
    private static String execCmd(String[] cmd) throws IOException {
        Scanner s = new Scanner(Runtime.getRuntime().exec(cmd).getInputStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Execute a command using runtime and return the error output as a string.
     *
     * @throws IOException
     */
    private static String execCmdError(String cmd) throws IOException {
        // Convert and return the error stream to string.
        Scanner s = new Scanner(Runtime.getRuntime().exec(cmd).getErrorStream()).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

}
