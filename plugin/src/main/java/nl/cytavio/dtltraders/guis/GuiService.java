package nl.cytavio.dtltraders.guis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import nl.cytavio.dtltraders.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * Keeps each player's open GUI session with its inventory. Clicks in an open GUI are cancelled,
 * and clicks in its own slots go to the GUI.
 */
public class GuiService implements Listener {

    /**
     * Both maps are written together in open and cleared together on close, so they always hold
     * the same players.
     */
    private final Map<UUID, GUISession> sessions = new HashMap<>();
    private final Map<UUID, Inventory> inventories = new HashMap<>();

    public GuiService(Main plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Opens the session's page for its player.
     */
    public void open(GUISession session) {
        Player p = session.getPlayer();
        Inventory inv = session.getGUI().generateInventory(session);
        p.openInventory(inv);
        // Registered only now, because the previous view's close event fires inside openInventory.
        sessions.put(p.getUniqueId(), session);
        inventories.put(p.getUniqueId(), inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        UUID id = e.getWhoClicked().getUniqueId();
        GUISession session = sessions.get(id);
        // The view must still be the session's, it may have been replaced while handling this event.
        if (session == null || inventories.get(id) != e.getView().getTopInventory()) return;
        // Cancelled even for clicks in the player's own slots, so nothing can be moved or
        // shift-clicked in while a GUI is open.
        e.setCancelled(true);

        int slot = e.getRawSlot();
        // Only slots of the GUI's own inventory reach onClick. The player's slots do nothing.
        if (slot >= 0 && slot < e.getView().getTopInventory().getSize()) {
            // Shift is checked first, so a shift right-click counts as SHIFT_CLICK.
            ClickMethod clickMethod = e.isShiftClick() ? ClickMethod.SHIFT_CLICK
                    : e.isRightClick() ? ClickMethod.RIGHT : ClickMethod.LEFT;
            session.getGUI().onClick(session, slot, clickMethod);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        UUID id = e.getPlayer().getUniqueId();
        // A close event for an older inventory leaves a newer session in place.
        if (inventories.get(id) == e.getView().getTopInventory()) {
            sessions.remove(id);
            inventories.remove(id);
        }
    }

}
