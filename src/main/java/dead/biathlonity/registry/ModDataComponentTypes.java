/*
 * Registers data component types under the biathlonity namespace; there is currently one, AMMO,
 * holding an Integer. The generic helper passes a fresh builder from method_57873 to a
 * caller-supplied operator, which adds codecs before method_57880 builds the type for
 * registration. Registration happens at class initialization, which ModItems also causes by
 * reading AMMO.
 */
package dead.biathlonity.registry;

import com.mojang.serialization.Codec;

import dead.biathlonity.Biathlonity;

import java.util.function.UnaryOperator;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

public final class ModDataComponentTypes {
    private ModDataComponentTypes() {
    }

    /**
     * Two codecs are set: Codec.INT through method_57881 and field_48550 through method_57882.
     * Both are typed for Integer, as T requires here.
     */
    public static final class_9331<Integer> AMMO = register(
            "ammo",
            builder -> builder.method_57881(Codec.INT).method_57882(class_9135.field_48550)
    );

    private static <T> class_9331<T> register(String name, UnaryOperator<class_9331.class_9332<T>> builderOperator) {
        return class_2378.method_10230(
                class_7923.field_49658,
                class_2960.method_60655("biathlonity", name),
                builderOperator.apply(class_9331.method_57873()).method_57880()
        );
    }

    public static void registerDataComponentTypes() {
        Biathlonity.LOGGER.info("Registering data component types for {}", "biathlonity");
    }
}
