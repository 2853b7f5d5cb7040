package nl.cytavio.dtltraders.custominventory;

import java.util.ArrayList;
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
import org.bukkit.inventory.ItemStack;

/**
 * Opens plain inventories and hands their clicks and close to a listener.
 */
public class DumbCustomInventoryService implements Listener {

    /**
     * One session per player. Opening another inventory replaces the entry.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();

    public DumbCustomInventoryService(Main plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Opens an inventory of contents.length slots holding the contents.
     */
    public void openInventory(Player p, ItemStack[] contents, String title, DumbCustomInventoryListener listener) {
        // Bukkit only accepts chest sizes that are multiples of 9 up to 54, so contents.length
        // must be one of those.
        Inventory inv = Bukkit.createInventory(null, contents.length, title);
        inv.setContents(contents);
        openInventory(p, inv, listener);
    }

    /**
     * Opens a given inventory, such as the text input's anvil.
     */
    void openInventory(Player p, Inventory inv, DumbCustomInventoryListener listener) {
        p.openInventory(inv);
        // Registered only now, because the previous view's close event fires inside openInventory.
        sessions.put(p.getUniqueId(), new Session(p, inv, listener));
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        Session session = sessions.get(e.getWhoClicked().getUniqueId());
        // The view must still be the session's, it may have been replaced while handling this event.
        if (session == null || session.inv != e.getView().getTopInventory()) return;
        int slot = e.getRawSlot();
        // Raw slots below the top inventory's size are the GUI. Higher ones are the player's own,
        // and a click outside the window (a negative slot) counts as neither.
        boolean clickedInGUI = slot >= 0 && slot < session.inv.getSize();
        // The current item is null when an empty slot is clicked.
        if (session.listener.onClick(e.getCurrentItem(), slot, clickedInGUI)) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        Session session = sessions.get(e.getPlayer().getUniqueId());
        if (session != null && session.inv == e.getView().getTopInventory()) {
            close(session);
        }
    }

    /**
     * Closes what is still open, so each listener's onClose runs.
     */
    public void onDisable() {
        // Iterates over a copy, because close removes entries from the map.
        for (Session session : new ArrayList<>(sessions.values())) {
            close(session);
            // The session is already removed, so the close event this triggers finds none and
            // onClose does not run a second time.
            session.player.closeInventory();
        }
    }

    /**
     * Ends the session before its listener runs, so the close event never reaches it twice.
     */
    private void close(Session session) {
        sessions.remove(session.player.getUniqueId());
        session.listener.onClose(session.inv.getContents());
    }

    private static class Session {
        private final Player player;
        private final Inventory inv;
        private final DumbCustomInventoryListener listener;

        private Session(Player player, Inventory inv, DumbCustomInventoryListener listener) {
            this.player = player;
            this.inv = inv;
            this.listener = listener;
        }
    }

}
