/*
 * 83,499 ms gives 1:23.4 with the tenths cut, not rounded. A negative time shows as zero, and
 * minutes run past 60 without becoming hours.
 */
package dead.biathlonity.timing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimingFormatTest {
    @Test
    void formatsMinutesSecondsAndTruncatedTenths() {
        assertEquals("1:23.4", TimingFormat.formatTime(83_499));
        assertEquals("0:00.0", TimingFormat.formatTime(-1_000));
        assertEquals("61:01.000", TimingFormat.formatTimeWithMillis(3_661_000));
    }
}
