/*
 * Checks that ExtraAmmoRules.resolve gives three extra rounds when the relay default is on and
 * none when it is off, and that activated site rules override that default.
 */
package dead.biathlonity.relay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dead.biathlonity.site.SiteRaceRules;

import org.junit.jupiter.api.Test;

class ExtraAmmoRulesTest {
    @Test
    void siteRulesWinOverTheRelayDefault() {
        assertEquals(3, ExtraAmmoRules.resolve(null, true).count());
        assertEquals(0, ExtraAmmoRules.resolve(null, false).count());
        SiteRaceRules none = new SiteRaceRules(3, 2, "PS", "INDIVIDUAL", "LOOP", 0L, 5, true, 0, 4);
        ExtraAmmoRules.activate(none, true);
        try {
            assertFalse(ExtraAmmoRules.currentEnabled(true));
        } finally {
            // clear() runs in finally so the activated rules do not carry into other tests, even
            // when the assertion fails.
            ExtraAmmoRules.clear();
        }
    }
}
