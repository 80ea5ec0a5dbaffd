// Stand-in for Minecraft's ItemCooldownManager (class_1796): per-item cooldowns counted in player ticks.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    /**
     * Keyed by item, unlike Minecraft, which keys cooldowns by group.
     */
    private final Map<class_1792, Integer> ends = new HashMap<>();
    private int tick;

    public boolean method_7904(class_1799 stack) {
        Integer end = ends.get(stack.method_7909());
        return end != null && end > tick;
    }

    public void method_62835(class_1799 stack, int ticks) {
        ends.put(stack.method_7909(), tick + ticks);
    }

    public void method_7903() {
        tick++;
        ends.values().removeIf(end -> end <= tick);
    }
}
