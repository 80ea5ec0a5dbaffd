// Stand-in for Minecraft's ScreenHandler (class_1703): only named as a mixin target.
package net.minecraft;

public abstract class class_1703 {
}
