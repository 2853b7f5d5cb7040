package nl.cytavio.dtltraders.custominventory;

import nl.cytavio.dtltraders.Main;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Asks a player for text through an anvil, opened as a custom inventory. Every click is cancelled
 * and handed to the listener with the typed text.
 */
public class GUITextInputService {

    private final Main plugin;

    public GUITextInputService(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Opens an anvil holding a paper named with the start text in slot 0.
     */
    public void openTextGUI(Player p, String text, GUITextInputListener listener) {
        // Created with InventoryType.ANVIL, so the cast to AnvilInventory in onClick holds.
        Inventory inv = Bukkit.createInventory(null, InventoryType.ANVIL, "Enter text");
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta im = paper.getItemMeta();
        // The paper's name is the text in the rename field when the anvil opens.
        im.setDisplayName(text);
        paper.setItemMeta(im);
        inv.setItem(0, paper);

        plugin.getDumbCustomInventoryService().openInventory(p, inv, new DumbCustomInventoryListener() {

            @Override
            public void onClose(ItemStack[] contents) {
                // The anvil's contents are not handed on, only the fact that it closed.
                listener.onClose();
            }

            @Override
            public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
                // Nothing typed yet keeps the start text.
                String typed = ((AnvilInventory) inv).getRenameText();
                listener.onClick(typed == null ? text : typed, slot, clickedInGUI);
                // Every click is cancelled, so the paper and the result can never be taken out of
                // the anvil.
                return true;
            }
        });
    }

    /**
     * The anvils are custom inventories, so DumbCustomInventoryService.onDisable closes them.
     */
    public void onDisable() {
    }

}
