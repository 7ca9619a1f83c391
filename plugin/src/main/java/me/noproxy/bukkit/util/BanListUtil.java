package me.noproxy.bukkit.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import co.aikar.taskchain.TaskChain;

import me.noproxy.bukkit.NoProxy;
import me.noproxy.shared.Callable;
import me.noproxy.shared.Debug;
import me.noproxy.shared.service.IPTablesService;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Works only on IP ban entries whose reason is exactly "NoProxyBungee - using proxy/vpn". Other
 * bans are ignored.
 */
public class BanListUtil {
	private String readResponse = "";
	private int numberOfPages = 0;

	private NoProxy plugin = NoProxy.getPlugin(NoProxy.class);
	/**
	 * May be null, as JoinListener passes. Only addBanIP and removeBanIP message it.
	 */
	private Player p;

	public BanListUtil(Player p) {
		this.p = p;
	}

	/**
	 * Check if a player's IP is banned
	 * 
	 * @return {@link Boolean}
	 */
	@SuppressWarnings("deprecation")
	public boolean isPlayerIPBanned(String IP) {

		// Verify IP is actually in banned list!
		try {
			// A NullPointerException from this probe is reported as "not banned".
			Bukkit.getBanList(BanList.Type.IP).getBanEntries();
		} catch (NullPointerException e) {
			return false;
		}

		for (BanEntry be : Bukkit.getBanList(BanList.Type.IP).getBanEntries()) {
			// Targets are compared without port or slashes and case-insensitively.
			if (be.getTarget().split(":")[0].replaceAll("/", "").equalsIgnoreCase(IP)
					&& be.getReason().equalsIgnoreCase("NoProxyBungee - using proxy/vpn")) {
				// SEEING THIS MEANS SUCCESS
				Debug.getInstance().m(ChatColor.GREEN + "IP: " + ChatColor.RED + IP + ChatColor.GREEN + " found.");
				Debug.getInstance().b(ChatColor.GREEN + "IP: " + ChatColor.RED + IP + ChatColor.GREEN + " found.");
				return true;
			}

		}
		return false;
	}

	/**
	 * Pardon all IPs banned by this plugin.
	 * The ban list is read asynchronously and pardoned on the main thread, the callback is called when its all done.
	 * 
	 * @param callable
	 *            {@link Callable}
	 */
	public TaskChain<Boolean> clearBannedIPProxies() {
		// Entries are read on an async thread. Each pardon is queued onto the main thread, while
		// the iptables removal runs right away.
		return NoProxy.newChain().asyncFirstFuture(() -> CompletableFuture.supplyAsync(() -> {
			for (BanEntry be : Bukkit.getBanList(BanList.Type.IP).getBanEntries()) {

				if (be.getReason().equalsIgnoreCase("NoProxyBungee - using proxy/vpn")) {
					Bukkit.getScheduler().runTask(plugin, () -> Bukkit.getBanList(BanList.Type.IP).pardon(be.getTarget()));
					Debug.getInstance().m(ChatColor.GREEN + "Pardoned IP: " + ChatColor.RED + be.getTarget());
					if (ConfigCache.getInstance().isIPTableEnabled()) {
						IPTablesService.getInstance().quickRemove(be.getTarget());
						Debug.getInstance().m(ChatColor.GREEN + "Removed IP: " + ChatColor.RED + be.getTarget() + ChatColor.GREEN + " from iptables");
					}
				}
			}

			return true;
		}));
	}

	/**
	 * Passes a list with the banned IPs to the callback
	 */
	public TaskChain<List<String>> listBannedIPProxies() {
		return NoProxy.newChain().asyncFirstFuture(() -> CompletableFuture.supplyAsync(() -> {
			List<String> output = new ArrayList<>();
			for (BanEntry be : Bukkit.getBanList(BanList.Type.IP).getBanEntries()) {
				if (be.getReason().equalsIgnoreCase("NoProxyBungee - using proxy/vpn")) {
					String IP = be.getTarget().split(":")[0].replaceAll("/", "");
					// The trailing newline puts each entry on its own line when a page is joined.
					output.add(IP + "\n");
				}
			}
			// Set as a side effect, floor of size / 10. It is valid only after the chain has run.
			numberOfPages = (output.size() / 10);

			return output;
		}));
	}

	/**
	 * Appends to readResponse rather than replacing it, so callers must clear it between pages.
	 * Page 1 covers indices 0 to 9, page 3 covers 20 to 29.
	 */
	public void parseListResponseByPage(ArrayList<String> pagelist, int page) {

		try {
			// 0, 10, 20, 30
			int toSend = (10 * (page - 1));
			for (int i = toSend; i <= (toSend + 9); i++) {
				if (pagelist.size() == 0) {
					this.readResponse += ChatColor.LIGHT_PURPLE + "\u2022 " + ChatColor.WHITE
							+ "You haven't banned any proxies yet.";
					break;
				} else if (i >= pagelist.size()) {
					break;
				} else {
					this.readResponse += ChatColor.LIGHT_PURPLE + "\u2022 " + ChatColor.WHITE + pagelist.get(i);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Add the specified IP to the IP ban list.
	 */
	@SuppressWarnings("deprecation")
	public void addBanIP(String IP) {

		try {
			// Check if the config allows IP validating
			if (ConfigCache.getInstance().isValidateBanIP()) {
				// Validate with the configured mode
				boolean valid = true;
				// A mode other than fast or accurate leaves valid true, so the IP is accepted
				// unchecked.
				if (ConfigCache.getInstance().getValidateIPMode().equalsIgnoreCase("fast")) {
					valid = quickValidate(IP);
					Debug.getInstance()
							.m(ChatColor.GREEN + "IP: " + ChatColor.RED + IP + ChatColor.GREEN + " is"
									+ (valid ? ChatColor.GREEN + " valid" : ChatColor.RED + " not valid."));
				} else if (ConfigCache.getInstance().getValidateIPMode().equalsIgnoreCase("accurate")) {
					QueryUtil qu = new QueryUtil();
					String request = qu.sendRequest(IP.replaceAll("/", ""), "NoProxyBungee-IP-Check");
					qu.parseResponse(request);
					valid = qu.isValidIP();
				}
				if (valid) {
					ipExists(IP, new Callable<String>() {
						@Override
						public void onSuccess(String done) {
							if (done.equalsIgnoreCase("yes")) {
								p.sendMessage(ChatColor.RED + "This IP has already been banned.");
							} else {
								Bukkit.getBanList(BanList.Type.IP).addBan(IP, "NoProxyBungee - using proxy/vpn", null, null);
								Debug.getInstance().m(ChatColor.GREEN + "IP: " + ChatColor.RED + IP + ChatColor.GREEN
										+ " has been successfully banned.");
								p.sendMessage(ChatColor.GREEN + "Successfully banned IP: " + ChatColor.RED
										+ IP.replaceAll("/", ""));
							}
						}

						@Override
						public void onFailure(Throwable cause) {
						}
					});
				} else {
					this.p.sendMessage(ConfigCache.getInstance().getValidateBanIPMessage());
				}
			} else {
				// When validation is off, no ban is added. The message is left in readResponse
				// instead of being sent.
				this.readResponse = ChatColor.RED + "Please enable 'banip-on-attempt' to add an IP to it!";
			}
		} catch (Exception e) {
			this.readResponse = ChatColor.RED + "Error: Unable to ban provided IP!";
		}
	}

	/**
	 * Remove the specified IP from the IP ban list if exist.
	 */
	@SuppressWarnings("deprecation")
	public void removeBanIP(String IP) {

		try {

			ipExists(IP, new Callable<String>() {
				@Override
				public void onSuccess(String done) {
					if (done.equalsIgnoreCase("yes")) {
						Bukkit.getBanList(BanList.Type.IP).pardon(IP);
						Debug.getInstance().m(ChatColor.GREEN + "Pardoned IP: " + ChatColor.RED + IP);
						p.sendMessage(ChatColor.GREEN + "Successfully removed IP: " + ChatColor.RED + IP.replaceAll("/", ""));
					} else {
						p.sendMessage(ChatColor.RED + "This IP has not been banned.");
					}

				}

				@Override
				public void onFailure(Throwable cause) {
				}

			});

		} catch (Exception e) {
			this.readResponse = ChatColor.RED + "Error: Unable to pardon provided IP!";
		}
	}

	/**
	 * Checks asynchronously whether the IP is banned by this plugin and passes
	 * "yes" or "no" to the callback.
	 * 
	 * @param IP
	 * @param callable
	 */
	private void ipExists(String IP, Callable<String> callable) {
		// The scan runs off the main thread. The "yes" or "no" result is handed back on the main
		// thread, so the callback may use the Bukkit API.
		Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
			String exists = "no";
			for (BanEntry be : Bukkit.getBanList(BanList.Type.IP).getBanEntries()) {

				if (be.getTarget().split(":")[0].replaceAll("/", "").equalsIgnoreCase(IP.replaceAll("/", ""))
						&& be.getReason().equalsIgnoreCase("NoProxyBungee - using proxy/vpn")) {
					Debug.getInstance().m(ChatColor.GREEN + "IP: " + ChatColor.RED + IP + ChatColor.GREEN + " found.");
					exists = "yes";
					break;
				}
			}

			String finalExists = exists;
			Bukkit.getScheduler().runTask(plugin, () -> callable.onSuccess(finalExists));
		});
	}

	/**
	 * Quick check for a valid IPv4 address
	 * 
	 * @param ip
	 * @return {@link Boolean}
	 */
	public boolean quickValidate(String ip) {
		try {
			if (ip == null || ip.isEmpty()) {
				return false;
			}

			// split drops trailing empty strings, so input ending in a dot still yields four
			// parts. The endsWith check below rejects it. An empty segment fails parseInt and
			// returns false.
			String[] parts = ip.split("\\.");
			if (parts.length != 4) {
				return false;
			}

			for (String s : parts) {
				int i = Integer.parseInt(s);
				if ((i < 0) || (i > 255)) {
					return false;
				}
			}

			if (ip.endsWith(".")) {
				return false;
			}

			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Returns the stored read response.
	 * 
	 * @return {@link String}
	 */
	public String getReadResponse() {
		return this.readResponse;
	}

	/**
	 * Clears the stored read response.
	 */
	public void clearReadResponse() {
		this.readResponse = "";
	}

	/**
	 * Get the number of pages for interfacing.
	 * 
	 * @return number of pages
	 */
	public int getNumberOfPages() {
		return numberOfPages;
	}
}
