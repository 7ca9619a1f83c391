/*
 * Maintains the banned_ips table on plugin.mysql: it creates the table, adds, removes, lists and
 * clears addresses, and validates dotted IPv4 text. Add and delete first run IPExists, which
 * queries on a scheduler thread and hands "true" or "false" to a callback in another async task.
 * The write then happens inside that callback, so results arrive after the call returns, and
 * feedback reaches the sender only when verbose is set. clear and getBannedUsers instead run on
 * the common fork-join pool and block the caller until done, while listUsers reports through a
 * callback.
 */
package me.noproxy.bungee.mysql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import me.noproxy.bungee.NoProxyBungee;
import me.noproxy.shared.Callable;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ComponentBuilder;

public class BanUser {
	
	
	/**
	 * Resolved by the name "NoProxy" when each instance is created, so that plugin must be loaded
	 * before any BanUser is built.
	 */
	private NoProxyBungee plugin = (NoProxyBungee) ProxyServer.getInstance().getPluginManager().getPlugin("NoProxy");

	/**
	 * 
	 * @return Returns true if the table statement ran and false if there was an error.
	 */
	
	public boolean initializeBanTable() {
		try {
			// The 18-character ip column is the primary key, so a second insert of the same
			// address fails instead of duplicating; addIP checks existence first.
			PreparedStatement st = plugin.mysql.getConnection()
					.prepareStatement("CREATE TABLE IF NOT EXISTS banned_ips (ip VARCHAR(18) PRIMARY KEY NOT NULL)");
			st.executeUpdate();

			plugin.getProxy().getConsole()
					.sendMessage(new ComponentBuilder(ChatColor.GREEN + "Successfully initialized table 'banned_ips'")
							.create());
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * p may be null only when verbose is false, as the login handler passes it; with verbose true
	 * every outcome is sent to p. A failed existence check inserts nothing.
	 */
	public void addIP(CommandSender p, String IP, boolean verbose) {
		IPExists(IP, new Callable<String>() {

			@Override
			public void onSuccess(String done) {

				if (done.equalsIgnoreCase("false")) {
					try (PreparedStatement st = plugin.mysql.getConnection()
							.prepareStatement("INSERT INTO banned_ips (ip) VALUES (?)")) {
						st.setString(1, IP);
						st.executeUpdate();
						
						if(verbose) {
							p.sendMessage(new ComponentBuilder(ChatColor.GREEN + "IP "+IP+" has been banned.").create());
						}

					} catch (SQLException e) {
						e.printStackTrace();
						if(verbose) {
							p.sendMessage(new ComponentBuilder(ChatColor.RED + "Failed to ban IP "+IP+".").create());
						}
					}
				}else if(done.equalsIgnoreCase("true")) {
					if(verbose) {
					p.sendMessage(new ComponentBuilder(ChatColor.BLUE + "IP "+IP+" has already been banned.").create());
					}
				}

			}

			@Override
			public void onFailure(Throwable cause) {
				if(verbose) {
					p.sendMessage(new ComponentBuilder(ChatColor.RED + "Failed to ban IP "+IP+".").create());
				}
			}

		});

	}

	/**
	 * Mirror of addIP: a "false" result only informs the sender, and a "true" result deletes the
	 * row.
	 */
	public void deleteIP(CommandSender p, String IP, boolean verbose) {
		IPExists(IP, new Callable<String>() {

			@Override
			public void onSuccess(String done) {
				if (done.equalsIgnoreCase("false")) {
					if(verbose) {
					p.sendMessage(new ComponentBuilder(ChatColor.BLUE + "IP "+IP+" has not been banned yet.").create());
					}
				}else if(done.equalsIgnoreCase("true")) {
					try {
						PreparedStatement st = plugin.mysql.getConnection()
								.prepareStatement("DELETE FROM banned_ips WHERE ip=?");
						st.setString(1, IP);
						st.executeUpdate();
						if(verbose) {
							p.sendMessage(new ComponentBuilder(ChatColor.GREEN + "IP "+IP+" has been unbanned.").create());
						}

					} catch (SQLException e) {
						e.printStackTrace();
						if(verbose) {
							p.sendMessage(new ComponentBuilder(ChatColor.RED + "Failed to unban IP "+IP+".").create());
						}
					}
					
				}

			}

			@Override
			public void onFailure(Throwable cause) {
				if(verbose) {
					p.sendMessage(new ComponentBuilder(ChatColor.RED + "Failed to unban IP "+IP+".").create());
				}
			}

		});

	}

	/**
	 * Clear the entire table (runs asynchronously and waits for it)
	 * @return true if the table was cleared
	 */
	public boolean clear() {
		// The flag is set only after the truncate succeeds, so an SQL error, an interruption or an
		// execution failure all return false; get() blocks until the statement ends.
		AtomicBoolean finished = new AtomicBoolean(false);
		CompletableFuture<AtomicBoolean> c = CompletableFuture.supplyAsync(() -> {
			try {
				PreparedStatement st = plugin.mysql.getConnection().prepareStatement("TRUNCATE TABLE banned_ips");
				st.executeUpdate();
				finished.set(true);
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			return finished;

		});

		try {
			c.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		return finished.get();
	}

	/**
	 * The response is always "true" or "false" when onSuccess is scheduled, and an SQL error calls
	 * onFailure instead, never both. Each callback runs as a separate async task, not on the
	 * caller's thread.
	 */
	public void IPExists(String IP, Callable<String> callable) {
		plugin.getProxy().getScheduler().runAsync(plugin, () -> {
			String response = "";
			try (PreparedStatement ps = plugin.mysql.getConnection()
					.prepareStatement("SELECT * FROM banned_ips WHERE ip=?")) {
				ps.setString(1, IP);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					response = "true";
				} else {
					response = "false";
				}
			} catch (SQLException e) {
				e.printStackTrace();
				plugin.getProxy().getScheduler().runAsync(plugin, () -> callable.onFailure(e));
				return;
			}
			String finalResponse = response;
			plugin.getProxy().getScheduler().runAsync(plugin, () -> callable.onSuccess(finalResponse));

		});

	}
	
	/**
	 * Uses the plugin argument rather than the field for both the connection and the scheduler;
	 * the list reaches onSuccess only after every row has been read.
	 */
	public void listUsers(NoProxyBungee plugin, Callable<ArrayList<String>> callable) {
	        plugin.getProxy();
			ProxyServer.getInstance().getScheduler().runAsync(plugin, () -> {
	        	ArrayList<String> list = new ArrayList<String>();
	        	try {
	        		PreparedStatement ps = plugin.mysql.getConnection().prepareStatement("SELECT * FROM banned_ips");
	        		ResultSet rs = ps.executeQuery();
	        		
	        		while(rs.next()){
	        			list.add(rs.getString("ip"));
	        		}
	        		
	        	}catch(SQLException e){
	        		e.printStackTrace();
	        		plugin.getProxy().getScheduler().runAsync(plugin, () -> callable.onFailure(e));
	        		return;
	        	}
	        	plugin.getProxy().getScheduler().runAsync(plugin, () -> callable.onSuccess(list));
	        });
	    }
	
	/**
	 * 
	 * @return the ips from the mysql db
	 */
	
	public ArrayList<String> getBannedUsers(){
		ArrayList<String> list = new ArrayList<>();
		
		// Rows are collected into the outer list, so an SQL error still returns whatever was read
		// before it, possibly nothing, while an interruption or execution failure returns null.
		CompletableFuture<ArrayList<String>> c = CompletableFuture.supplyAsync(() -> {
			
			try {
				PreparedStatement ps = plugin.mysql.getConnection().prepareStatement("SELECT * FROM banned_ips");
				ResultSet rs = ps.executeQuery();
				
				while(rs.next()){
					list.add(rs.getString("ip"));
				}
				
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			return list;

		});
		
		try {
			return c.get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		
		
		return null;
		
	}
	
	public boolean quickValidate(String IP) {
		try{
			IP = IP.replaceAll("/", "");
			if(IP == null || IP.isEmpty()) return false;
			String[] parts = IP.split("\\.");
			// The address needs exactly four dot-separated numbers, each 0 to 255: "1.2.3" fails
			// here, and a non-numeric part such as "a" lands in the NumberFormatException branch.
			if(parts.length != 4) return false;
			for(String s :parts) {
				int i = Integer.parseInt(s);
				if(i < 0 || i > 255) {
					return false;
				}
			}
			// String.split drops trailing empty strings, so "1.2.3.4." yields four parts and would
			// pass without this check.
			if(IP.endsWith(".")) {
				return false;
			}
			return true;
		}catch(NumberFormatException nfe) {
			return false;
		}
		
		
	}
}
