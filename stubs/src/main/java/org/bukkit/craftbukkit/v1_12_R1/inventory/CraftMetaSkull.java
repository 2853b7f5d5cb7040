// Stand-in game server, written for this project.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import com.mojang.authlib.GameProfile;

import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    /** The owner's profile (with its textures), read by reflection; null when the skull has no owner. */
    private GameProfile profile;

    @Override
    public String getOwner() {
        return profile == null ? null : profile.getName();
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }
}
