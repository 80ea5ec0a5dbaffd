// Stand-in for Fabric API's PlayerLookup: every other player in the same world tracks an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    public static Collection<class_3222> all(MinecraftServer server) {
        return server.method_3760().method_14571();
    }

    public static Collection<class_3222> tracking(class_1297 entity) {
        // A world that is not a server world gives an empty list here; Fabric API throws instead.
        if (!(entity.method_73183() instanceof class_3218 world)) return java.util.List.of();
        return world.method_8503().method_3760().method_14571().stream()
                .filter(p -> p != entity && p.method_73183() == world)
                .toList();
    }
}
