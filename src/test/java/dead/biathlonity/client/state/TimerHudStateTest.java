/*
 * Checks TimerHudState's race, session and countdown clocks. Stopped clocks hold the synced
 * values, and running clocks move from them. The state is static and is cleared after each test.
 */
package dead.biathlonity.client.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TimerHudStateTest {
    @AfterEach
    void clear() {
        TimerHudState.clear();
    }

    @Test
    void stoppedClocksHoldTheSyncedValuesAndNegativesReadZero() throws InterruptedException {
        TimerHudState.apply(false, 5000, -3000, false, 7000, 2, 1, false, false, false);
        Thread.sleep(20);
        assertEquals(5000, TimerHudState.millis());
        // The synced countdown of -3000 reads as 0.
        assertEquals(0, TimerHudState.countdownMillis());
        assertEquals(7000, TimerHudState.sessionMillis());
    }

    @Test
    void runningClocksAdvanceAndTheCountdownRunsDownFromTheSync() throws InterruptedException {
        TimerHudState.apply(true, 1000, 3000, true, 0, 1, 0, false, false, false);
        Thread.sleep(50);
        assertTrue(TimerHudState.millis() >= 1050);
        assertTrue(TimerHudState.sessionMillis() >= 50);
        // 3000 synced minus at least 50 ms of sleep gives at most 2950.
        assertTrue(TimerHudState.countdownMillis() <= 2950);
    }
}
