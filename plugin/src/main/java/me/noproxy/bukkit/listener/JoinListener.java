/*
 * Decides at login whether a connecting address may join, and cleans up after players it removes.
 * The asynchronous pre-login handler does the main work. In bunker mode only whitelisted addresses
 * pass. Otherwise the whitelist admits, the blacklist kicks, and the remaining addresses are
 * judged by the cached blacklist or a proxy lookup; flagged addresses are banned, cached and
 * optionally added to iptables. The later login and join handlers repeat the cache, bunker and IP
 * ban checks. The kick handler records a kicked player's name in plugin.sk, which the quit handler
 * reads to hide that player's quit message and then clears.
 */
package me.noproxy.bukkit.listener;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.bukkit.util.BanListUtil;
import me.noproxy.bukkit.util.ConfigCache;
import me.noproxy.bukkit.util.QueryUtil;
import me.noproxy.bukkit.util.service.ServiceManager;
import me.noproxy.bukkit.util.statistic.StatisticManager;
import me.noproxy.shared.CacheUtil;
import me.noproxy.shared.ConsoleMessage;
import me.noproxy.shared.Debug;
import me.noproxy.shared.service.IPTablesService;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinListener implements Listener {

	/**
	 * Source of the whitelist, the blacklist, the kick-name holder sk, the update details and the
	 * server.
	 */
	private NoProxy plugin;
	/**
	 * Every notice task that sendActionMessage schedules overwrites this, so it holds only the
	 * latest id; each task cancels itself through its own captured id instead.
	 */
	private int notifyTaskId;

	public JoinListener(NoProxy plugin) {

		this.plugin = plugin;

	}

	/**
	 * On player's asynchronous login checks
	 * 
	 * @param event
	 */

	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerLogin(final AsyncPlayerPreLoginEvent event) {

		// The attempt is counted before any decision, so rejected attempts add to the same counter
		// that onPlayerLeave reads.
		StatisticManager.getInstance().getConnections().add();
		String banMessage = ConfigCache.getInstance().getIPBanReason();

		// Sort out IP from join event

		final String IP = event.getAddress().toString().substring(1).split(":")[0].replaceAll("/", "");

		// Built without a player; this handler uses only its address-based isPlayerIPBanned check.
		BanListUtil blu = new BanListUtil(null);

		// Bunker mode: only whitelisted IPs may join
		if (ServiceManager.getInstance().getBunkerService().isRunning()) {
			// While bunker mode runs, the whitelist alone decides, with no cache check or lookup.
			if (plugin.whitelist.contains(IP)) {
				event.allow();
			} else {
				// Kick with kick message
				event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
				// disallow sets the same result as the line before and also supplies the kick
				// message shown to the player.
				event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ConfigCache.getInstance().getKickMessage());

				// Banning and caching with reason proxy/vpn means the cache checks in this handler
				// and in onPlayerLoginEvent reject the address on later attempts.
				if (ConfigCache.getInstance().isBanOnAttempt()) {

					// Ban IP
					banIP(IP);

					// Add to cache
					CacheUtil.getInstance().addIP(IP, "proxy/vpn");

				}
				// If iptables - add, not ban

				if (ConfigCache.getInstance().isIPTableEnabled()) {
					// The iptables entry depends only on its own setting, not on ban-on-attempt.
					IPTablesService.getInstance().quickAdd(IP);
					Debug.getInstance().m(ChatColor.GREEN + "Successfully added IP: " + ChatColor.RED + IP + ChatColor.GREEN + " to iptables chain"); // Debug
				}

				// BungeeCord - Bukkit Console log

				ConsoleMessage.getInstance().m(ChatColor.BOLD.toString() + ChatColor.RED + "[BUNKER]" + (ConfigCache.getInstance().isIPTableEnabled() ? ChatColor.YELLOW + "[IPSET]" : "") + (ConfigCache.getInstance().isBanOnAttempt() ? ChatColor.BLUE + "[BAN]" : "") +
				// Succesfull message
						ChatColor.GREEN + " Blocked IP: " + ChatColor.RED + IP);

				// The flags are vpn, cache and bunker, so only the bunker tag appears in the staff
				// notice.
				sendActionMessage(event.getName(), IP, false, false, true);

			}
		} else {
			// If ip in listfilter allow to join
			if (plugin.whitelist.contains(IP)) {
				// A whitelisted address skips the blacklist and every reputation check, so no
				// lookup is spent on it.
				event.allow();
			} else {
				if (plugin.blacklist.contains(IP)) {
					// Kick with kick message
					event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
					// Blacklisted addresses are only kicked, with no ban, cache entry or lookup.
					event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ConfigCache.getInstance().getBlacklistKickMessage());
				} else {
					// Else check reputation to allow for login
					if (ConfigCache.getInstance().isBanOnAttempt()) {
						if (CacheUtil.getInstance().getCacheBlacklist().containsKey(IP)) {

							event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
							event.setKickMessage(ChatColor.translateAlternateColorCodes('&', banMessage.replace("(ip)", IP)));
							event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', banMessage.replace("(ip)", IP)));
							Debug.getInstance().m(ChatColor.GREEN + "Banned player:  " + ChatColor.RED + event.getName() + ChatColor.GREEN + " tried to connect!");
							// The cache flag adds the [CACHE] tag to the staff notice.
							sendActionMessage(event.getName(), IP, false, true, false);
						} else {

							// else get ip from event and check if remote address is proxy/vpn

							QueryUtil query = new QueryUtil();
							// checkForProxy sends the request and returns only the proxy flag.
							// parseResponse sets the VPN flag only when proxy is yes, so VPN hits
							// are caught here too. If the request fails, parsing fails inside
							// QueryUtil, the flag stays false and the player is allowed.
							if (query.checkForProxy(IP, event.getName())) {
								// Kick with kick message
								event.setLoginResult(AsyncPlayerPreLoginEvent.Result.KICK_OTHER);
								event.setKickMessage(ChatColor.translateAlternateColorCodes('&', ConfigCache.getInstance().getKickMessage()));
								event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', ConfigCache.getInstance().getKickMessage()));
								sendActionMessage(event.getName(), IP, false, false, false);
								Debug.getInstance().m(ChatColor.GREEN + "Kicked player " + ChatColor.RED + event.getName() + ChatColor.GREEN + " for use of proxy/vpn.");
								// Ban IP
								banIP(IP);
								// Caching lets the next attempt from this address stop at the
								// cache check above, without another query.
								CacheUtil.getInstance().addIP(IP, "proxy/vpn");
								Debug.getInstance().m(ChatColor.GREEN + "Banned IP " + ChatColor.RED + IP + ChatColor.GREEN + " for use of proxy/vpn.");

								if (ConfigCache.getInstance().isIPTableEnabled()) {

									IPTablesService.getInstance().quickAdd(IP);
									Debug.getInstance().m(ChatColor.GREEN + "Added IP " + ChatColor.RED + IP + " to iptables for use of a proxy/vpn.");
								}
							} else {
								Debug.getInstance().m(ChatColor.GREEN + "User: " + ChatColor.RED + event.getName() + ChatColor.GREEN + " not using a proxy, allowing!"); // Using
																																											  // Debugger
								// If element stored isn't proxy/vpn then user isn't
								event.allow();
							}
						}
					} else {
						if (!ConfigCache.getInstance().isBanOnAttempt()) {
							// Check for ban
							if (blu.isPlayerIPBanned(IP)) {
								// An address already on the IP ban list skips the lookup.
								event.allow();
							} else {

								// A new QueryUtil per login keeps other players' flags out. A
								// failed request leaves both flags false, which lets the player
								// in.
								QueryUtil query = new QueryUtil();
								// send request
								String response = query.sendRequest(IP, event.getName());
								// Parse response
								query.parseResponse(response);
								// If proxy/vpn
								if (query.isProxy() || query.isVPN()) {
									// Kick with kick message
									event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.translateAlternateColorCodes('&', ConfigCache.getInstance().getKickMessage()));
									sendActionMessage(event.getName(), IP, false, false, false);
									Debug.getInstance().m(ChatColor.GREEN + "Kicked player " + ChatColor.RED + event.getName() + ChatColor.GREEN + " for use of proxy/vpn.");

									// Ban IP

									banIP(IP);
									CacheUtil.getInstance().addIP(IP, "proxy/vpn");
									Debug.getInstance().m(ChatColor.GREEN + "Banned IP " + ChatColor.RED + IP + ChatColor.GREEN + " for use of proxy/vpn.");
								} else {
									// If element stored isn't proxy/vpn then user isn't
									event.allow();
								}
							}
						}
					}
				}
			}
		}

	}

	/**
	 * On player login checks
	 * 
	 * @param event
	 */

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerLoginEvent(PlayerLoginEvent event) {

		String IP = event.getAddress().toString().substring(1).split(":")[0].replaceAll("/", "");
		// If ip is in the cached blacklist
		if (CacheUtil.getInstance().getCacheBlacklist().containsKey(event.getAddress().toString().substring(1).split(":")[0].replaceAll("/", ""))) {
			// A cached address is refused with the plain kick message, not the ban reason.
			event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ConfigCache.getInstance().getKickMessage());
		}
		// This runs after the cache check, so in bunker mode allow() on a whitelisted address
		// replaces the refusal set just above.
		if (ServiceManager.getInstance().getBunkerService().isRunning()) {
			if (plugin.whitelist.contains(IP)) {
				event.allow();
			} else {
				event.setResult(PlayerLoginEvent.Result.KICK_OTHER);
				event.disallow(PlayerLoginEvent.Result.KICK_OTHER, ConfigCache.getInstance().getKickMessage());
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerJoinEvent(PlayerJoinEvent event) {

		BanListUtil blu = new BanListUtil(event.getPlayer());

		String IP = event.getPlayer().getAddress().toString().substring(1).split(":")[0];

		String banMessage = ConfigCache.getInstance().getIPBanReason();

		// If player is IP banned - kick with ban message
		if (ConfigCache.getInstance().isBanOnAttempt()) {
			// Only with ban-on-attempt is an IP-banned player kicked after joining, using the ban
			// reason with the address filled in.
			if (blu.isPlayerIPBanned(IP)) {
				event.getPlayer().kickPlayer(ChatColor.translateAlternateColorCodes('&', banMessage.replace("(ip)", IP)));
			}
		}

		// Only holders of noproxy.alert see the notice, which is built from the plugin's
		// updateAvailable and latestVersion.
		if (plugin.updateAvailable && event.getPlayer().hasPermission("noproxy.alert")) {
			event.getPlayer().sendMessage(ChatColor.LIGHT_PURPLE + "NoProxy: " + ChatColor.WHITE + "Version " + ChatColor.RED + plugin.latestVersion + ChatColor.WHITE + " is available!");
		}

	}

	@EventHandler(priority = EventPriority.HIGH)
	public void onPlayerKickEvent(PlayerKickEvent event) {

		// The leave message is cleared for every kick, whatever its reason.
		event.setLeaveMessage(null);

		BanListUtil blu = new BanListUtil(event.getPlayer());

		// If player was kicked by noproxy
		String kickMessage = ConfigCache.getInstance().getKickMessage();
		// The address is filled into the ban reason here, but the text is translated only in the
		// comparison below, to match the translated reason used when kicking. Both comparisons
		// ignore case.
		String banMessage = ConfigCache.getInstance().getIPBanReason().replace("(ip)", event.getPlayer().getAddress().toString().substring(1).split(":")[0]);
		if (event.getReason().equalsIgnoreCase(kickMessage) || event.getReason().equalsIgnoreCase(ChatColor.translateAlternateColorCodes('&', banMessage))) {

			// Only one name is held, so a second matching kick before the first player quits
			// replaces it.
			plugin.sk.setUsername(event.getPlayer().getDisplayName());

			if (ConfigCache.getInstance().isBanOnAttempt()) {
				String IP = event.getPlayer().getAddress().toString().substring(1).split(":")[0].replaceAll("/", "");
				// Checking first keeps the same address from being added to the ban list twice.
				if (!blu.isPlayerIPBanned(IP)) {
					// This path writes the ban directly rather than through banIP and its queue.
					plugin.getServer().getBanList(BanList.Type.IP).addBan(IP, "NoProxyBungee - using proxy/vpn", null, null);
					Debug.getInstance().m(ChatColor.GREEN + "Banned IP " + ChatColor.RED + IP + ChatColor.GREEN + " for use of proxy/vpn.");
				}
			}
		}

	}

	@EventHandler(priority = EventPriority.NORMAL)
	public void onPlayerLeave(PlayerQuitEvent event) {

		// Quit messages are hidden once StatisticManager has counted more than two connection
		// attempts.
		if (StatisticManager.getInstance().getConnections().get() > 2) {

			event.setQuitMessage(null);

		}

		// The message is also hidden when no online player is found under the display name.
		if (plugin.getServer().getPlayer(event.getPlayer().getDisplayName()) == null) {
			event.setQuitMessage(null);
		} else {
			// Suppress the quit message of a player kicked by noproxy
			if (event.getPlayer().getDisplayName().equalsIgnoreCase(plugin.sk.getUsername())) {
				event.setQuitMessage(null);
				plugin.sk.clearUsername();
			}
		}

	}

	// Bans go through the ban list service while it runs
	private void banIP(String IP) {
		// While the service runs, the address is queued and banned later on the main thread, at
		// most one per second. Otherwise it goes onto the IP ban list right away.
		if (ServiceManager.getInstance().getBanListService().isRunning()) {
			ServiceManager.getInstance().getBanListService().add(IP);
		} else {
			plugin.getServer().getBanList(BanList.Type.IP).addBan(IP, "NoProxyBungee - using proxy/vpn", null, null);
		}
	}

	/**
	 * For every online player with noproxy.viewkickevent, schedules a main-thread task that starts
	 * at once and repeats every 20 ticks, showing the block notice on the action bar. The cache
	 * and bunker flags add tags to the text.
	 */
	private void sendActionMessage(String player, String IP, boolean vpn, boolean cache, boolean bunker) {

		for (final Player p : Bukkit.getOnlinePlayers()) {
			if (p.hasPermission("noproxy.viewkickevent")) {

				final BaseComponent kicknotify = new TextComponent(ChatColor.LIGHT_PURPLE + "NoProxy: " + (cache ? ChatColor.GRAY + "[CACHE]" : "") + (bunker ? ChatColor.DARK_RED.toString() + ChatColor.BOLD + "[BUNKER]" : "") + ChatColor.WHITE.toString() + " " + ChatColor.BOLD + player + ChatColor.WHITE + " (" + IP + ")" + ChatColor.GRAY + " was blocked.");

				// Each task keeps its own id so it can cancel itself
				final int[] taskId = new int[1];
				// The one-element array lets the anonymous task read an id that exists only after
				// scheduling, because captured locals must be effectively final.
				taskId[0] = notifyTaskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable() {

					int time = 0;

					@Override
					public void run() {
						// time counts the notices sent. With a notify time of 3, the task sends on
						// its first three runs and cancels on the fourth; with 0, it cancels on
						// its first run and sends nothing.
						if (ConfigCache.getInstance().getNotifySeconds() == time) {
							Bukkit.getScheduler().cancelTask(taskId[0]);
						} else {
							time++;
							p.spigot().sendMessage(ChatMessageType.ACTION_BAR, kicknotify);
						}
					}
				}, 0, 20);

			}
		}

	}

}
