package dead.biathlonity.config;

import java.util.Locale;

/** Wind mode; the stronger the mode, the weaker the pull of the wind value back toward zero. */
public enum WindMode {
    CALM,
    WINDY,
    STORMY;

    public String asString() {
        // The lower-case name is also used to build the translation key below.
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "message.biathlonity.wind.mode." + asString();
    }
}
