/*
 * Stores pardoned players in a MySQL table keyed by UUID and reports each result to the command
 * sender. initializePardonTable creates the table, which the other queries rely on. addUser and
 * deleteUser first call userExists. userExists looks up the UUID on a proxy async task and hands
 * "true" or "false" to a callback on a further async task, and the insert or delete then runs
 * inside that callback. listUsers reads one column of every row the same way, while cacheUsers
 * reads all UUIDs synchronously.
 */
package me.noproxy.bungee.mysql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.UUID;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.shared.Callable;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;

public class PardonUser {

    /**
     * Looks up the running plugin by its registered name "NoProxy" when a PardonUser is
     * constructed, so the plugin must already be loaded by then.
     */
    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    /**
     * Returns false and prints the stack trace if the statement fails. IF NOT EXISTS makes repeat
     * calls harmless, and VARCHAR(36) fits a dashed UUID string: 32 hex digits plus four dashes.
     */
    public boolean initializePardonTable() {
        try (PreparedStatement st = plugin.mysql.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS pardoned_users (uuid VARCHAR(36) PRIMARY KEY NOT NULL, username VARCHAR(16) NOT NULL)")) {
            st.executeUpdate();
            plugin.getProxy().getConsole().sendMessage(
                    new ComponentBuilder(ChatColor.GREEN + "Successfully initialized table 'pardoned_users'").create());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns at once; the sender hears the result later from an async thread.
     */
    public void addUser(CommandSender p, UUID uuid, String username) {
        userExists(uuid, new Callable<String>() {
            @Override
            public void onSuccess(String done) {
                // Only a miss inserts, so pardoning the same UUID twice reports "already pardoned"
                // instead of hitting the primary key.
                if (done.equalsIgnoreCase("false")) {
                    try (PreparedStatement st = plugin.mysql.getConnection().prepareStatement("INSERT INTO pardoned_users (uuid, username) VALUES (?,?)")) {
                        st.setString(1, uuid.toString());
                        st.setString(2, username);
                        st.executeUpdate();
                        p.sendMessage(ChatColor.GREEN + "Player " + username + " has been pardoned. " +
                                ChatColor.GRAY + "(" + uuid.toString().replace("-", "") + ")");
                        // Runs only after the insert succeeds, so plugin.pc changes only alongside
                        // the table.
                        plugin.pc.addUUID(uuid.toString());
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                        p.sendMessage(ChatColor.RED + "Failed to pardon player " + username + ".");
                    }
                } else {
                    if (done.equalsIgnoreCase("true"))
                        p.sendMessage(ChatColor.AQUA + "Player " + username + " is already pardoned.");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                p.sendMessage(ChatColor.RED + "Failed to pardon player " + username + ".");
            }
        });
    }

    public void deleteUser(CommandSender p, UUID uuid, String username) {
        userExists(uuid, new Callable<String>() {
            @Override
            public void onSuccess(String done) {
                // Deletes only when the row is present, so unpardoning an unknown player just
                // prints a notice.
                if (done.equalsIgnoreCase("true")) {
                    try (PreparedStatement st = plugin.mysql.getConnection().prepareStatement("DELETE FROM pardoned_users WHERE uuid=?")) {
                        st.setString(1, uuid.toString());
                        st.executeUpdate();
                        p.sendMessage(ChatColor.GREEN + "Player " + username + " has been unpardoned. " +
                                ChatColor.GRAY + "(" + uuid.toString().replace("-", "") + ")");
                        // Skipped when the delete throws, matching the table, whose row then
                        // stays.
                        plugin.pc.removeUUID(uuid.toString());
                    } catch (SQLException throwables) {
                        throwables.printStackTrace();
                        p.sendMessage(ChatColor.RED + "Failed to unpardon player " + username + ".");
                    }
                } else {
                    if (done.equalsIgnoreCase("false"))
                        p.sendMessage(ChatColor.AQUA + "Player " + username + " has not been pardoned yet.");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                p.sendMessage(ChatColor.RED + "Failed to unpardon player " + username + ".");
            }
        });
    }

    public void userExists(UUID uuid, Callable<String> callable) {
        // The query runs off the calling thread, and the callback is scheduled as its own async
        // task, so neither step blocks the caller.
        plugin.getProxy().getScheduler().runAsync(plugin, () -> {
            String response = "";
            try (PreparedStatement ps = plugin.mysql.getConnection().prepareStatement("SELECT * FROM pardoned_users WHERE uuid=?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    response = "true";
                } else {
                    response = "false";
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
                // On a failed query the callback gets onFailure and never onSuccess.
                plugin.getProxy().getScheduler().runAsync(plugin, () -> callable.onFailure(throwables));
                return;
            }
            // Copied into an effectively final local so the lambda can capture it.
            String finalResponse = response;
            plugin.getProxy().getScheduler().runAsync(plugin, () -> {
                callable.onSuccess(finalResponse);
            });
        });
    }

    /**
     * The column must name a column of pardoned_users, such as "uuid" or "username"; an unknown
     * name makes getString throw, which ends in onFailure. The plugin argument is used here in
     * place of the field.
     */
    public void listUsers(NoProxyBungee plugin, String column, Callable<ArrayList<String>> callable) {
        ProxyServer.getInstance().getScheduler().runAsync(plugin, () -> {
            ArrayList<String> list = new ArrayList<>();
            try (PreparedStatement ps = plugin.mysql.getConnection().prepareStatement("SELECT * FROM pardoned_users")) {
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    list.add(rs.getString(column));
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
                plugin.getProxy().getScheduler().runAsync(plugin, () -> callable.onFailure(throwables));
                return;
            }
            plugin.getProxy().getScheduler().runAsync(plugin, () -> {
                callable.onSuccess(list);
            });
        });
    }

    /**
     * Blocks the calling thread on the query. On failure it returns whatever UUIDs were read
     * before the error, possibly none, and entries keep the dashed form they were stored with.
     */
    public ArrayList<String> cacheUsers() {
        ArrayList<String> list = new ArrayList<>();
        try (PreparedStatement ps = plugin.mysql.getConnection().prepareStatement("SELECT * FROM pardoned_users")) {
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(rs.getString("uuid"));
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return list;
    }
}
