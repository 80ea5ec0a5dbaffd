// Stand-in for Minecraft's CreativeInventoryScreen (class_481): only its type is checked by this mod.
package net.minecraft;

public class class_481 extends class_437 {
    public class_481() {
        super(class_2561.method_43473());
    }
}
