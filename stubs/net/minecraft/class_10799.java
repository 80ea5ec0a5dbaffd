// Stand-in for Minecraft's RenderPipelines (class_10799): compile-only.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    /** GUI_TEXTURED */
    public static final RenderPipeline field_56883 = new RenderPipeline();

    private class_10799() {
    }
}
