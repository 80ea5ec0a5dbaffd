// Stand-in for Minecraft's DamageTypeTags (class_8103): the tag this mod checks.
package net.minecraft;

/**
 * The tag is a plain string here, not a TagKey as in Minecraft.
 */
public final class class_8103 {
    /** Damage that bypasses invulnerability. */
    public static final Object field_42242 = "bypasses_invulnerability";

    private class_8103() {
    }
}
