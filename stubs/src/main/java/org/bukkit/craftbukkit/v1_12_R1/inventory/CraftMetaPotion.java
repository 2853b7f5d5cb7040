// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

public class CraftMetaPotion extends CraftMetaItem implements PotionMeta {
    /**
     * Water stays the base; CraftBukkit's setBasePotionData can change it.
     */
    private PotionData base = new PotionData(PotionType.WATER);

    @Override
    public PotionData getBasePotionData() {
        return base;
    }

    @Override
    public CraftMetaPotion clone() {
        return (CraftMetaPotion) super.clone();
    }
}
