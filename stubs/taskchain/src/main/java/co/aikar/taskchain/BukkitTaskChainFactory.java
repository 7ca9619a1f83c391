// Stand-in for TaskChain's co.aikar.taskchain.BukkitTaskChainFactory, written for NoProxy: sync steps run on
// the Bukkit main thread, async steps on the Bukkit scheduler's async pool.
package co.aikar.taskchain;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public final class BukkitTaskChainFactory extends TaskChainFactory {
    private final Plugin plugin;

    private BukkitTaskChainFactory(Plugin plugin) {
        this.plugin = plugin;
    }

    public static TaskChainFactory create(Plugin plugin) {
        return new BukkitTaskChainFactory(plugin);
    }

    @Override
    void runSync(Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }

    @Override
    void runAsync(Runnable task) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }
}
