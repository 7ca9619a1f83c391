// Stand-in for TaskChain's co.aikar.taskchain.BungeeTaskChainFactory, written for NoProxy. BungeeCord has no
// main thread, so both sync and async steps run on the proxy's scheduler.
package co.aikar.taskchain;

import net.md_5.bungee.api.plugin.Plugin;

public final class BungeeTaskChainFactory extends TaskChainFactory {
    private final Plugin plugin;

    private BungeeTaskChainFactory(Plugin plugin) {
        this.plugin = plugin;
    }

    public static TaskChainFactory create(Plugin plugin) {
        return new BungeeTaskChainFactory(plugin);
    }

    @Override
    void runSync(Runnable task) {
        plugin.getProxy().getScheduler().runAsync(plugin, task);
    }

    @Override
    void runAsync(Runnable task) {
        plugin.getProxy().getScheduler().runAsync(plugin, task);
    }
}
