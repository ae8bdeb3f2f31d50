// Stand-in for the Citizens plugin's net.citizensnpcs.api.trait.Trait.
package net.citizensnpcs.api.trait;

public abstract class Trait {
    private final String name;

    protected Trait(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
