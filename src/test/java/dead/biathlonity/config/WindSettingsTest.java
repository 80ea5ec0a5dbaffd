/*
 * Checks WindSettings.roll using a Random whose nextDouble always returns one fixed value.
 */
package dead.biathlonity.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Random;

import org.junit.jupiter.api.Test;

class WindSettingsTest {
    private static Random fixed(double value) {
        return new Random() {
            @Override
            public double nextDouble() {
                return value;
            }
        };
    }

    @Test
    void rollPicksModesByWeight() {
        // Weights of 1, 2 and 1 out of 4 give the bands 0–0.25, 0.25–0.75 and 0.75–1 when picked
        // cumulatively, and 0.2, 0.5 and 0.9 fall one in each.
        WindSettings settings = WindSettings.of(1.0, 2.0, 1.0, 30.0);
        assertEquals(WindMode.CALM, settings.roll(fixed(0.2)));
        assertEquals(WindMode.WINDY, settings.roll(fixed(0.5)));
        assertEquals(WindMode.STORMY, settings.roll(fixed(0.9)));
        // A mode with zero weight is skipped even on a draw of 0.0, and weights that are all zero
        // are rejected.
        assertEquals(WindMode.WINDY, WindSettings.of(0.0, 1.0, 0.0, 30.0).roll(fixed(0.0)));
        assertThrows(IllegalArgumentException.class, () -> WindSettings.of(0.0, 0.0, 0.0, 30.0));
    }
}
