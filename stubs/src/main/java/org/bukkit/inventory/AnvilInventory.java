// Stand-in for the Bukkit API, written for this project.
package org.bukkit.inventory;

public interface AnvilInventory extends Inventory {
    /** The text the player typed, null until something is typed. */
    String getRenameText();
}
