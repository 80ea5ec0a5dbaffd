// Stand-in for Minecraft's PlayerListHud (class_355): compile-only.
package net.minecraft;

public class class_355 {
    /** getPlayerName */
    public class_2561 method_1918(class_640 entry) {
        return class_2561.method_43470(entry.method_2966().name());
    }
}
