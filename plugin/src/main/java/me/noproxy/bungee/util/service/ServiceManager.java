/*
 * Holds the single instance of each of the five services. It hands out the typed service through a
 * getter, or by name. The services are built together when the manager is first used. Their field
 * initializers look up the plugin and the config cache, so the first getInstance call has to come
 * after both exist.
 */
package me.noproxy.bungee.util.service;

public class ServiceManager {

    private WhitelistService whitelistService = new WhitelistService();
    private BlacklistService blacklistService = new BlacklistService();
    private ConnectionService connectionService = new ConnectionService();
    private BunkerService bunkerService = new BunkerService();
    private AttackService attackService = new AttackService();

    /**
     * The instance is created lazily on first access; getInstance does no locking.
     */
    private static ServiceManager mInstance = null;

    public static ServiceManager getInstance() {
        if(mInstance == null) {
            mInstance = new ServiceManager();
        }
        return mInstance;
    }

    /**
     * Accepts each service's full name, as returned by the toString methods shown here, or the
     * same name without the _SERVICE suffix. Matching is case-sensitive, an unknown name returns
     * null and a null name throws NullPointerException at the switch. Callers must cast the
     * returned Object.
     */
    public Object getServiceByName(String s) {
        switch (s) {
            case "WHITELIST_SERVICE":
                return whitelistService;
            case "BLACKLIST_SERVICE":
                return blacklistService;
            case "CONNECTION_SERVICE":
                return connectionService;
            case "BUNKER_SERVICE":
                return bunkerService;
            case "ATTACK_SERVICE":
                return attackService;
            case "WHITELIST":
                return whitelistService;
            case "BLACKLIST":
                return blacklistService;
            case "CONNECTION":
                return connectionService;
            case "BUNKER":
                return bunkerService;
            case "ATTACK":
                return attackService;
        }

        return null;
    }

    public WhitelistService getWhitelistService() {
        return whitelistService;
    }

    public BlacklistService getBlacklistService() {
        return blacklistService;
    }

    public BunkerService getBunkerService() {
        return bunkerService;
    }

    public AttackService getAttackService() {
        return attackService;
    }

    public ConnectionService getConnectionService() {
        return connectionService;
    }

}
