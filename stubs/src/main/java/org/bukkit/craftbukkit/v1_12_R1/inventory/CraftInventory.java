// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** An inventory of slots. A stack whose amount dropped to 0 counts as an empty slot. */
public class CraftInventory implements Inventory {
    private final ItemStack[] slots;
    private final InventoryType type;
    private final String title;
    private final InventoryHolder holder;

    public CraftInventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.slots = new ItemStack[size];
        this.type = type;
        this.title = title;
        this.holder = holder;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public int getMaxStackSize() {
        // Fixed at 64 here; CraftBukkit reads it from the underlying inventory, and
        // setMaxStackSize can change it.
        return 64;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack is = slots[index];
        if (is != null && (is.getAmount() <= 0 || is.getType() == Material.AIR)) {
            slots[index] = null;
        }
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            copy[i] = getItem(i);
        }
        return copy;
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        }
        for (int i = 0; i < slots.length; i++) {
            setItem(i, i < items.length ? items[i] : null);
        }
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int n = 0; n < items.length; n++) {
            ItemStack item = items[n];
            int left = item.getAmount();
            int max = Math.min(item.getMaxStackSize(), getMaxStackSize());
            for (int i = 0; i < slots.length && left > 0; i++) {
                ItemStack is = getItem(i);
                if (is != null && is.isSimilar(item) && is.getAmount() < max) {
                    int move = Math.min(left, max - is.getAmount());
                    is.setAmount(is.getAmount() + move);
                    left -= move;
                }
            }
            for (int i = 0; i < slots.length && left > 0; i++) {
                if (getItem(i) == null) {
                    ItemStack is = item.clone();
                    is.setAmount(Math.min(left, max));
                    slots[i] = is;
                    left -= is.getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(n, rest);
            }
        }
        return leftover;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) {
            return false;
        }
        int found = 0;
        for (int i = 0; i < slots.length; i++) {
            ItemStack is = getItem(i);
            if (is != null && is.isSimilar(item)) {
                found += is.getAmount();
            }
        }
        return found >= amount;
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) == null) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void clear() {
        Arrays.fill(slots, null);
    }

    @Override
    public Iterator<ItemStack> iterator() {
        // Iterates a snapshot of the contents, so the iterator cannot write slots back;
        // CraftBukkit's iterator reads the live slots and its set changes them.
        return Arrays.asList(getContents()).iterator();
    }
}
