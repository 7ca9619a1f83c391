// Stand-in for TaskChain's co.aikar.taskchain.TaskChainFactory, written for NoProxy: makes chains that run
// their steps on a platform's main thread ("sync") or off it ("async").
package co.aikar.taskchain;

public abstract class TaskChainFactory {
    public <T> TaskChain<T> newChain() {
        return new TaskChain<>(this);
    }

    abstract void runSync(Runnable task);

    abstract void runAsync(Runnable task);
}
