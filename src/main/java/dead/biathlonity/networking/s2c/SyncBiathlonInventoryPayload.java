/*
 * Defines a message that pairs a UUID and a long revision with a list of class_1799 values. The
 * three-pair codec writes them in the order uuid, revision, items, and the constructor receives
 * them in that same order. Reordering the pairs changes the layout that both ends read.
 */
package dead.biathlonity.networking.s2c;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SyncBiathlonInventoryPayload(UUID uuid, long revision, List<class_1799> items) implements class_8710 {
    public static final class_8710.class_9154<SyncBiathlonInventoryPayload> ID =
            new class_8710.class_9154(class_2960.method_60655("biathlonity", "sync_inventory"));
    public static final class_9139<class_9129, SyncBiathlonInventoryPayload> CODEC = class_9139.method_56436(
            class_4844.field_48453,
            SyncBiathlonInventoryPayload::uuid,
            class_9135.field_48551,
            SyncBiathlonInventoryPayload::revision,
            class_1799.field_49268.method_56433(class_9135.method_56374(ArrayList::new)),
            SyncBiathlonInventoryPayload::items,
            SyncBiathlonInventoryPayload::new);

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
