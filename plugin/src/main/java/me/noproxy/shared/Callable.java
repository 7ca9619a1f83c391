/*
 * Callback contract for asynchronous work, receiving either a result or the error.
 */
package me.noproxy.shared;

public interface Callable<V> {
    void onSuccess(V value);
    void onFailure(Throwable throwable);
}
