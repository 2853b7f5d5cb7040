// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Not cancellable here, unlike Citizens' NPCClickEvent.
 */
public abstract class NPCClickEvent extends Event {

    private final NPC npc;
    private final Player clicker;

    protected NPCClickEvent(NPC npc, Player clicker) {
        this.npc = npc;
        this.clicker = clicker;
    }

    public NPC getNPC() {
        return npc;
    }

    public Player getClicker() {
        return clicker;
    }
}
