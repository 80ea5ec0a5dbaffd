// Stand-in for Minecraft's ScreenHandler (class_1703): only named as a mixin target.
package net.minecraft;

public abstract class class_1703 {
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
    }
}
