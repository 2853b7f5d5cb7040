// Stand-in for a game-server internal class, written for this project.
package net.minecraft.server.v1_12_R1;

public class ItemStack {

    private final String typeName;
    private final String customName;

    /**
     * @param typeName   the material's name, e.g. DIAMOND_SWORD
     * @param customName the display name, or null
     */
    public ItemStack(String typeName, String customName) {
        this.typeName = typeName;
        this.customName = customName;
    }

    /** The custom name, else the type's name in words ("DIAMOND_SWORD" gives "Diamond Sword"). */
    public String getName() {
        if (customName != null) {
            return customName;
        }
        StringBuilder sb = new StringBuilder();
        for (String word : typeName.toLowerCase().split("_")) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }
}
