// Stand-in for Fabric API's FabricDataGenerator: the packs created; with no providers nothing is written.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public final class FabricDataGenerator {
    private final List<Pack> packs = new ArrayList<>();

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    public List<Pack> packs() {
        return packs;
    }

    /** A pack that providers would be added to. */
    public static final class Pack {
    }
}
