// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ItemStack;

/** A player's 36 storage slots: 0-8 the hotbar, 9-35 the main inventory. */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    public CraftInventoryPlayer(HumanEntity owner) {
        // The real one also has armour and off-hand slots.
        super(owner, InventoryType.PLAYER, 36, "Inventory");
    }

    @Override
    public ItemStack[] getStorageContents() {
        return getContents();
    }

    @Override
    public HumanEntity getHolder() {
        return (HumanEntity) super.getHolder();
    }
}
