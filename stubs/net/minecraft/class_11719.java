// Stand-in for Minecraft's StyleSpriteSource (class_11719): where a style's glyphs come from; not drawn here.
package net.minecraft;

public interface class_11719 {
    /** Font (class_11721): the glyphs of a font by id. */
    record class_11721(class_2960 id) implements class_11719 {
    }
}
