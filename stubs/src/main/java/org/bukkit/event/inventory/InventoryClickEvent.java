// Stand-in for the Bukkit API, written for this project.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a raw slot of a view: 0..top size-1 is the top inventory, then the bottom one, else outside. */
public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The inventory the raw slot lies in, or null for a click outside. */
    public Inventory getClickedInventory() {
        int top = view.getTopInventory().getSize();
        if (rawSlot >= 0 && rawSlot < top) {
            return view.getTopInventory();
        }
        if (rawSlot >= top && rawSlot < top + view.getBottomInventory().getSize()) {
            return view.getBottomInventory();
        }
        return null;
    }

    /** The slot index inside the clicked inventory. */
    public int getSlot() {
        int top = view.getTopInventory().getSize();
        // Only subtracts the top size; Bukkit's view remaps bottom raw slots so the hotbar, player
        // slots 0-8, comes last.
        return rawSlot >= top ? rawSlot - top : rawSlot;
    }

    public ItemStack getCurrentItem() {
        Inventory inv = getClickedInventory();
        return inv == null ? null : inv.getItem(getSlot());
    }

    public ItemStack getCursor() {
        return view.getCursor();
    }

    public ClickType getClick() {
        return click;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
