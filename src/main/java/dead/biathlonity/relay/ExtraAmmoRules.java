/*
 * Resolves how many extra rounds a race grants and holds the result in one shared volatile slot.
 * activate fills the slot from site rules and the relay flag, and clear empties it. The current
 * readers return 0 or a caller-supplied fallback while the slot is empty.
 */
package dead.biathlonity.relay;

import dead.biathlonity.site.SiteRaceRules;

/**
 * Доборная обойма ({@code extraRounds*}):
 * <ul>
 *   <li>при включённом {@code SiteRaceRules.extraRounds} — {@code extraRoundsCount};</li>
 *   <li>иначе эстафета — по <b>+3</b>, обычная гонка — без доборных.</li>
 * </ul>
 */
public final class ExtraAmmoRules {
    /**
     * Volatile so that one thread's activate or clear is visible to readers on other threads.
     * Readers copy the field to a local first, so a clear between the null check and the read
     * cannot break them.
     */
    private static volatile ExtraAmmoRules current;

    private final int count;

    private ExtraAmmoRules(int count) {
        // Negative counts clamp to 0, so enabled() is false for them; a site count of -2 gives 0.
        this.count = Math.max(0, count);
    }

    public int count() {
        return count;
    }

    public boolean enabled() {
        return count > 0;
    }

    public static ExtraAmmoRules resolve(boolean extraRounds, int extraRoundsCount, boolean relay) {
        // The site flag wins when set. With extraRounds true and a count of 5, the result is 5 for
        // any race. With the flag false, a relay gets 3 and any other race gets 0.
        return new ExtraAmmoRules(extraRounds
                ? extraRoundsCount
                : (relay ? 3 : 0));
    }

    public static ExtraAmmoRules resolve(SiteRaceRules rules, boolean relay) {
        if (rules == null) {
            // Missing rules behave like a disabled site flag.
            return resolve(false, 0, relay);
        }
        return resolve(rules.extraRounds(), rules.extraRoundsCount(), relay);
    }

    public static void activate(SiteRaceRules rules, boolean relay) {
        current = resolve(rules, relay);
    }

    public static ExtraAmmoRules current() {
        return current;
    }

    public static int currentCount() {
        ExtraAmmoRules rules = current;
        return rules == null ? 0 : rules.count;
    }

    /** Эффективное extraRounds активной гонки/этапа; при отсутствии — fallback. */
    public static boolean currentEnabled(boolean fallback) {
        ExtraAmmoRules rules = current;
        return rules == null ? fallback : rules.enabled();
    }

    public static void clear() {
        current = null;
    }
}
