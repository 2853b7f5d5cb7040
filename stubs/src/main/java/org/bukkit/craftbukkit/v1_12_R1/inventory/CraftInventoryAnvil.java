// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Slots 0 and 1 are the inputs; slot 2 shows slot 0's item renamed to the typed text. */
public class CraftInventoryAnvil extends CraftInventory implements AnvilInventory {
    private String renameText;

    public CraftInventoryAnvil(InventoryHolder holder, String title) {
        super(holder, InventoryType.ANVIL, 3, title);
    }

    @Override
    public String getRenameText() {
        return renameText;
    }

    /** What the player types into the text field. */
    public void setRenameText(String text) {
        renameText = text;
        updateResult();
    }

    @Override
    public void setItem(int index, ItemStack item) {
        super.setItem(index, item);
        if (index == 0) {
            updateResult();
        }
    }

    private void updateResult() {
        ItemStack input = getItem(0);
        ItemStack result = null;
        if (input != null && renameText != null) {
            result = input.clone();
            ItemMeta meta = result.getItemMeta();
            meta.setDisplayName(renameText);
            result.setItemMeta(meta);
        }
        super.setItem(2, result);
    }
}
