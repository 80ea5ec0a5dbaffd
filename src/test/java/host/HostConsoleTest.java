/*
 * Boots the shared TestHost and expects /biathlon status to print the site link line.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HostConsoleTest {
    @Test
    void startsTheModAndAnswersACommand() {
        assertTrue(TestHost.run("console /biathlon status").contains("[console] Race site link"));
    }
}
