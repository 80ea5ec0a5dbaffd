// Stand-in for Minecraft's VoxelShape (class_265): one box inside a block, or nothing.
package net.minecraft;

public final class class_265 {
    private final double[] min;
    private final double[] max;

    class_265(double[] min, double[] max) {
        this.min = min;
        this.max = max;
    }

    /** isEmpty */
    public boolean method_1110() {
        return min == null;
    }

    /**
     * raycast: where the segment from start to end first enters this shape placed at pos, or null
     * (also when the segment starts inside it). The hit point lies exactly on the face that is hit.
     */
    public class_3965 method_1092(class_243 start, class_243 end, class_2338 pos) {
        if (method_1110()) return null;
        double[] s = {start.field_1352 - pos.method_10263(), start.field_1351 - pos.method_10264(), start.field_1350 - pos.method_10260()};
        double[] d = {end.field_1352 - start.field_1352, end.field_1351 - start.field_1351, end.field_1350 - start.field_1350};
        double enter = 0.0;
        double exit = 1.0;
        int axis = -1;
        for (int i = 0; i < 3; i++) {
            if (d[i] == 0.0) {
                if (s[i] < min[i] || s[i] > max[i]) return null;
                continue;
            }
            double t1 = (min[i] - s[i]) / d[i];
            double t2 = (max[i] - s[i]) / d[i];
            if (Math.min(t1, t2) > enter) {
                enter = Math.min(t1, t2);
                axis = i;
            }
            exit = Math.min(exit, Math.max(t1, t2));
        }
        // A start inside the shape gives null here; Minecraft's raycast returns a hit just past
        // the start, marked inside the block.
        if (axis < 0 || enter > exit) return null;
        double[] hit = new double[3];
        for (int i = 0; i < 3; i++) {
            hit[i] = s[i] + d[i] * enter;
        }
        hit[axis] = d[axis] > 0 ? min[axis] : max[axis];
        class_2350 side = switch (axis) {
            case 0 -> d[0] > 0 ? class_2350.field_11039 : class_2350.field_11034;
            case 1 -> d[1] > 0 ? class_2350.field_11033 : class_2350.field_11036;
            default -> d[2] > 0 ? class_2350.field_11043 : class_2350.field_11035;
        };
        class_243 point = new class_243(hit[0] + pos.method_10263(), hit[1] + pos.method_10264(), hit[2] + pos.method_10260());
        return new class_3965(point, side, pos, false);
    }
}
