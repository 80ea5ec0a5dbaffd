// Stand-in for Minecraft's StateManager (class_2689): the properties of a block and its default state.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2689<O, S> {
    private final Map<String, class_2769<?>> properties;

    class_2689(Map<String, class_2769<?>> properties) {
        this.properties = Collections.unmodifiableMap(properties);
    }

    /** getProperties */
    public Collection<class_2769<?>> method_11659() {
        return properties.values();
    }

    /** Builder (class_2690): collects the properties in appendProperties. */
    public static class class_2690<O, S> {
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
        }

        /** add */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            // No checks here, unlike the game, which throws on a duplicate or invalid name; in
            // build a later property of the same name replaces the earlier one.
            Collections.addAll(properties, added);
            return this;
        }

        class_2689<O, S> build() {
            Map<String, class_2769<?>> byName = new LinkedHashMap<>();
            for (class_2769<?> property : properties) {
                byName.put(property.method_11899(), property);
            }
            return new class_2689<>(byName);
        }
    }
}
