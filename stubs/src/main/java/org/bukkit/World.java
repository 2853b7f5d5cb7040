// Stand-in for the Bukkit API, written for this project.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Location getSpawnLocation();

    /** Drops the item on the ground at the location. */
    void dropItem(Location location, ItemStack item);
}
