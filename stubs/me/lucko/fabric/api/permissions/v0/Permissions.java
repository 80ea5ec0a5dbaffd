// Stand-in for fabric-permissions-api's Permissions: no provider is installed, so every check answers its default.
package me.lucko.fabric.api.permissions.v0;

import java.util.function.Predicate;

import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_1297;
import net.minecraft.class_2168;

public final class Permissions {
    private Permissions() {
    }

    public static Predicate<class_2168> require(String permission, boolean defaultValue) {
        return source -> defaultValue;
    }

    /** Without a provider, the source needs the given permission level. */
    public static Predicate<class_2168> require(String permission, class_12094 defaultRequiredLevel) {
        return source -> source.method_75037().hasPermission(new class_12087.class_12089(defaultRequiredLevel));
    }

    public static boolean check(class_1297 entity, String permission, boolean defaultValue) {
        return defaultValue;
    }
}
