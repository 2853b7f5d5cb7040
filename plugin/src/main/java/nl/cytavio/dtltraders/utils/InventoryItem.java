package nl.cytavio.dtltraders.utils;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Represents an ItemStack with a set slot in an inventory
 */
public class InventoryItem {

    public final int slot;
    public final ItemStack item;

    public InventoryItem(int slot, ItemStack item) {
        this.slot = slot;
        this.item = item;
    }

    /**
     * Create instance using row and column (row + col * 9)
     *
     * @param col The column of the item
     * @param row The row of the item
     * @param item The {@link ItemStack} to set
     */
    public InventoryItem(int row, int col, ItemStack item) {
        this(row + col * 9, item);
    }

    public void insert(Inventory inv) {
        // Inserts a clone so the stored item stays separate from the one placed in the inventory,
        // and the same InventoryItem can be inserted many times.
        inv.setItem(slot, item.clone());
    }

    public void insert(ItemStack[] invContents) {
        // The slot must be an index inside invContents, or this throws
        // ArrayIndexOutOfBoundsException.
        invContents[slot] = item.clone();
    }

    public boolean isSlot(int slot) {
        if (this.slot == slot) {
            return true;
        }

        return false;
    }
}
