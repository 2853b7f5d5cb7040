// Stand-in for the Bukkit API, written for this project.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player using the item in a hand; the item is the live stack in the player's inventory. */
public class PlayerInteractEvent extends Event implements Cancellable {
    private final Player player;
    private final ItemStack item;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, ItemStack item, EquipmentSlot hand) {
        this.player = player;
        this.item = item;
        this.hand = hand;
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItem() {
        return item;
    }

    public EquipmentSlot getHand() {
        return hand;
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
