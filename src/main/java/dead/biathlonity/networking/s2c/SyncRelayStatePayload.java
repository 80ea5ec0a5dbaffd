/*
 * Defines a nine-component message. It carries an active flag, a team name, leg and legCount, the
 * elapsed milliseconds for the leg, teamPlace, and three flags: waiting, handoverOpen and
 * touchReady. The codec lists one pair per component in header order, so the wire layout follows
 * the record header.
 */
package dead.biathlonity.networking.s2c;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncRelayStatePayload(
        boolean active,
        String teamName,
        int leg,
        int legCount,
        long legElapsedMs,
        int teamPlace,
        boolean waiting,
        boolean handoverOpen,
        boolean touchReady)
        implements class_8710 {
    public static final class_8710.class_9154<SyncRelayStatePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "relay_state"));
    /**
     * Nine pairs go through method_67079: booleans use field_48547, teamName uses field_48554, the
     * ints use field_48550, and legElapsedMs uses field_48551, the codec paired with every long
     * here. Several neighbouring fields share a type, so swapping two accessors, say leg and
     * legCount, would still compile but would deliver each value in the other's place.
     */
    public static final class_9139<class_9129, SyncRelayStatePayload> CODEC = class_9139.method_67079(
            class_9135.field_48547,
            SyncRelayStatePayload::active,
            class_9135.field_48554,
            SyncRelayStatePayload::teamName,
            class_9135.field_48550,
            SyncRelayStatePayload::leg,
            class_9135.field_48550,
            SyncRelayStatePayload::legCount,
            class_9135.field_48551,
            SyncRelayStatePayload::legElapsedMs,
            class_9135.field_48550,
            SyncRelayStatePayload::teamPlace,
            class_9135.field_48547,
            SyncRelayStatePayload::waiting,
            class_9135.field_48547,
            SyncRelayStatePayload::handoverOpen,
            class_9135.field_48547,
            SyncRelayStatePayload::touchReady,
            SyncRelayStatePayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
