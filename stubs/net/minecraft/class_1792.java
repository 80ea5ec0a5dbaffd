// Stand-in for Minecraft's Item (class_1792): settings, default components and the use callbacks.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class class_1792 implements class_1935 {
    private final int maxCount;
    final Map<class_9331<?>, Object> defaultComponents;

    public class_1792(class_1792.class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.defaultComponents = settings.components;
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public int method_7882() {
        return maxCount;
    }

    /** Used on a block. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** Used in the air (or on a block when {@link #method_7884} passes). */
    public class_1269 method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    public void method_67187(class_1799 stack, class_1792.class_9635 context, class_10712 displayComponent,
            Consumer<class_2561> textConsumer, class_1836 type) {
    }

    /** Fabric API's FabricItem hook. */
    public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand, class_1799 oldStack, class_1799 newStack) {
        return true;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }

    public static class class_1793 {
        int maxCount = 64;
        final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.put(type, value);
            return this;
        }

        /**
         * Ignores the key, unlike Minecraft, where an item built from settings without a key
         * fails.
         */
        public class_1793 method_63686(class_5321<class_1792> key) {
            return this;
        }
    }

    /** Tooltip context: compile-only. */
    public interface class_9635 {
    }
}
