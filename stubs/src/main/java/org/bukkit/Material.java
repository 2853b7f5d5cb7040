// Stand-in for the Bukkit API, written for this project.
package org.bukkit;

/**
 * Only a few materials, with no ids or data, unlike Bukkit's Material.
 */
public enum Material {
    // blocks
    AIR, STONE, GRASS, DIRT, COBBLESTONE, WOOD, SAND, GRAVEL, LOG, GLASS, WOOL, GOLD_BLOCK, IRON_BLOCK,
    DIAMOND_BLOCK, EMERALD_BLOCK, REDSTONE_BLOCK, BEDROCK, OBSIDIAN, CHEST, ANVIL, SKULL, STAINED_GLASS_PANE,
    // items
    APPLE, ARROW, BARRIER, BOOK, BOOK_AND_QUILL(1), BREAD, COAL, DIAMOND, EMERALD, ENCHANTED_BOOK(1), ENDER_PEARL(16),
    EGG(16), FEATHER, GOLD_INGOT, IRON_INGOT, MAP, MELON_SEEDS, NAME_TAG, PAPER, REDSTONE, SKULL_ITEM, TRIPWIRE_HOOK,
    POTION(1), SPLASH_POTION(1), LINGERING_POTION(1), STICK,
    WOOD_AXE(1, 59), WOOD_SWORD(1, 59), STONE_SWORD(1, 131), IRON_SWORD(1, 250), IRON_PICKAXE(1, 250),
    DIAMOND_SWORD(1, 1561), DIAMOND_PICKAXE(1, 1561), BOW(1, 384),
    // newer name the code refers to
    PLAYER_HEAD;

    private final int maxStack;
    private final short durability;

    Material() {
        this(64, 0);
    }

    Material(int maxStack) {
        this(maxStack, 0);
    }

    Material(int maxStack, int durability) {
        this.maxStack = maxStack;
        this.durability = (short) durability;
    }

    public int getMaxStackSize() {
        return maxStack;
    }

    public short getMaxDurability() {
        return durability;
    }

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** The names here are the legacy ones, so both lookups are the same. */
    public static Material getMaterial(String name, boolean legacyName) {
        // legacyName is ignored, while Bukkit maps legacy names when it is true.
        return getMaterial(name);
    }
}
