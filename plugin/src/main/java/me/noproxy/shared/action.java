/*
 * Four list operations: listing entries, adding, removing and clearing them all.
 */
package me.noproxy.shared;

public enum action {
    LIST,
    ADD,
    REMOVE,
    CLEAR
}
