/*
 * Declares the start, stop and running-state contract for a background service.
 */
package me.noproxy.bukkit.util.service;

public interface Service {
	
	public boolean start();
	
	public boolean stop();
	
	public boolean isRunning();
	
	@Override
	public String toString();
}
