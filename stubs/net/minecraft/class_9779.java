// Stand-in for Minecraft's RenderTickCounter (class_9779).
package net.minecraft;

public interface class_9779 {
    /** getTickProgress */
    float method_60637(boolean ignoreFreeze);
}
