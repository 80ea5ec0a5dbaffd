// Stand-in for Minecraft's DamageSource (class_1282): an attacker and the type tags it is in.
package net.minecraft;

import java.util.Set;

public final class class_1282 {
    private final class_1297 attacker;
    private final Set<Object> tags;

    public class_1282(class_1297 attacker, Set<Object> tags) {
        this.attacker = attacker;
        this.tags = tags;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public boolean method_48789(Object tag) {
        return tags.contains(tag);
    }
}
