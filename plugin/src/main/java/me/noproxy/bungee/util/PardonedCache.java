/*
 * Keeps an in-memory list of pardoned UUID strings, filled from the database loader given at
 * construction and then adjusted by adds and removes. All lookups and comparisons ignore case.
 */
package me.noproxy.bungee.util;

import java.util.ArrayList;

import me.noproxy.bungee.mysql.PardonUser;

public class PardonedCache {
    private ArrayList<String> pardonedUUIDs = new ArrayList<>();
    private PardonUser pu;

    public PardonedCache(PardonUser pu) {
        this.pu = pu;
    }

    public void populateCache() {
        // Replaces the whole list with what the loader returns, dropping any earlier adds or
        // removes.
        pardonedUUIDs = pu.cacheUsers();
    }

    public ArrayList<String> getPardonedUUIDs() {
        return pardonedUUIDs;
    }

    public boolean contains(String UUID) {
        for (int i = 0; i <= getPardonedUUIDs().size() - 1; i++) {
            if (getPardonedUUIDs().get(i).equalsIgnoreCase(UUID)) {
                return true;
            }
        }
        return false;
    }

    public void removeUUID(String uuid) {
        for (int i = 0; i <= getPardonedUUIDs().size() - 1; i++) {
            if (uuid.equalsIgnoreCase(getPardonedUUIDs().get(i))) {
                getPardonedUUIDs().remove(i);
            }
        }
    }

    public void addUUID(String uuid) {
        boolean add = true;
        for (int i = 0; i <= getPardonedUUIDs().size() - 1; i++) {
            // The identity check lets a null uuid match a null entry without calling a method on
            // null; a UUID that differs from an entry only in case counts as a duplicate and is
            // not added.
            if (uuid == getPardonedUUIDs().get(i) || (uuid != null && uuid.equalsIgnoreCase(getPardonedUUIDs().get(i)))) {
                add = false;
            }
        }
        if (add == true) {
            getPardonedUUIDs().add(uuid);
        }
    }
}
