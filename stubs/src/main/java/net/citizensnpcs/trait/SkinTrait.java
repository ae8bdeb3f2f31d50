// Stand-in for the Citizens plugin's net.citizensnpcs.trait.SkinTrait: keeps the skin's name.
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

public class SkinTrait extends Trait {
    private String skinName;

    public SkinTrait() {
        super("skintrait");
    }

    public String getSkinName() {
        return skinName;
    }

    public void setSkinName(String name, boolean forceUpdate) {
        this.skinName = name;
    }
}
