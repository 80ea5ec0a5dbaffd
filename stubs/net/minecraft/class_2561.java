// Stand-in for Minecraft's Text (class_2561): literal and translatable text, resolved from the mods' en_us.json.
package net.minecraft;

public interface class_2561 extends class_5348 {
    /** The plain string: translations resolved, formatting left out. */
    String getString();

    default class_5250 method_27661() {
        return class_5250.copyOf(this);
    }

    static class_5250 method_43470(String literal) {
        return class_5250.literal(literal == null ? "" : literal);
    }

    static class_5250 method_43473() {
        return class_5250.literal("");
    }

    static class_5250 method_43471(String key) {
        return class_5250.translatable(key, null, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return class_5250.translatable(key, null, args);
    }

    static class_5250 method_48321(String key, String fallback) {
        return class_5250.translatable(key, fallback, new Object[0]);
    }
}
