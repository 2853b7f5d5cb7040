// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.event;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.entity.Player;

public class NPCLeftClickEvent extends NPCClickEvent {

    public NPCLeftClickEvent(NPC npc, Player clicker) {
        super(npc, clicker);
    }
}
