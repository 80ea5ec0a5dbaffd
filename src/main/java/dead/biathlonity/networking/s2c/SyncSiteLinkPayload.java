/*
 * Defines a message carrying one boolean, unlinked, under the site_link path, encoded as a single
 * flag.
 */
package dead.biathlonity.networking.s2c;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncSiteLinkPayload(boolean unlinked) implements class_8710 {
    public static final class_8710.class_9154<SyncSiteLinkPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "site_link"));
    /**
     * One pair, built like the other single-flag records and typed over class_9129.
     */
    public static final class_9139<class_9129, SyncSiteLinkPayload> CODEC =
            class_9139.method_56434(class_9135.field_48547, SyncSiteLinkPayload::unlinked, SyncSiteLinkPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
