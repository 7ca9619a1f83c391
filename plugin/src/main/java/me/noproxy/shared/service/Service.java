/*
 * Lifecycle contract for background services: start, stop, report whether running, and give a name
 * through toString.
 */
package me.noproxy.shared.service;

public interface Service {
    boolean start();

    boolean stop();

    boolean isRunning();

    String toString();
}
