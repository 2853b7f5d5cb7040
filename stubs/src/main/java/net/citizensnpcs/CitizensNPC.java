// Stand-in for the Citizens plug-in's NPC, written for this project.
package net.citizensnpcs;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Entity;

class CitizensNPC implements NPC {

    private final Citizens plugin;
    private final int id;
    private final String name;
    private final UUID uuid;
    private final Map<Class<? extends Trait>, Trait> traits = new LinkedHashMap<>();
    private Entity entity;

    CitizensNPC(Citizens plugin, int id, String name, UUID uuid) {
        this.plugin = plugin;
        this.id = id;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getFullName() {
        return name;
    }

    @Override
    public String getName() {
        return ChatColor.stripColor(name);
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean hasTrait(Class<? extends Trait> traitClass) {
        return traits.containsKey(traitClass);
    }

    @Override
    public <T extends Trait> T getTrait(Class<T> traitClass) {
        return traitClass.cast(traits.get(traitClass));
    }

    @Override
    public void addTrait(Class<? extends Trait> traitClass) {
        addTrait(Citizens.newTrait(traitClass));
    }

    /** Attaches the trait, registers it for events with the Citizens plug-in and calls onAttach. */
    @Override
    public void addTrait(Trait trait) {
        trait.linkToNPC(this);
        traits.put(trait.getClass(), trait);
        Bukkit.getPluginManager().registerEvents(trait, plugin);
        trait.onAttach();
    }

    Collection<Trait> getTraits() {
        return traits.values();
    }

    @Override
    public boolean spawn(Location location) {
        // The location is ignored and no entity enters a world, while Citizens spawns the NPC's
        // entity at that location.
        entity = new CraftPlayer((CraftServer) Bukkit.getServer(), name, false);
        return true;
    }

    @Override
    public boolean despawn() {
        // Only drops the reference; Citizens removes the entity from the world.
        entity = null;
        return true;
    }

    @Override
    public Entity getEntity() {
        return entity;
    }
}
