package me.noproxy.bungee.mysql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.shared.Callable;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BanUser {

    private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

    public boolean initializeBanTable() {
        try {
            PreparedStatement st = plugin.mysql.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS banned_ips (ip VARCHAR(18) PRIMARY KEY NOT NULL)");
            st.executeUpdate();
            plugin.getProxy().getConsole().sendMessage(
                    new ComponentBuilder(ChatColor.GREEN + "Successfully initialized table 'banned_ips'").create());
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void addIP(ProxiedPlayer p, String IP, boolean verbose) {
        IPExists(IP, new Callable<String>() {
            @Override
            public void onSuccess(String done) {
                if (done.equalsIgnoreCase("false")) {
                    try {
                        PreparedStatement st = plugin.mysql.getConnection().prepareStatement("INSERT INTO banned_ips (ip) VALUES (?)");
                        st.setString(1, IP);
                        st.executeUpdate();
                        if (verbose)
                            p.sendMessage(
                                    new ComponentBuilder(ChatColor.GREEN + "IP " + IP + " has been banned.").create());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (done.equalsIgnoreCase("true"))
                        if (verbose)
                            p.sendMessage(new ComponentBuilder(ChatColor.BLUE + "IP " + IP + " has already been banned.").create());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    public void deleteIP(ProxiedPlayer p, String IP, boolean verbose) {
        IPExists(IP, new Callable<String>() {
            @Override
            public void onSuccess(String done) {
                if (done.equalsIgnoreCase("false")) {
                    if (verbose)
                        p.sendMessage(new ComponentBuilder(ChatColor.BLUE + "IP " + IP + " has not been banned yet.").create());
                } else {
                    if (done.equalsIgnoreCase("true"))
                        try {
                            PreparedStatement st = plugin.mysql.getConnection().prepareStatement("DELETE FROM banned_ips WHERE ip=?");
                            st.setString(1, IP);
                            st.executeUpdate();
                            if (verbose)
                                p.sendMessage(
                                        new ComponentBuilder(ChatColor.GREEN + "IP " + IP + " has been unbanned.").create());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    public void IPExists(String IP, Callable<String> callable) {
        plugin.getProxy().getScheduler().runAsync(plugin, () -> {
            String response = "";
            try {
                PreparedStatement ps = plugin.mysql.getConnection().prepareStatement("SELECT * FROM banned_ips WHERE ip=?");
                ps.setString(1, IP);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) {
                    response = "true";
                } else {
                    response = "false";
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            String finalResponse = response;
            plugin.getProxy().getScheduler().runAsync(plugin, () -> {
                callable.onSuccess(finalResponse);
            });
        });
    }

    public void listUsers(NoProxyBungee plugin, Callable<ArrayList<String>> callable) {
        ProxyServer.getInstance().getScheduler().runAsync(plugin, () -> {
            ArrayList<String> list = new ArrayList<>();
            try {
                PreparedStatement ps = plugin.mysql.getConnection().prepareStatement("SELECT * FROM banned_ips");
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    list.add(rs.getString("ip"));
                }
            } catch (SQLException throwables) {
                throwables.printStackTrace();
            }
            plugin.getProxy().getScheduler().runAsync(plugin, () -> {
                callable.onSuccess(list);
            });
        });
    }

    public boolean quickValidate(String IP) {
        try {
            IP = IP.replaceAll("/", "");
            if(IP == null || IP.isEmpty()) {
                return false;
            }
            String[] parts = IP.split("\\.");
            if(parts.length != 4) {
                return false;
            }
            for(String s : parts) {
                int i = Integer.parseInt(s);
                if((i < 0) || (i > 255)) {
                    return false;
                }
            }
            if(IP.endsWith(".")) {
                return false;
            }
        } catch(NumberFormatException nfe) {
            return false;
        }
        return true;
    }
}
