/*
 * Defines a message holding one boolean, isZooming, with a codec that writes and reads only that
 * flag.
 */
package dead.biathlonity.networking.c2s;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ZoomPayload(boolean isZooming) implements class_8710 {
    public static final class_8710.class_9154<ZoomPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "zoom"));
    /**
     * The single pair maps the flag through field_48547, the same field codec used by every
     * boolean component in these records.
     */
    public static final class_9139<class_2540, ZoomPayload> CODEC =
            class_9139.method_56434(class_9135.field_48547, ZoomPayload::isZooming, ZoomPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
