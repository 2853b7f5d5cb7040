// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.trait;

public interface TraitFactory {

    void registerTrait(TraitInfo info);
}
