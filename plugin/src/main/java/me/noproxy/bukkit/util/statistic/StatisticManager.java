/*
 * Lazily created singleton that holds one Connections statistic, built once in the private
 * constructor.
 */
package me.noproxy.bukkit.util.statistic;

public class StatisticManager {

    private Connections connections;
    private static StatisticManager mInstance = null;

    public static StatisticManager getInstance() {
        // The first call creates the instance; later calls return the same one.
        if(mInstance == null) {
            mInstance = new StatisticManager();
        }
        return mInstance;
    }

    private StatisticManager() {
        this.connections = new Connections();
    }

    public Connections getConnections() {
        return connections;
    }

}
