// Stand-in for Minecraft's EntityAttributeInstance (class_1324): the modifiers by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public final class class_1324 {
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();

    /**
     * Ignores the attribute: no base or computed value is kept here.
     */
    public class_1324(class_1320 attribute) {
    }

    public boolean method_6196(class_2960 id) {
        return modifiers.containsKey(id);
    }

    public boolean method_6200(class_2960 id) {
        return modifiers.remove(id) != null;
    }

    public void method_26837(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }
}
