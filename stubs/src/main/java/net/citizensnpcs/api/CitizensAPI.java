// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;
import net.citizensnpcs.api.npc.NPCSelector;
import net.citizensnpcs.api.trait.TraitFactory;

public final class CitizensAPI {

    private static TraitFactory traitFactory;
    private static NPCRegistry npcRegistry;
    private static NPCSelector npcSelector;

    private CitizensAPI() {
    }

    public static void setImplementation(TraitFactory factory, NPCRegistry registry, NPCSelector selector) {
        traitFactory = factory;
        npcRegistry = registry;
        npcSelector = selector;
    }

    /**
     * Null before setImplementation here; Citizens throws instead.
     */
    public static TraitFactory getTraitFactory() {
        return traitFactory;
    }

    public static NPCRegistry getNPCRegistry() {
        return npcRegistry;
    }

    public static NPCSelector getDefaultNPCSelector() {
        return npcSelector;
    }
}
