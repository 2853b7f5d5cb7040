// Stand-in for the Bukkit API, written for this project.
package org.bukkit.entity;

public enum EntityType {
    PLAYER
}
