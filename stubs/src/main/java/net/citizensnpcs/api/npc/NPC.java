// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.npc;

import java.util.UUID;

import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Location;
import org.bukkit.entity.Entity;

public interface NPC {

    int getId();

    String getFullName();

    String getName();

    UUID getUniqueId();

    boolean hasTrait(Class<? extends Trait> traitClass);

    /** The attached trait of that class, or null. */
    <T extends Trait> T getTrait(Class<T> traitClass);

    void addTrait(Class<? extends Trait> traitClass);

    void addTrait(Trait trait);

    boolean spawn(Location location);

    boolean despawn();

    Entity getEntity();
}
