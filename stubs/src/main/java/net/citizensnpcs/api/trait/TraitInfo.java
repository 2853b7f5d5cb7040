// Stand-in for the Citizens API, written for this project.
package net.citizensnpcs.api.trait;

public final class TraitInfo {

    private final Class<? extends Trait> traitClass;
    private final String name;

    private TraitInfo(Class<? extends Trait> traitClass, String name) {
        this.traitClass = traitClass;
        this.name = name;
    }

    public static TraitInfo create(Class<? extends Trait> traitClass) {
        TraitName name = traitClass.getAnnotation(TraitName.class);
        if (name == null) {
            throw new IllegalArgumentException(traitClass.getName() + " has no @TraitName");
        }
        return new TraitInfo(traitClass, name.value());
    }

    public Class<? extends Trait> getTraitClass() {
        return traitClass;
    }

    public String getTraitName() {
        return name;
    }
}
