/*
 * Defines a message carrying a list of Shooter records, each with a UUID, name, carpet,
 * closedMask, misses, extraAmmo and country. The outer codec wraps Shooter.CODEC in a collection
 * codec. The compact constructor turns whatever list arrives into an unmodifiable copy.
 */
package dead.biathlonity.networking.s2c;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncShootingHudPayload(List<SyncShootingHudPayload.Shooter> shooters) implements class_8710 {
    public static final class_8710.class_9154<SyncShootingHudPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "shooting_hud"));
    public static final class_9139<class_9129, SyncShootingHudPayload> CODEC = class_9139.method_56434(
            class_9135.method_56376(ArrayList::new, SyncShootingHudPayload.Shooter.CODEC),
            SyncShootingHudPayload::shooters,
            SyncShootingHudPayload::new);

    public SyncShootingHudPayload {
        // List.copyOf rejects a null list or a null element with NullPointerException and returns
        // an unmodifiable list. Later changes to the caller's list therefore do not reach this
        // record.
        shooters = List.copyOf(shooters);
    }

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Each field is a flat value, and the header order here is the order the pairs in CODEC below
     * follow.
     */
    public static record Shooter(
            UUID uuid, String name, int carpet, int closedMask, int misses, int extraAmmo, String country) {
        /**
         * Seven pairs built with the same composer as SyncPlayerDataPayload. The order is UUID,
         * name, then four ints (carpet, closedMask, misses, extraAmmo), then country, so the two
         * strings sit at the second and last positions.
         */
        public static final class_9139<class_9129, SyncShootingHudPayload.Shooter> CODEC = class_9139.method_64265(
                class_4844.field_48453,
                SyncShootingHudPayload.Shooter::uuid,
                class_9135.field_48554,
                SyncShootingHudPayload.Shooter::name,
                class_9135.field_48550,
                SyncShootingHudPayload.Shooter::carpet,
                class_9135.field_48550,
                SyncShootingHudPayload.Shooter::closedMask,
                class_9135.field_48550,
                SyncShootingHudPayload.Shooter::misses,
                class_9135.field_48550,
                SyncShootingHudPayload.Shooter::extraAmmo,
                class_9135.field_48554,
                SyncShootingHudPayload.Shooter::country,
                SyncShootingHudPayload.Shooter::new);
    }
}
