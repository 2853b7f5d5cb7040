// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryAnvil;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player standing at the world spawn. An admin is op and has every permission; others have none. */
public class CraftPlayer implements Player {
    private final CraftServer server;
    private final String name;
    private final UUID uuid;
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    /** The view while no inventory is open: the crafting grid on top. */
    private final InventoryView ownView;
    private InventoryView open;
    private boolean op;
    private boolean sneaking;

    public CraftPlayer(CraftServer server, String name, boolean admin) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = admin;
        this.ownView = new InventoryView(new CraftInventory(this, InventoryType.CRAFTING, 5, "Crafting"), inventory, this);
        this.open = ownView;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public World getWorld() {
        return server.getWorld();
    }

    @Override
    public Location getLocation() {
        return getWorld().getSpawnLocation();
    }

    /**
     * Every permission follows op alone here, while the real player also checks attachments and
     * each permission's default.
     */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        op = value;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void setSneaking(boolean sneak) {
        sneaking = sneak;
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    /** Nothing to send: there is no client, and the console reads the inventories themselves. */
    @Override
    public void updateInventory() {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return open;
    }

    /**
     * No open event fires here, while the real player fires InventoryOpenEvent and stays out of
     * the inventory if a handler cancels it.
     */
    @Override
    public InventoryView openInventory(Inventory inv) {
        closeInventory();
        open = new InventoryView(inv, inventory, this);
        return open;
    }

    /** The view is closed before its close event fires, so a handler may open the next one. */
    @Override
    public void closeInventory() {
        InventoryView old = open;
        if (old == ownView) {
            return;
        }
        open = ownView;
        server.getPluginManager().callEvent(new InventoryCloseEvent(old));
        if (old.getCursor() != null) {
            inventory.addItem(old.getCursor());
            old.setCursor(null);
        }
    }

    /**
     * A click on a raw slot of the open view. Unless a handler cancels it, or the view was replaced meanwhile,
     * the items move: an empty cursor picks the stack up, a cursor goes onto an empty slot or merges into a
     * similar stack, otherwise the two swap; shift moves the stack into the other inventory.
     */
    public void click(int rawSlot, ClickType type) {
        InventoryView view = open;
        if (view == ownView) {
            server.print("click: " + name + " has no open inventory");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        Inventory inv = event.getClickedInventory();
        if (event.isCancelled() || open != view || inv == null) {
            return;
        }
        int slot = event.getSlot();
        ItemStack current = inv.getItem(slot);
        ItemStack cursor = view.getCursor();
        if (type.isShiftClick()) {
            if (current != null) {
                Inventory other = inv == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
                Map<Integer, ItemStack> left = other.addItem(current);
                inv.setItem(slot, left.get(0));
            }
        } else if (cursor == null) {
            view.setCursor(current);
            inv.setItem(slot, null);
        } else if (current == null) {
            inv.setItem(slot, cursor);
            view.setCursor(null);
        } else if (current.isSimilar(cursor)) {
            int move = Math.min(cursor.getAmount(),
                    Math.min(current.getMaxStackSize(), inv.getMaxStackSize()) - current.getAmount());
            if (move > 0) {
                current.setAmount(current.getAmount() + move);
                cursor.setAmount(cursor.getAmount() - move);
                view.setCursor(cursor.getAmount() > 0 ? cursor : null);
            }
        } else {
            inv.setItem(slot, cursor);
            view.setCursor(current);
        }
    }

    /** Types text into the open anvil's rename field. */
    public void type(String text) {
        Inventory top = open.getTopInventory();
        if (top instanceof CraftInventoryAnvil) {
            ((CraftInventoryAnvil) top).setRenameText(text);
        } else {
            server.print("type: " + name + " has no anvil open");
        }
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
