/*
 * Checks that a DebugPassword rebuilt from its algorithm, iterations, salt and hash accepts only
 * the original password, and that NONE rejects even "".
 */
package dead.biathlonity.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DebugPasswordTest {
    @Test
    void storedPasswordVerifiesOnlyTheRightPassword() {
        DebugPassword created = DebugPassword.create("correct horse battery");
        // The way BiathlonConfig reads it back from the file.
        DebugPassword stored = DebugPassword.of(created.algorithm(), created.iterations(), created.salt(), created.hash());
        assertTrue(stored.isSet());
        assertTrue(stored.verify("correct horse battery"));
        // Differs only in the case of the last letter.
        assertFalse(stored.verify("correct horse batterY"));
        assertFalse(DebugPassword.NONE.verify(""));
    }
}
