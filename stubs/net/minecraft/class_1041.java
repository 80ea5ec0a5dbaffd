// Stand-in for Minecraft's Window (class_1041): a fixed 854x480 window at GUI scale 2.
package net.minecraft;

public class class_1041 {
    /** getScaledWidth */
    public int method_4486() {
        return 427;
    }

    /** getScaledHeight */
    public int method_4502() {
        return 240;
    }
}
