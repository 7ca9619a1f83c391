package me.noproxy.bukkit.util.service;

public class ServiceManager {

	private WhitelistService ws = new WhitelistService();
	private BlacklistService bs = new BlacklistService();
	private ConnectionService cs = new ConnectionService();
	private BunkerService bus = new BunkerService();
	private AttackService as = new AttackService();
	
	private static ServiceManager mInstance = null;
	
	public static ServiceManager getInstance()
	{
		if(mInstance == null)
		{
			mInstance = new ServiceManager();
		}
		return mInstance;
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
}
