/*
 * Counts connections with an atomic counter. Each reset call appends the current count to two
 * bounded sliding windows, one of 5 values and one of 30, and then zeroes the counter. average
 * works over the short window only.
 */
package me.noproxy.bukkit.util.statistic;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import me.noproxy.shared.Statistic;

public class Connections implements Statistic {

    private AtomicInteger connections = new AtomicInteger();
    private int historySize = 5;
    private int longHistorySize = 30;
    private ArrayList<Double> history = new ArrayList<>();
    private ArrayList<Double> longHistory = new ArrayList<>();

    @Override
    public void add() {
        connections.getAndIncrement();
    }

    @Override
    public void reset() {
        // The oldest value is dropped before the append, so the list never exceeds historySize.
        // With 5 entries stored, the sixth reset removes index 0 first.
        if (history.size() >= historySize) {
            this.history.remove(0);
        }
        this.history.add(this.get());
        if (longHistory.size() >= longHistorySize) {
            longHistory.remove(0);
        }
        longHistory.add(this.get());
        // The counter is zeroed only after both windows have recorded the value, so the value is
        // recorded in both.
        this.connections.set(0);
    }

    @Override
    public double get() {
        return connections.get();
    }

    public double average() {
        double total = 0D;
        for (double d : history) total += d;
        // Math.max(1, size) keeps an empty history from dividing by zero; in that case 0 is
        // returned.
        return total / Math.max(1, history.size());
    }

    public ArrayList<Double> getHistory() {
        return history;
    }

    public ArrayList<Double> getLongHistory() {
        return longHistory;
    }
}
