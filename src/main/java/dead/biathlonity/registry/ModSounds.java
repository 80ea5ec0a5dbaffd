/*
 * Registers seven sound events under the biathlonity namespace. registerSound uses one identifier
 * both as the registry id and as the argument to method_47908, so each event's id and registry
 * entry always match. Fields are registered in declaration order when the class initializes, which
 * registerSounds() causes while only logging.
 */
package dead.biathlonity.registry;

import dead.biathlonity.Biathlonity;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class ModSounds {
    private ModSounds() {
    }

    public static final class_3414 RIFLE_SHOOT = registerSound("rifle_shoot");
    public static final class_3414 RIFLE_RELOAD = registerSound("rifle_reload");
    public static final class_3414 RIFLE_EMPTY = registerSound("rifle_empty");
    public static final class_3414 RIFLE_BOLT = registerSound("rifle_bolt");
    public static final class_3414 WRENCH = registerSound("wrench");
    public static final class_3414 HIT_TARGET = registerSound("hit_target");
    public static final class_3414 START_COUNTDOWN = registerSound("start_countdown");

    /**
     * Adding a sound needs only a new field that calls this with a new name. The name becomes the
     * path after "biathlonity:".
     */
    private static class_3414 registerSound(String name) {
        class_2960 id = class_2960.method_60655("biathlonity", name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    public static void registerSounds() {
        Biathlonity.LOGGER.info("Registering sounds for {}", "biathlonity");
    }
}
