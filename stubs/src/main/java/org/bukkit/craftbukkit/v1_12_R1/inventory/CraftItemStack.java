// Stand-in for a game-server internal class, written for this project.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemStack {

    private CraftItemStack() {
    }

    /**
     * Keeps only type and name; CraftBukkit copies all data.
     */
    public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        String customName = meta != null && meta.hasDisplayName() ? meta.getDisplayName() : null;
        return new net.minecraft.server.v1_12_R1.ItemStack(stack.getType().name(), customName);
    }
}
