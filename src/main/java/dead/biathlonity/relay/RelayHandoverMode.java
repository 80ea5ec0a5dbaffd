/*
 * Names the relay handover modes and maps each one to a lowercase id and a message translation
 * key.
 */
package dead.biathlonity.relay;

import java.util.Locale;

public enum RelayHandoverMode {
    DEFAULT,
    TOUCH;

    public String asString() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "message.biathlonity.relay.handover." + asString();
    }

    public static RelayHandoverMode byId(String id) {
        if (id == null) return null;
        for (RelayHandoverMode mode : values()) {
            // Trims the id and ignores case, so " Touch " matches TOUCH. A null or unknown id
            // returns null, not DEFAULT.
            if (mode.asString().equalsIgnoreCase(id.trim())) {
                return mode;
            }
        }
        return null;
    }
}
