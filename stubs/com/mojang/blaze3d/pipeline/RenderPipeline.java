// Stand-in for Minecraft's RenderPipeline (blaze3d): compile-only, nothing is rendered here.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
}
