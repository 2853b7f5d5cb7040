// Stand-in for the Bukkit API, written for this project.
package org.bukkit.potion;

/**
 * Holds only the type; Bukkit's PotionData also holds the extended and upgraded flags.
 */
public final class PotionData {
    private final PotionType type;

    public PotionData(PotionType type) {
        this.type = type;
    }

    public PotionType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PotionData && ((PotionData) o).type == type;
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }
}
