// Stand-in for Minecraft's GameMode (class_1934).
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.Locale;

public enum class_1934 implements class_3542 {
    field_9215, // survival
    field_9220, // creative
    field_9216, // adventure
    field_9219; // spectator

    private static final String[] NAMES = {"survival", "creative", "adventure", "spectator"};

    public static final Codec<class_1934> field_41676 = new Codec<>() {
    };

    public String method_8381() {
        return NAMES[ordinal()];
    }

    @Override
    public String method_15434() {
        return method_8381();
    }

    /** The game mode with this name, or null. */
    public static class_1934 method_8378(String name) {
        for (class_1934 mode : values()) {
            if (mode.method_8381().equals(name.toLowerCase(Locale.ROOT))) return mode;
        }
        return null;
    }
}
