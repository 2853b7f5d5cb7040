// Stand-in for the Bukkit API, written for this project.
package org.bukkit.potion;

/**
 * Only a subset of Bukkit's potion types.
 */
public enum PotionType {
    WATER, AWKWARD, SPEED, STRENGTH, INSTANT_HEAL, REGEN, FIRE_RESISTANCE, NIGHT_VISION, POISON
}
