package me.noproxy.bungee.listener;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.util.QueryUtil;
import me.noproxy.shared.CacheUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.event.EventHandler;

public class PlayerListener implements Listener {

    private NoProxyBungee plugin;
    private ScheduledTask s;

    public PlayerListener(NoProxyBungee plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = 64)
    public void onPlayerJoinEvent(LoginEvent event) {
        String IP = event.getConnection().getAddress().toString().substring(1).split(":")[0];
        String UUID1 = event.getConnection().getUniqueId().toString();
        String kickMessage = plugin.c.getKickMessage();
        try {
            PreparedStatement ps = plugin.mysql.getConnection().prepareStatement("SELECT * FROM banned_ips WHERE ip=?");
            ps.setString(1, IP);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                event.setCancelled(true);
                event.setCancelReason(new ComponentBuilder(plugin.c.getBanMessage().replaceAll("(ip)", IP)).create());
            }
            else if (
                    CacheUtil.getInstance().getCacheBlacklist().containsKey(String.valueOf(IP)) && !this.plugin.pc.contains(UUID1)) {
                String reason = (String) CacheUtil.getInstance().getCacheBlacklist().get(String.valueOf(IP));
                if (reason.equalsIgnoreCase("proxy")) {
                    event.setCancelled(true);
                    event.setCancelReason(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', kickMessage)).create());
                    sendActionMessage(event.getConnection().getName(), IP, true);
                    if (plugin.c.getBanIPOnAttempt()) {
                         plugin.bu.addIP(null, IP, false);
                    }
                }
                else if (reason.equalsIgnoreCase("vpn")) {
                    event.setCancelled(true);
                    event.setCancelReason(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', kickMessage)).create());
                    sendActionMessage(event.getConnection().getName(), IP, true);
                    if (plugin.c.getBanIPOnAttempt()) {
                         plugin.bu.addIP(null, IP, false);
                    }
                }
            }
            else if (!this.plugin.pc.contains(UUID1)) {
                QueryUtil r = new QueryUtil();
                String s = r.sendRequest(IP, event.getConnection().getName());
                r.parseResponse(s);
                if (r.isProxy() && !r.isVPN()) {
                    event.setCancelled(true);
                    event.setCancelReason(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', kickMessage)).create());
                    sendActionMessage(event.getConnection().getName(), IP, false);
                    CacheUtil.getInstance().addIP(IP, "proxy");
                } else if (r.isVPN()) {
                    event.setCancelled(true);
                    event.setCancelReason(new ComponentBuilder(ChatColor.translateAlternateColorCodes('&', kickMessage)).create());
                    sendActionMessage(event.getConnection().getName(), IP, false);
                    CacheUtil.getInstance().addIP(IP, "vpn");
                }
            }
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
    }

    private void sendActionMessage(String name, String IP, boolean cache) {
        for(final ProxiedPlayer p : plugin.getProxy().getPlayers()) {
            if(p.hasPermission("noproxy.viewkickevent")) {
                final BaseComponent kicknotify = new TextComponent(ChatColor.LIGHT_PURPLE + "NoProxy: " + (cache ? ChatColor.GRAY + "[CACHE]" : "") + " " + ChatColor.WHITE + ChatColor.BOLD + name + ChatColor.WHITE + " (" + IP + ")" + ChatColor.GRAY + " was blocked.");
                this.s = plugin.getProxy().getScheduler().schedule(plugin, new Runnable() {
                    int time = 0;

                    public void run() {
                        if (PlayerListener.this.plugin.c.getNotifySeconds() == this.time) {
                            PlayerListener.this.s.cancel();
                        } else {
                            ++this.time;
                            p.sendMessage(ChatMessageType.ACTION_BAR, kicknotify);
                        }
                    }
                }, 0L, TimeUnit.SECONDS);
            }
        }
    }
}
