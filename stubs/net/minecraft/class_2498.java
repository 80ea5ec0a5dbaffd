// Stand-in for Minecraft's BlockSoundGroup (class_2498): compile-only constants.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11547 = new class_2498();
    public static final class_2498 field_22146 = new class_2498();
}
