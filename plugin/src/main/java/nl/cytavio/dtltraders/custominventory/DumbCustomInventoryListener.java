package nl.cytavio.dtltraders.custominventory;

import org.bukkit.inventory.ItemStack;

/**
 * Receives the clicks and the close of an inventory opened through DumbCustomInventoryService.
 */
public interface DumbCustomInventoryListener {

    /**
     * Called with the inventory's contents when it is closed
     */
    void onClose(ItemStack[] contents);

    /**
     * Called for every click in the view; slot is the raw slot, clickedInGUI is false for the
     * player's own slots. Returning true cancels the click.
     */
    boolean onClick(ItemStack item, int slot, boolean clickedInGUI);

}
