/*
 * Defines a message that pairs an entity UUID with a visible flag, encoded UUID first and flag
 * second.
 */
package dead.biathlonity.networking.s2c;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncRelayGlowPayload(UUID entity, boolean visible) implements class_8710 {
    public static final class_8710.class_9154<SyncRelayGlowPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "relay_glow"));
    /**
     * Uses the same two-pair composer as ChangeAmmoPayload and Entry. The UUID goes through
     * class_4844.field_48453, the codec shared by every UUID component in these records.
     */
    public static final class_9139<class_9129, SyncRelayGlowPayload> CODEC = class_9139.method_56435(
            class_4844.field_48453,
            SyncRelayGlowPayload::entity,
            class_9135.field_48547,
            SyncRelayGlowPayload::visible,
            SyncRelayGlowPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
