// Stand-in for Minecraft's ServerWorld (class_3218): a server-side world with its server, a tick that
// advances the world time, and scheduled block ticks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();

    public class_3218(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    /** getServer */
    public MinecraftServer method_8503() {
        return server;
    }

    /** A tick already scheduled for the same block at the same position is kept, not doubled. */
    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        if (scheduledTicks.stream().noneMatch(t -> t.pos.equals(pos) && t.block == block)) {
            scheduledTicks.add(new ScheduledTick(pos, block, time + delay));
        }
    }

    /** tick: advances the time by one tick and runs the due block ticks whose block is still in place. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        time++;
        List<ScheduledTick> due = scheduledTicks.stream().filter(t -> t.time <= time).toList();
        scheduledTicks.removeAll(due);
        for (ScheduledTick tick : due) {
            class_2680 state = method_8320(tick.pos);
            if (state.method_27852(tick.block)) {
                tick.block.method_9588(state, this, tick.pos, method_8409());
            }
        }
    }

    @Override
    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        for (class_3222 player : server.method_3760().method_14571()) {
            // No distance check; Minecraft sends only to players within the sound's range.
            if (player != source && player.method_73183() == this) {
                player.field_13987.method_14364(new class_2767(class_6880.method_40223(sound), category, x, y, z, volume, pitch, 0L));
            }
        }
    }

    private record ScheduledTick(class_2338 pos, class_2248 block, long time) {
    }
}
