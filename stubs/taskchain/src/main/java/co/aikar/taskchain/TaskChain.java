// Stand-in for TaskChain's co.aikar.taskchain.TaskChain, written for NoProxy: only the members NoProxy
// calls. A chain has at most one asynchronous first step (a future) and one synchronous last step.
package co.aikar.taskchain;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class TaskChain<T> {
    private final TaskChainFactory factory;
    private Supplier<? extends CompletableFuture<?>> first;
    private Consumer<Object> last;
    private boolean executed;

    TaskChain(TaskChainFactory factory) {
        this.factory = factory;
    }

    /** First step: off the main thread, obtains a future; the chain goes on with its result once it completes. */
    @SuppressWarnings("unchecked")
    public <R> TaskChain<R> asyncFirstFuture(Supplier<CompletableFuture<R>> task) {
        this.first = task;
        return (TaskChain<R>) this;
    }

    /** Last step: on the main thread, receives the previous step's result. */
    @SuppressWarnings("unchecked")
    public TaskChain<?> syncLast(Consumer<? super T> task) {
        this.last = (Consumer<Object>) task;
        return this;
    }

    /** Starts the chain; nothing runs before this is called. */
    public synchronized void execute() {
        if (executed) {
            throw new IllegalStateException("TaskChain already executed");
        }
        executed = true;
        factory.runAsync(() -> {
            Object result = null;
            try {
                if (first != null) {
                    CompletableFuture<?> future = first.get();
                    result = future == null ? null : future.get();
                }
            } catch (ExecutionException e) {
                report(e.getCause());
                return;
            } catch (Throwable t) {
                report(t);
                return;
            }
            if (last != null) {
                Object value = result;
                factory.runSync(() -> {
                    try {
                        last.accept(value);
                    } catch (Throwable t) {
                        report(t);
                    }
                });
            }
        });
    }

    private static void report(Throwable t) {
        System.err.println("TaskChain task failed:");
        t.printStackTrace();
    }
}
