// Stand-in for the Bukkit API, written for this project.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** 36 storage slots: 0-8 the hotbar, 9-35 the main inventory. */
public interface PlayerInventory extends Inventory {
    ItemStack[] getStorageContents();

    @Override
    HumanEntity getHolder();
}
