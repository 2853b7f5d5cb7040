package nl.cytavio.dtltraders.guis;

import nl.cytavio.dtltraders.Main;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * A GUI players can open. GuiService keeps the open sessions and hands the clicks to onClick.
 */
public abstract class AGUI {

    protected final Main plugin;

    public AGUI(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Called when a player clicks a slot of this GUI's inventory
     */
    public abstract void onClick(GUISession session, int slot, ClickMethod clickMethod);

    /**
     * Builds the inventory shown for the session's page.
     */
    public abstract Inventory generateInventory(GUISession session);

    /**
     * pageIndex is 0-based.
     */
    protected abstract GUISession generateSession(Player p, int pageIndex);

    public void open(Player p) {
        open(p, 0);
    }

    public void open(Player p, int pageIndex) {
        // The session is built first, and GuiService then generates and opens its inventory.
        plugin.getGuiService().open(generateSession(p, pageIndex));
    }

}
