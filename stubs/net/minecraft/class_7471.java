// Stand-in for Minecraft's SignedMessage (class_7471): chat signatures are not modelled; listeners get null.
package net.minecraft;

public class class_7471 {
}
