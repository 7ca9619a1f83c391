package me.noproxy.bukkit.util.service;

public class ServiceManager {

	private WhitelistService ws = new WhitelistService();
	private BlacklistService bs = new BlacklistService();
	private ConnectionService cs = new ConnectionService();
	private BunkerService bus = new BunkerService();
	private AttackService as = new AttackService();
	private BanListService bls = new BanListService();
	
	private static ServiceManager mInstance = null;
	
	public static ServiceManager getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new ServiceManager();
		}
		return mInstance;
	}
	
	public Object getServiceByName(String s)
	{
		switch (s) {
			case "WHITELIST_SERVICE":
			case "WHITELIST":
				return ws;
			case "BLACKLIST_SERVICE":
			case "BLACKLIST":
				return bs;
			case "CONNECTION_SERVICE":
			case "CONNECTION":
				return cs;
			case "BUNKER_SERVICE":
			case "BUNKER":
				return bus;
			case "ATTACK_SERVICE":
			case "ATTACK":
				return as;
			case "BAN_LIST_SERVICE":
			case "BAN_LIST":
				return bls;
		}
		return null;
	}
	
	public ConnectionService getConnectionService()
	{
		return cs;
	}
	
	public WhitelistService getWhitelistService()
	{
		return ws;
	}
	
	public BlacklistService getBlacklistService()
	{
		return bs;
	}
	
	public BunkerService getBunkerService()
	{
		return bus;
	}
	
	public AttackService getAttackService()
	{
		return as;
	}
	
	public BanListService getBanListService()
	{
		return bls;
	}
}
