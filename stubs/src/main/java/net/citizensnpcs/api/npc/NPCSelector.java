// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.npc;

import org.bukkit.command.CommandSender;

public interface NPCSelector {

    /** The NPC the sender selected, or null. */
    NPC getSelected(CommandSender sender);
}
