/*
 * Builds a 27-slot admin menu with four buttons and routes its clicks. The buttons link the NPC
 * selected in Citizens to a shop, create a shop through an anvil text input, or edit or delete a
 * shop picked with the shop edit service's selector. Creating and deleting both end by running the
 * plugin's own /dtltraders command as the player. Opening the menu adds the player to a viewer
 * set, its close handler removes them again, and onDisable closes the inventory of every player
 * still in the set.
 */
package nl.cytavio.dtltraders.adminguis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import nl.cytavio.dtltraders.Main;
import nl.cytavio.dtltraders.citizens.TraderTrait;
import nl.cytavio.dtltraders.custominventory.DumbCustomInventoryListener;
import nl.cytavio.dtltraders.custominventory.GUITextInputListener;
import nl.cytavio.dtltraders.guis.tradegui.TradeGUI;
import nl.cytavio.dtltraders.utils.InventoryItem;
import nl.cytavio.dtltraders.utils.Utils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The trait GUI (the "ONE GUI" of /dtltraders trait): link the selected NPC to a shop, or create,
 * edit and delete shops. Only exists when Citizens is enabled.
 */
public class TraitEditService {

    /**
     * The four buttons share the second constructor argument and differ in the first (1, 3, 5, 7).
     * insert places each one into the content array, and isSlot matches a clicked slot to its
     * button.
     */
    private static final InventoryItem LINK_NPC = new InventoryItem(1, 1, Utils.createItem(Material.NAME_TAG, 1,
            0, "Link NPC", Arrays.asList(ChatColor.GRAY + "Link the NPC you selected", ChatColor.GRAY + "in Citizens to a shop.")));
    private static final InventoryItem CREATE_SHOP = new InventoryItem(3, 1, Utils.createItem(Material.EMERALD_BLOCK, 1,
            0, "Create shop", Arrays.asList(ChatColor.GRAY + "Create a new shop.")));
    private static final InventoryItem EDIT_SHOP = new InventoryItem(5, 1, Utils.createItem(Material.WOOD_AXE, 1,
            0, "Edit shop", Arrays.asList(ChatColor.GRAY + "Edit an existing shop.")));
    private static final InventoryItem DELETE_SHOP = new InventoryItem(7, 1, Utils.createItem(Material.BARRIER, 1,
            0, ChatColor.RED + "Delete shop", Arrays.asList(ChatColor.GRAY + "WARNING! This deletes the", ChatColor.GRAY + "shop without question.")));

    private final Main plugin;
    /**
     * Players who have the menu open
     */
    private final Set<Player> viewers = new HashSet<>();

    public TraitEditService(Main plugin) {
        this.plugin = plugin;
    }

    public void openTraitEditGUI(Player p) {
        // The inventory service sizes the inventory from this array's length, so it must stay a
        // multiple of 9, as Bukkit chest inventories require.
        ItemStack[] invContents = new ItemStack[3 * 9];
        LINK_NPC.insert(invContents);
        CREATE_SHOP.insert(invContents);
        EDIT_SHOP.insert(invContents);
        DELETE_SHOP.insert(invContents);

        plugin.getDumbCustomInventoryService().openInventory(p, invContents, "Trait editor",
                new DumbCustomInventoryListener() {

                    @Override
                    public void onClose(ItemStack[] contents) {
                        // The inventory service ends its session before calling this, so each
                        // opening removes the player only once.
                        viewers.remove(p);
                    }

                    @Override
                    public boolean onClick(ItemStack item, int slot, boolean clickedInGUI) {
                        // Returning true for the player's own slots cancels those clicks too, so
                        // nothing can be moved while the menu is open.
                        if (!clickedInGUI)
                            return true;
                        if (LINK_NPC.isSlot(slot)) {
                            linkNPC(p);
                        } else if (CREATE_SHOP.isSlot(slot)) {
                            createShop(p);
                        } else if (EDIT_SHOP.isSlot(slot)) {
                            // The selector is limited to TradeGUI, which is what makes the cast in
                            // the callback hold.
                            plugin.getShopEditService().selectShop(p,
                                    (guiName, gui) -> plugin.getShopEditService().editShop(p, (TradeGUI) gui), TradeGUI.class);
                        } else if (DELETE_SHOP.isSlot(slot)) {
                            // Deletion is done by running the delete command as the player with
                            // the picked shop name, not by changing the shop list here.
                            plugin.getShopEditService().selectShop(p,
                                    (guiName, gui) -> p.performCommand("dtltraders delete " + guiName), TradeGUI.class);
                        }
                        // Every click in the menu is cancelled, so the button items can never be
                        // taken out.
                        return true;
                    }
                });
        // Added only after the inventory opens. Reopening the menu (for example after cancelling
        // the anvil) fires the old view's onClose inside openInventory, and that removal must
        // happen before this add or the player would drop out of the set.
        viewers.add(p);
    }

    /**
     * Gives the selected NPC the trader trait when it lacks one, then lets the admin pick its shop.
     */
    private void linkNPC(Player p) {
        // Returns the NPC picked with /npc select, or null when the player has none.
        NPC npc = CitizensAPI.getDefaultNPCSelector().getSelected(p);
        if (npc == null) {
            p.sendMessage(ChatColor.RED + "You have no NPC selected! Select one with /npc select.");
            return;
        }
        // An NPC that already has the trait keeps it, together with the shop name it is linked to.
        if (!npc.hasTrait(TraderTrait.class)) {
            npc.addTrait(TraderTrait.class);
        }
        plugin.getCitizensHook().openGUISelectGUI(p, npc.getTrait(TraderTrait.class));
    }

    /**
     * Asks the name in an anvil (slot 2 confirms) and runs the create command with it.
     */
    private void createShop(Player p) {
        plugin.getGuiTextInputService().openTextGUI(p, "shop-name", new GUITextInputListener() {

            @Override
            public void onClose() {
            }

            @Override
            public void onClick(String text, int anvilSlot, boolean clickedInGUI) {
                // Slot 2 is the anvil's result slot. The text goes into the command unchanged, so
                // a name containing spaces reaches the command as several arguments. Any other
                // anvil click returns the player to the trait menu.
                if (anvilSlot == 2) {
                    p.performCommand("dtltraders create " + text);
                } else {
                    openTraitEditGUI(p);
                }
            }
        });
    }

    /**
     * Closes the menu for the players who have it open.
     */
    public void onDisable() {
        // Iterates over a copy because closing an inventory can run the menu's onClose, which
        // removes the player from viewers while the loop is still running.
        for (Player p : new ArrayList<>(viewers)) {
            p.closeInventory();
        }
        // Drops any entries whose close did not pass through onClose.
        viewers.clear();
    }

}
