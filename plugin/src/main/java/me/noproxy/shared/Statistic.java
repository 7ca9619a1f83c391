/*
 * Contract for a numeric counter that can be incremented, reset and read as a double.
 */
package me.noproxy.shared;

public interface Statistic {
    void add();

    void reset();

    double get();

    String toString();
}
