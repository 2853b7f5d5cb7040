// Stand-in for the Bukkit API, written for this project.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    String getOwner();

    @Override
    SkullMeta clone();
}
