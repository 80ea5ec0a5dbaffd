/*
 * Checks that the relay HUD's leg clock holds its synced value while the waiting flag is set and
 * counts up from it otherwise. The state is static, so it is cleared after each test.
 */
package dead.biathlonity.client.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RelayHudStateTest {
    @AfterEach
    void clear() {
        RelayHudState.clear();
    }

    @Test
    void theLegClockIsFrozenWhileWaitingAndRunsOtherwise() throws InterruptedException {
        // A null team name reads back as "".
        RelayHudState.apply(true, null, 2, 4, 5000, 1, true, false, false);
        Thread.sleep(30);
        assertEquals(5000, RelayHudState.millis());
        assertEquals("", RelayHudState.teamName());
        RelayHudState.apply(true, "NOR", 2, 4, 5000, 1, false, false, false);
        Thread.sleep(30);
        // 5000 synced plus at least 30 ms of sleep gives at least 5030.
        assertTrue(RelayHudState.millis() >= 5030);
    }
}
