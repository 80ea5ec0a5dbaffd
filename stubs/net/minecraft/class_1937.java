// Stand-in for Minecraft's World (class_1937): block states and block entities by position (air by default),
// a step-along-the-ray raycast, spawned entities and the client flag. Sounds are compile-only.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1937 implements class_1922 {
    private final boolean isClient;
    private final Map<class_2338, class_2680> states = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final List<class_1297> entities = new ArrayList<>();
    private final class_5819 random = class_5819.method_43047();
    /** Ticks run so far; a server world advances it. */
    long time;

    public class_1937(boolean isClient) {
        this.isClient = isClient;
    }

    /** isClient */
    public boolean method_8608() {
        return isClient;
    }

    /** getTime */
    public long method_75260() {
        return time;
    }

    /** getRandom */
    public class_5819 method_8409() {
        return random;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return states.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return blockEntities.get(pos);
    }

    /**
     * setBlockState. The flags (neighbour updates, client sync) have no effect here. A new block
     * that provides a block entity gets a fresh one; a kept block's entity gets the new state.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        if (state.method_26215()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        class_2586 blockEntity = blockEntities.get(pos);
        if (old.method_26204() != state.method_26204()) {
            blockEntities.remove(pos);
            if (state.method_26204() instanceof class_2343 provider && (blockEntity = provider.method_10123(pos, state)) != null) {
                blockEntity.method_31662(this);
                blockEntities.put(pos, blockEntity);
            }
        } else if (blockEntity != null) {
            blockEntity.method_31664(state);
        }
        return true;
    }

    /** setBlockState with flags 3 */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** scheduleBlockTick: only a server world runs block ticks. */
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
    }

    /**
     * raycast: walks the blocks along the segment in order and returns the first hit on the shape
     * the context asks for, or a miss at the end point.
     */
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        double[] s = {start.field_1352, start.field_1351, start.field_1350};
        double[] d = {end.field_1352 - s[0], end.field_1351 - s[1], end.field_1350 - s[2]};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(s[i]);
            step[i] = d[i] > 0 ? 1 : -1;
            delta[i] = d[i] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / d[i]);
            next[i] = d[i] > 0 ? (cell[i] + 1 - s[i]) / d[i] : d[i] < 0 ? (s[i] - cell[i]) / -d[i] : Double.POSITIVE_INFINITY;
        }
        while (true) {
            class_2338 pos = new class_2338(cell[0], cell[1], cell[2]);
            // Only block shapes are tested; fluids are never hit, whatever fluid handling the
            // context asks for.
            class_3965 hit = context.method_17748(method_8320(pos), this, pos).method_1092(start, end, pos);
            if (hit != null) return hit;
            int axis = next[0] <= next[1] && next[0] <= next[2] ? 0 : next[1] <= next[2] ? 1 : 2;
            if (next[axis] > 1.0) break;
            cell[axis] += step[axis];
            next[axis] += delta[axis];
        }
        int axis = Math.abs(d[0]) >= Math.abs(d[1]) && Math.abs(d[0]) >= Math.abs(d[2]) ? 0 : Math.abs(d[1]) >= Math.abs(d[2]) ? 1 : 2;
        class_2350 side = switch (axis) {
            case 0 -> d[0] > 0 ? class_2350.field_11039 : class_2350.field_11034;
            case 1 -> d[1] > 0 ? class_2350.field_11033 : class_2350.field_11036;
            default -> d[2] > 0 ? class_2350.field_11043 : class_2350.field_11035;
        };
        return class_3965.method_17778(end, side, class_2338.method_49638(end));
    }

    /** spawnEntity */
    public boolean method_8649(class_1297 entity) {
        entities.add(entity);
        return true;
    }

    /** playSound at a block */
    public void method_8396(class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(source, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }

    /** playSound at a point: heard by the players of a server world, except the source */
    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }
}
