// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;

/** The meta of an item: display name, lore, enchantments, flags and whether it is unbreakable. */
public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable;

    /** A fresh meta of the kind that fits the type, null for air. */
    public static CraftMetaItem forType(Material type) {
        switch (type) {
            case AIR:
                return null;
            case SKULL_ITEM:
            case PLAYER_HEAD:
                return new CraftMetaSkull();
            case POTION:
            case SPLASH_POTION:
            case LINGERING_POTION:
                return new CraftMetaPotion();
            default:
                return new CraftMetaItem();
        }
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && enchants.isEmpty() && flags.isEmpty() && !unbreakable;
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        // An empty list is stored as null, so getLore then gives null; CraftBukkit keeps the empty
        // list and gives it back.
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasEnchants() {
        return !enchants.isEmpty();
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) {
            return false;
        }
        return !Objects.equals(enchants.put(ench, level), level);
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    @Override
    public Set<ItemFlag> getItemFlags() {
        return flags.clone();
    }

    @Override
    public boolean isUnbreakable() {
        return unbreakable;
    }

    @Override
    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem copy = (CraftMetaItem) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = flags.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CraftMetaItem m = (CraftMetaItem) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && enchants.equals(m.enchants) && flags.equals(m.flags) && unbreakable == m.unbreakable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, flags, unbreakable);
    }

    /** display-name, lore, enchants {NAME: level}, flags [NAME], unbreakable; absent parts are left out. */
    public Map<String, Object> serialize() {
        // CraftBukkit writes flags under ItemFlags and the unbreakable mark under Unbreakable and
        // adds a meta-type entry; this stub uses flags and unbreakable and writes no type entry.
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", new ArrayList<>(lore));
        }
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((ench, lvl) -> e.put(ench.getName(), lvl));
            map.put("enchants", e);
        }
        if (!flags.isEmpty()) {
            List<String> f = new ArrayList<>();
            flags.forEach(flag -> f.add(flag.name()));
            map.put("flags", f);
        }
        if (unbreakable) {
            map.put("unbreakable", true);
        }
        return map;
    }

    public void deserialize(Map<String, Object> map) {
        if (map.get("display-name") != null) {
            displayName = map.get("display-name").toString();
        }
        if (map.get("lore") instanceof List) {
            List<String> l = new ArrayList<>();
            ((List<?>) map.get("lore")).forEach(line -> l.add(String.valueOf(line)));
            setLore(l);
        }
        if (map.get("enchants") instanceof Map) {
            ((Map<?, ?>) map.get("enchants")).forEach((name, lvl) -> {
                Enchantment ench = Enchantment.getByName(String.valueOf(name));
                if (ench != null && lvl instanceof Number) {
                    enchants.put(ench, ((Number) lvl).intValue());
                }
            });
        }
        if (map.get("flags") instanceof List) {
            ((List<?>) map.get("flags")).forEach(flag -> flags.add(ItemFlag.valueOf(String.valueOf(flag))));
        }
        unbreakable = Boolean.TRUE.equals(map.get("unbreakable"));
    }
}
