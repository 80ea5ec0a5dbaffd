// Stand-in for Minecraft's CameraRenderState (class_12075): compile-only.
package net.minecraft;

import org.joml.Quaternionf;

public class class_12075 {
    /** orientation */
    public Quaternionf field_63081 = new Quaternionf();
}
