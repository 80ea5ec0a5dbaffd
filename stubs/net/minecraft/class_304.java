// Stand-in for Minecraft's KeyBinding (class_304): held state and the count of presses not yet read.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 {
    /** By translation key; a binding made again (a new client's options) takes the old one's place. */
    private static final Map<String, class_304> ALL = new LinkedHashMap<>();

    private final String translationKey;
    private final int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        // Type and category are dropped; Minecraft stores both.
        this.translationKey = translationKey;
        this.code = code;
        ALL.put(translationKey, this);
    }

    /** Every key binding, the game's and the mods'. */
    public static Collection<class_304> all() {
        return ALL.values();
    }

    /** getTranslationKey */
    public String method_1431() {
        return translationKey;
    }

    /** isPressed */
    public boolean method_1434() {
        return pressed;
    }

    /** wasPressed: true once for each press not yet read. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** The key goes down (counted as one press and held) or up. */
    public void setKeyDown(boolean down) {
        if (down && !pressed) timesPressed++;
        pressed = down;
    }

    /** matchesKey */
    public boolean method_1417(class_11908 input) {
        return input.key() == code;
    }

    /** Category (class_11900): the group a binding is listed under in the controls screen. */
    public record class_11900(class_2960 id) {
        /** create */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
