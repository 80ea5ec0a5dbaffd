/*
 * Declares two persistent Fabric attachment types under the biathlonity namespace: one holds a
 * list of class_1799 values, and the other holds a single class_1934 value. Both are created while
 * the class initializes. register() only logs; calling it is what forces that initialization.
 */
package dead.biathlonity.registry;

import com.mojang.serialization.Codec;

import dead.biathlonity.Biathlonity;

import java.util.List;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2960;

public final class ModAttachments {
    /**
     * Codec.list wraps the element codec field_49266, so the whole list is written and read as one
     * value.
     */
    private static final Codec<List<class_1799>> KIT_CODEC =
            Codec.list(class_1799.field_49266);

    /**
     * persistent stores the attachment through the given codec when its holder is saved.
     * copyOnDeath carries it over to the new player object on respawn, so a stored kit survives
     * death.
     */
    public static final AttachmentType<List<class_1799>> BIATHLON_KIT =
            AttachmentRegistry.create(
                    class_2960.method_60655("biathlonity", "biathlon_kit"),
                    builder -> builder
                            .persistent(KIT_CODEC)
                            .copyOnDeath()
            );

    public static final AttachmentType<class_1934> BIATHLON_PREV_GAMEMODE =
            AttachmentRegistry.create(
                    class_2960.method_60655("biathlonity", "biathlon_prev_gamemode"),
                    builder -> builder
                            .persistent(class_1934.field_41676)
                            .copyOnDeath()
            );

    private ModAttachments() {
    }

    public static void register() {
        Biathlonity.LOGGER.info("Registering attachments for {}", "biathlonity");
    }
}
