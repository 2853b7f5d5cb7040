// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.npc;

import org.bukkit.entity.EntityType;

public interface NPCRegistry {

    NPC createNPC(EntityType type, String name);

    void deregister(NPC npc);

    NPC getById(int id);
}
