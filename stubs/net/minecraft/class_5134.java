// Stand-in for Minecraft's EntityAttributes (class_5134): the attributes this mod reads.
package net.minecraft;

public final class class_5134 {
    public static final class_6880<class_1320> field_23719 = class_6880.method_40223(new class_1320("movement_speed"));

    private class_5134() {
    }
}
