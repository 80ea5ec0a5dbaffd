package dead.biathlonity.config;

import java.util.Locale;

/** Race mode of the practice timer: RELAY turns on the relay defaults (3 extra rounds, relay HUD and results). */
public enum RaceMode {
    DEFAULT,
    RELAY;

    public String asString() {
        // The lower-case id, e.g. "relay"; byId matches it ignoring case and surrounding spaces.
        return name().toLowerCase(Locale.ROOT);
    }

    public static RaceMode byId(String id) {
        // Returns null on null or unknown ids rather than a default; callers keep their mode.
        if (id == null) return null;
        for (RaceMode mode : values()) {
            if (mode.asString().equalsIgnoreCase(id.trim())) {
                return mode;
            }
        }
        return null;
    }
}
