/*
 * Holds one instance of each of the six services behind a lazily created singleton and hands them
 * out by type or by name. Creating the manager creates every service, and some of them read
 * ConfigCache and the plugin in their field initializers, so the first getInstance() call must
 * come after both are ready.
 */
package me.noproxy.bukkit.util.service;

public class ServiceManager {

	private WhitelistService whitelistService = new WhitelistService();
	private BlacklistService blacklistService = new BlacklistService();
	private ConnectionService connectionService = new ConnectionService();
	private BunkerService bunkerService = new BunkerService();
	private AttackService attackService = new AttackService();
	private BanListService banListService = new BanListService();
	
	private static ServiceManager mInstance = null;
	
	public static ServiceManager getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new ServiceManager();
		}
		return mInstance;
	}
	
	/**
	 * Matches exactly and case-sensitively, accepting each service's toString() value or the same
	 * name without "_SERVICE". Unknown names give null, and a null name throws
	 * NullPointerException from the switch. Callers must cast the result.
	 */
	public Object getServiceByName(String s)
	{
		switch (s) {
			case "WHITELIST_SERVICE":
			case "WHITELIST":
				return whitelistService;
			case "BLACKLIST_SERVICE":
			case "BLACKLIST":
				return blacklistService;
			case "CONNECTION_SERVICE":
			case "CONNECTION":
				return connectionService;
			case "BUNKER_SERVICE":
			case "BUNKER":
				return bunkerService;
			case "ATTACK_SERVICE":
			case "ATTACK":
				return attackService;
			case "BAN_LIST_SERVICE":
			case "BAN_LIST":
				return banListService;
		}
		return null;
	}
	
	public ConnectionService getConnectionService()
	{
		return connectionService;
	}
	
	public WhitelistService getWhitelistService()
	{
		return whitelistService;
	}
	
	public BlacklistService getBlacklistService()
	{
		return blacklistService;
	}
	
	public BunkerService getBunkerService()
	{
		return bunkerService;
	}
	
	public AttackService getAttackService()
	{
		return attackService;
	}
	
	public BanListService getBanListService()
	{
		return banListService;
	}
}
