// Stand-in for Minecraft's ItemStack (class_1799): an item, a count and data components.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1792) null, 0);
    public static final Codec<class_1799> field_49266 = new Codec<>() {
    };
    /** Count, then (if not empty) the item id and each component that has a packet codec. */
    public static final class_9139<class_9129, class_1799> field_49268 = class_9139.of(
            (buf, stack) -> {
                class_9135.field_48550.encode(buf, stack.method_7960() ? 0 : stack.count);
                if (stack.method_7960()) return;
                // The item goes by its string id and every component is written in full here,
                // while Minecraft writes the item's raw registry id and only the changes from the
                // item's default components.
                class_9135.field_48554.encode(buf, class_7923.field_41178.method_10221(stack.item).toString());
                class_9135.field_48550.encode(buf, stack.components.size());
                stack.components.forEach((type, value) -> {
                    class_9135.field_48554.encode(buf, class_7923.field_49658.method_10221(type).toString());
                    encodeComponent(buf, type, value);
                });
            },
            buf -> {
                int count = class_9135.field_48550.decode(buf);
                if (count <= 0) return field_8037;
                class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(class_9135.field_48554.decode(buf))).orElseThrow();
                class_1799 stack = new class_1799(item, count);
                stack.components.clear();
                int size = class_9135.field_48550.decode(buf);
                for (int i = 0; i < size; i++) {
                    class_9331<?> type = class_7923.field_49658.method_17966(class_2960.method_60654(class_9135.field_48554.decode(buf))).orElseThrow();
                    stack.components.put(type, type.method_57878().decode(buf));
                }
                return stack;
            });

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
        if (this.item != null) components.putAll(this.item.defaultComponents);
    }

    @SuppressWarnings("unchecked")
    private static <T> void encodeComponent(class_9129 buf, class_9331<T> type, Object value) {
        type.method_57878().encode(buf, (T) value);
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public class_1792 method_7909() {
        // An empty stack gives null here, where Minecraft's ItemStack gives the air item.
        return method_7960() ? null : item;
    }

    public boolean method_31574(class_1792 other) {
        return !method_7960() && item == other;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public void method_7934(int amount) {
        count -= amount;
    }

    public int method_7914() {
        return method_7960() ? 64 : item.method_7882();
    }

    /** Uses up items unless the entity is a creative player. */
    public void method_57008(int amount, class_1309 entity) {
        if (!(entity instanceof class_1657 player && player.method_68878())) method_7934(amount);
    }

    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58695(class_9331<? extends T> type, T fallback) {
        Object value = components.get(type);
        return value == null ? fallback : (T) value;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @Override
    public String toString() {
        return method_7960() ? "empty" : count + " " + item;
    }
}
