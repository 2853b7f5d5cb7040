// Stand-in for the Bukkit API, written for this project.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaItem;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private CraftMetaItem meta; // null while the meta is empty

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta, of the kind that fits the type; null for air. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : CraftMetaItem.forType(type);
    }

    /**
     * Always returns true and stores any meta without checking that it suits the type, whereas
     * Bukkit returns false for meta that does not apply to the stack's type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null || ((CraftMetaItem) itemMeta).isEmpty() ? null : ((CraftMetaItem) itemMeta).clone();
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** Everything but the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability && Objects.equals(meta, other.meta);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && isSimilar((ItemStack) o) && amount == ((ItemStack) o).amount;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, durability, meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "ItemStack{" + type + " x " + amount + (durability != 0 ? ", damage " + durability : "")
                + (meta != null ? ", " + meta.serialize() : "") + "}";
    }

    /** The map a config writes for this stack. */
    public Map<String, Object> serialize() {
        // Writes amount and damage even when they are 1 and 0, and adds the "==" key itself;
        // Bukkit's serialize leaves out an amount of 1 and a damage of 0, and its config
        // serializer adds the "==" key.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("==", ItemStack.class.getName());
        map.put("type", type.name());
        map.put("amount", amount);
        map.put("damage", (int) durability);
        if (meta != null) {
            map.put("meta", meta.serialize());
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<?, ?> map) {
        Material type = Material.getMaterial(String.valueOf(map.get("type")));
        Object amount = map.get("amount");
        Object damage = map.get("damage");
        ItemStack is = new ItemStack(type == null ? Material.AIR : type,
                amount instanceof Number ? ((Number) amount).intValue() : 1,
                damage instanceof Number ? ((Number) damage).shortValue() : 0);
        if (map.get("meta") instanceof Map) {
            CraftMetaItem m = CraftMetaItem.forType(is.type);
            if (m != null) {
                m.deserialize((Map<String, Object>) map.get("meta"));
                is.setItemMeta(m);
            }
        }
        return is;
    }
}
