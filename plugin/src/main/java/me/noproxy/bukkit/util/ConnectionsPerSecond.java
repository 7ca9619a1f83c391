package me.noproxy.bukkit.util;

import java.util.ArrayList;

/**
 * Counts connections in the current period and keeps the totals of the last five periods.
 */
public class ConnectionsPerSecond {

	private int connections = 0;
	private ArrayList<Double> history = new ArrayList<>();

	/**
	 * Returns the number of connections counted since the last reset.
	 * 
	 * @return connections
	 */
	public int getConnections() {
		return connections;
	}

	/**
	 * Adds one to connections in line.
	 */
	public void addConnection() {
		connections++;
	}

	/**
	 * Resets amount of connections and records it in the history
	 */
	public void resetConnectionsPerSecond() {
		// Caps the history at five entries by dropping the oldest one first.
		if (history.size() >= 5)
			history.remove(0);
		history.add((double) getConnections());
		connections = 0;
	}

	/**
	 * Calculates and returns the rolling average
	 * 
	 * @return average
	 */
	public double average() {
		double total = 0;
		for (double d : history)
			total += d;
		// Math.max keeps an empty history from dividing by zero, so the average is 0 before the
		// first reset.
		return total / Math.max(1, history.size());
	}

	/**
	 * Calculates and returns the slope
	 * 
	 * @return slope, or -1 if the history is too short
	 */
	public double getSlope() {
		// Needs five samples. For example, 10 at index 1 and 30 at index 4 give (30 - 10) / 5 = 4.
		if (getHistory().size() > 4)
			return (getHistory().get(4) - getHistory().get(1)) / 5;
		return -1;
	}

	/**
	 * Returns the history
	 * 
	 * @return {@link Double ArrayList}
	 */
	public ArrayList<Double> getHistory() {
		return history;
	}

}
