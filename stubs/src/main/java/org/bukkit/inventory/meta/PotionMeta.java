// Stand-in for the Bukkit API, written for this project.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionData;

public interface PotionMeta extends ItemMeta {
    PotionData getBasePotionData();

    @Override
    PotionMeta clone();
}
