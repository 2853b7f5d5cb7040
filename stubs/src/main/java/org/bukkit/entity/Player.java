// Stand-in for the Bukkit API, written for this project.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {
    @Override
    String getName();

    @Override
    UUID getUniqueId();

    boolean isSneaking();

    void setSneaking(boolean sneak);

    boolean performCommand(String command);

    void updateInventory();
}
