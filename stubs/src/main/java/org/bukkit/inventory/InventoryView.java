// Stand-in for the Bukkit API, written for this project.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player sees: an open inventory on top, the player's own below, and the stack on the cursor. */
public class InventoryView {
    private final Inventory top;
    private final Inventory bottom;
    private final HumanEntity player;
    private ItemStack cursor;

    public InventoryView(Inventory top, Inventory bottom, HumanEntity player) {
        this.top = top;
        this.bottom = bottom;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public String getTitle() {
        return top.getTitle();
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack item) {
        cursor = item;
    }
}
