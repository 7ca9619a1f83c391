/*
 * Screens incoming proxy connections in three stages that share one verdict cache. At pre-login
 * the address is checked against the allow and block lists. It is then either tagged outright
 * while bunker mode runs, or looked up for proxy, VPN and country data; flagged addresses go into
 * the shared blacklist cache with a reason string. At login that cache and the MySQL ban table
 * decide the kick, an optional ban and a firewall entry, and staff with the view permission get an
 * action-bar notice. After login a last pass disconnects any player whose address is still cached,
 * and identifiers found in plugin.pc skip every stage while plugin.mysql is set.
 */
package me.noproxy.bungee.listener;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;

import me.noproxy.bukkit.util.statistic.StatisticManager;
import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.bungee.mysql.BanUser;
import me.noproxy.bungee.util.ConfigCache;
import me.noproxy.bungee.util.IPTablesService;
import me.noproxy.bungee.util.QueryUtil;
import me.noproxy.bungee.util.UUIDUtil;
import me.noproxy.bungee.util.service.ServiceManager;
import me.noproxy.bungee.util.verbose.ConsoleMessage;
import me.noproxy.shared.CacheUtil;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.LoginEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PlayerListener implements Listener {

	private NoProxyBungee plugin;

	/**
	 * Handle of the most recently scheduled notice task; each new notice overwrites it, so it
	 * never refers to more than one task.
	 */
	private ScheduledTask scheduledTask;

	private ConfigCache config;

	private StatisticManager statistics;

	/**
	 * Config and statistics singletons are captured once here, while plugin is kept for its lists,
	 * database handle and scheduler.
	 */
	public PlayerListener(NoProxyBungee plugin) {
		this.config = ConfigCache.getInstance();

		this.statistics = StatisticManager.getInstance();

		this.plugin = plugin;
	}

	/**
	 * Records its verdict in CacheUtil as well as cancelling, so the later login handlers can act
	 * on the same address. The whitelist and blacklist are consulted only when plugin.mysql is
	 * null, and a blacklist hit cancels without returning, so the bunker and query steps still run
	 * for that address.
	 */
	@SuppressWarnings("deprecation")
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerPreLoginEvent(PreLoginEvent event) {

		statistics.getConnections().add(); // Increase amount of joins

		String IP = event.getConnection().getAddress().getAddress().getHostAddress();

		if (plugin.mysql != null) { // Checks if its being used
			if (plugin.pc.contains(new UUIDUtil(event.getConnection().getName()).nameToUUID())) { // no UUID before login
				event.setCancelled(false);
				return;
			}
		} else if (plugin.whitelist.getCache().contains(IP)) { // else
			// if there
			// is no
			// sql
			// used

			event.setCancelled(false);
			return;
		} else if (plugin.blacklist.getCache().contains(IP)) {

			event.setCancelled(true);
			event.setCancelReason(new BaseComponent[] { new TextComponent(config.getBlacklistKickMessage()) });

		}

		// The counter was already incremented above before this comparison; with a threshold of
		// 50, any counter value of 50 or more starts the bunker service, but only if bunker is
		// enabled and the service is not already running.
		if (statistics.getConnections().get() >= ConfigCache.getInstance().getBunkerThresholdConnections()) {
			if (ConfigCache.getInstance().isBunkerEnabled()) {
				if (!ServiceManager.getInstance().getBunkerService().isRunning()) {
					ServiceManager.getInstance().getBunkerService().start();
				}
			}
		}

		// While bunker runs no lookup is made: every address reaching this point is cached as
		// plain "proxy/vpn" and left uncancelled here, so the login handler blocks it and reports
		// it as a cache hit, because the reason lacks "query".
		if (ServiceManager.getInstance().getBunkerService().isRunning()) {

			CacheUtil.getInstance().addIP(IP, "proxy/vpn");

		} else {

			QueryUtil queryUtil = new QueryUtil();
			queryUtil.checkForProxy(IP, event.getConnection().getName());

			// A proxy or VPN hit is handled here only when the country rule does not also apply;
			// an address that is both a proxy and in a banned country, with that rule enabled,
			// falls to the country branch instead.
			if ((queryUtil.isProxy() || queryUtil.isVPN())
					&& !(queryUtil.isInBannedCountry() && ConfigCache.getInstance().isBannedCountriesEnabled())) {

				CacheUtil.getInstance().addIP(IP, "proxy/vpn - query");
				event.setCancelled(true); // Cancel the player from logging in.
				event.setCancelReason(
						new BaseComponent[] { new TextComponent(ConfigCache.getInstance().getKickMessage()) });

				sendActionMessage(event.getConnection().getName(), IP, false, true,
						ServiceManager.getInstance().getBunkerService().isRunning(), false);
			} else {

				// The address is cached as "C:<country> - query", the format the login handler
				// later splits to recover the country for its kick message.
				if (queryUtil.isInBannedCountry() && ConfigCache.getInstance().isBannedCountriesEnabled()) {

					CacheUtil.getInstance().addIP(IP, "C:" + queryUtil.getCountry() + " - query"); // cache as a country
																									// banned ip
					String country = queryUtil.getCountry();

					String countryReason = ChatColor
							.translateAlternateColorCodes('&', ConfigCache.getInstance().getBannedCountryMessage()
									.replace("{country}", country));

					event.setCancelled(true); // Cancel the player from logging in.
					event.setCancelReason(new BaseComponent[] { new TextComponent(countryReason) });

					sendActionMessage(event.getConnection().getName(), IP, false, false,
							ServiceManager.getInstance().getBunkerService().isRunning(), true);

				}

			}
		}
	}

	/**
	 * Runs once the player's UUID is available and applies the cached verdict. Later steps
	 * overwrite earlier ones, so a whitelist allow can still be cancelled by the MySQL ban table
	 * or by a cached verdict further down.
	 */
	@SuppressWarnings({ "unused" })
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerJoinEvent(LoginEvent event) {
		String IP = event.getConnection().getAddress().getAddress().getHostAddress();

		String uuid = event.getConnection().getUniqueId().toString();

		if (plugin.mysql != null) { // Checks if its being used
			if (plugin.pc.contains(uuid)) {
				event.setCancelled(false);
				return;
			}
		}

		if (plugin.whitelist.contains(IP)) {

			event.setCancelled(false);
		} else if (plugin.blacklist.contains(IP)) {

			event.setCancelled(true);
			event.setCancelReason(new BaseComponent[] { new TextComponent(config.getBlacklistKickMessage()) });
		}

		if (config.isMySQLEnabled()) { // Checks if mysql is enabled

			// ipBannedMySQL treats a query error as banned, so a database failure refuses the
			// login here.
			if (ipBannedMySQL(IP) == true) { // checks if the player is in the banned table
				event.setCancelled(true); // Cancels player login
				event.setCancelReason(
						new ComponentBuilder(config.getIPBanReason().replace("(ip)", IP)).create()); // returns it with
																										// formatting and
																										// ip

			}

		}

		if (CacheUtil.getInstance().getCacheBlacklist().containsKey(IP)) {

			if (plugin.mysql != null && !plugin.pc.contains(uuid)) {

			}

		}

		// The reason string picks the branch: "proxy/vpn" entries from either pre-login path, or
		// "C:" country entries. Any other reason cancels nothing and sends no notices.
		if (CacheUtil.getInstance().getCacheBlacklist().containsKey(IP)) {

			String reason = CacheUtil.getInstance().getCacheBlacklist().get(IP);

			if (reason.contains("proxy/vpn")) {
				event.setCancelled(true); // Cancels player login

				event.setCancelReason(new BaseComponent[] { new TextComponent(config.getKickMessage()) });

				// addIP checks and inserts asynchronously, so the ban row may be written after
				// this login is already refused; the null sender is paired with verbose false, so
				// no feedback is sent.
				if (ConfigCache.getInstance().isBanOnAttempt() == true && config.isMySQLEnabled()) {

					BanUser bu = new BanUser();

					bu.addIP(null, IP, false);

				}

				if (ConfigCache.getInstance().isIPTableEnabled()) {

					IPTablesService.getInstance().quickAdd(IP);

				}

				// A reason containing "query" came from the live lookup and is logged as [QUERY];
				// otherwise the action notice marks it [CACHE].
				sendBunkerConsoleMessage(IP, reason.contains("query"), false);

				sendActionMessage(event.getConnection().getName(), IP, false, !reason.contains("query"),
						ServiceManager.getInstance().getBunkerService().isRunning(), false);

			} else if (reason.contains("C:")) { // if it contains C its a country

				// Example: the reason "C:US - query" splits on ':' to "US - query", then on the
				// space to "US", which replaces {country}.
				String country = reason.split(":")[1];

				String countryReason = ChatColor.translateAlternateColorCodes('&',
						ConfigCache.getInstance().getBannedCountryMessage().replace("{country}", country.split(" ")[0]));

				event.setCancelled(true); // Cancel the player from logging in.
				event.setCancelReason(new BaseComponent[] { new TextComponent(countryReason) });

				if (ConfigCache.getInstance().isBanOnAttempt() == true && config.isMySQLEnabled()) {

					BanUser bu = new BanUser();

					bu.addIP(null, IP, false);

				}

				if (ConfigCache.getInstance().isIPTableEnabled()) {

					IPTablesService.getInstance().quickAdd(IP);

				}

				sendBunkerConsoleMessage(IP, reason.contains("query"), true);

				sendActionMessage(event.getConnection().getName(), IP, true, !reason.contains("query"),
						ServiceManager.getInstance().getBunkerService().isRunning(), true);

			}

		} else {

			// Send clean ip message to console

			sendAllowMessage(IP);

		}

	}

	/**
	 * Last check, at HIGH priority, once the player is connected: an address still in the
	 * blacklist cache is disconnected with the general kick message, country entries included.
	 */
	@EventHandler(priority = EventPriority.HIGH)
	public void onPostLogin(PostLoginEvent event) {
		String IP = event.getPlayer().getAddress().getAddress().getHostAddress();
		if (plugin.mysql != null && plugin.pc.contains(event.getPlayer().getUniqueId().toString())) {
			return;
		}
		if (CacheUtil.getInstance().getCacheBlacklist().containsKey(IP)) {
			event.getPlayer().disconnect(new TextComponent(ConfigCache.getInstance().getKickMessage()));
		}
	}

	/**
	 * Schedules one repeating task for each online player holding the permission at the moment of
	 * the block; players who join later get no notice for it.
	 */
	private void sendActionMessage(String player, String IP, boolean vpn, boolean cache, boolean bunker,
			boolean bannedCountry) {
		for (ProxiedPlayer p : plugin.getProxy().getPlayers()) {

			if (p.hasPermission("noproxy.viewkickevent")) {

				BaseComponent kicknotify = new TextComponent(
						ChatColor.LIGHT_PURPLE + "NoProxy: " + (cache ? ChatColor.GRAY + "[CACHE]" : "") + " "
								+ (bannedCountry ? ChatColor.GREEN + "[COUNTRY]" : "")
								+ (bunker ? ChatColor.DARK_RED.toString() + ChatColor.BOLD + "[BUNKER]" : "")
								+ ChatColor.WHITE.toString() + " " + ChatColor.BOLD + player + ChatColor.WHITE + " ("
								+ IP + ")" + ChatColor.GRAY + " was blocked.");

				// Each task keeps its own handle so it can cancel itself
				final ScheduledTask[] task = new ScheduledTask[1];
				// Repeats every second starting now, and the counter makes the notice appear
				// notifySeconds times. With 3, runs one to three send it and run four cancels;
				// with 0 the first run cancels without sending.
				task[0] = scheduledTask = plugin.getProxy().getScheduler().schedule(plugin, new Runnable() {

					int time = 0;

					@Override
					public void run() {
						if (config.getNotifySeconds() == time) {

							task[0].cancel();

						} else {
							time++;

							p.sendMessage(ChatMessageType.ACTION_BAR, kicknotify);

						}

					}
				}, 0L, 1L, TimeUnit.SECONDS);

			}

		}
	}
	

	/**
	 * Returns whether a row exists for the address; a query failure is printed and falls through
	 * to true.
	 */
	private boolean ipBannedMySQL(String IP) {
		try (PreparedStatement ps = plugin.mysql.getConnection()
				.prepareStatement("SELECT * FROM banned_ips WHERE ip=?")) {
			ps.setString(1, IP);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return false;
			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * [IPSET] and [BAN] reflect the config settings at call time, not whether this call actually
	 * added a firewall entry or a ban row.
	 */
	private void sendBunkerConsoleMessage(String IP, boolean query, boolean country) {
		ConsoleMessage.getInstance()
				.m((ServiceManager.getInstance().getBunkerService().isRunning()
						? ChatColor.BOLD.toString() + ChatColor.RED + "[BUNKER]"
						: "")
						+ (query ? ChatColor.BOLD.toString() + ChatColor.DARK_RED + "[QUERY]" : "")
						+ (country ? ChatColor.DARK_GREEN + "[COUNTRY]" : "")
						+ (ConfigCache.getInstance().isIPTableEnabled() ? ChatColor.YELLOW + "[IPSET]" : "")
						+ (ConfigCache.getInstance().isBanOnAttempt() ? ChatColor.BLUE + "[BAN]" : "") + ChatColor.GREEN
						+ " Blocked IP: " + ChatColor.RED + IP);
	}

	/**
	 * Logged from the login handler for any address that has no cached verdict.
	 */
	private void sendAllowMessage(String IP) {
		ConsoleMessage.getInstance().m(ChatColor.BOLD.toString() + ChatColor.GRAY + "[ALLOW] " + ChatColor.GREEN
				+ "Clean IP: " + ChatColor.RED + IP);
	}

}
