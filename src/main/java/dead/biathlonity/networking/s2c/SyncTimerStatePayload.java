/*
 * Defines a ten-component message: timerRunning, elapsedMs, startCountdownMs, sessionRunning,
 * sessionElapsedMs, lap, place, and the flags ammoLocked, extraAmmoEnabled and relayMode. The
 * codec pairs each component with its field codec in header order and rebuilds the record through
 * the canonical constructor.
 */
package dead.biathlonity.networking.s2c;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncTimerStatePayload(
        boolean timerRunning,
        long elapsedMs,
        long startCountdownMs,
        boolean sessionRunning,
        long sessionElapsedMs,
        int lap,
        int place,
        boolean ammoLocked,
        boolean extraAmmoEnabled,
        boolean relayMode)
        implements class_8710 {
    public static final class_8710.class_9154<SyncTimerStatePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "timer_state"));
    /**
     * Ten pairs go through method_74966, which only this ten-field record uses here. The three
     * longs share field_48551, so elapsedMs, startCountdownMs and sessionElapsedMs must keep this
     * order, or their values arrive swapped with no compile error.
     */
    public static final class_9139<class_9129, SyncTimerStatePayload> CODEC = class_9139.method_74966(
            class_9135.field_48547,
            SyncTimerStatePayload::timerRunning,
            class_9135.field_48551,
            SyncTimerStatePayload::elapsedMs,
            class_9135.field_48551,
            SyncTimerStatePayload::startCountdownMs,
            class_9135.field_48547,
            SyncTimerStatePayload::sessionRunning,
            class_9135.field_48551,
            SyncTimerStatePayload::sessionElapsedMs,
            class_9135.field_48550,
            SyncTimerStatePayload::lap,
            class_9135.field_48550,
            SyncTimerStatePayload::place,
            class_9135.field_48547,
            SyncTimerStatePayload::ammoLocked,
            class_9135.field_48547,
            SyncTimerStatePayload::extraAmmoEnabled,
            class_9135.field_48547,
            SyncTimerStatePayload::relayMode,
            SyncTimerStatePayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
