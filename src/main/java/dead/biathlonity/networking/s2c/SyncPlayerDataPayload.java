/*
 * Defines a per-player message keyed by UUID that carries isBiathlonMode, isStand, isProne,
 * transitionTarget, transitionProgress and isEntering. The codec lists seven codec-accessor pairs
 * in component order, and the constructor reference receives the decoded values in that order.
 */
package dead.biathlonity.networking.s2c;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncPlayerDataPayload(
        UUID uuid,
        boolean isBiathlonMode,
        boolean isStand,
        boolean isProne,
        int transitionTarget,
        int transitionProgress,
        boolean isEntering)
        implements class_8710 {
    public static final class_8710.class_9154<SyncPlayerDataPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "sync_player_data"));
    /**
     * The seven pairs run UUID, three booleans, two ints, then one boolean. A component added to
     * the header needs a matching pair at the same position here. method_64265 is the composer
     * also used for the seven-field Shooter record.
     */
    public static final class_9139<class_9129, SyncPlayerDataPayload> CODEC = class_9139.method_64265(
            class_4844.field_48453,
            SyncPlayerDataPayload::uuid,
            class_9135.field_48547,
            SyncPlayerDataPayload::isBiathlonMode,
            class_9135.field_48547,
            SyncPlayerDataPayload::isStand,
            class_9135.field_48547,
            SyncPlayerDataPayload::isProne,
            class_9135.field_48550,
            SyncPlayerDataPayload::transitionTarget,
            class_9135.field_48550,
            SyncPlayerDataPayload::transitionProgress,
            class_9135.field_48547,
            SyncPlayerDataPayload::isEntering,
            SyncPlayerDataPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
