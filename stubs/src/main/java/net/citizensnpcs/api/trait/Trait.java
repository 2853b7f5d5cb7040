// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.trait;

import net.citizensnpcs.api.exception.NPCLoadException;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.util.DataKey;

import org.bukkit.event.Listener;

/**
 * Has no run, onSpawn, onDespawn or onRemove callbacks, unlike Citizens' Trait.
 */
public abstract class Trait implements Listener {

    private final String name;
    protected NPC npc;

    protected Trait(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public NPC getNPC() {
        return npc;
    }

    public void linkToNPC(NPC npc) {
        this.npc = npc;
    }

    public void load(DataKey key) throws NPCLoadException {
    }

    public void save(DataKey key) {
    }

    public void onAttach() {
    }
}
