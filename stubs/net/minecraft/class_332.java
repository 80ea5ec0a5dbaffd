// Stand-in for Minecraft's DrawContext (class_332): records the text drawn, at its place on screen after the
// matrix; textures, fills and items are not drawn.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final int width;
    private final int height;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final List<Drawn> drawn = new ArrayList<>();

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** One piece of text drawn: its plain string and where its left edge went. */
    public record Drawn(String text, float x, float y) {
    }

    /** The text drawn so far, in draw order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    private void record(String text, int x, int y) {
        Vector2f at = matrices.transformPosition(new Vector2f(x, y));
        drawn.add(new Drawn(text, at.x, at.y));
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return width;
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return height;
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** drawCenteredTextWithShadow of a string */
    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        record(text, centerX - renderer.method_1727(text) / 2, y);
    }

    /** drawCenteredTextWithShadow of a text */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        method_25300(renderer, text.getString(), centerX, y, color);
    }

    /** drawTextWithShadow of a string */
    public void method_25303(class_327 renderer, String text, int x, int y, int color) {
        record(text, x, y);
    }

    /** drawTextWithShadow of a text */
    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        record(text.getString(), x, y);
    }

    /** drawText of a text */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        // Colour and the shadow flag are ignored; Minecraft draws in that colour, with a shadow
        // only when the flag is set.
        record(text.getString(), x, y);
    }

    /** drawText of an ordered text */
    public void method_51430(class_327 renderer, class_5481 text, int x, int y, int color, boolean shadow) {
        record(text.getString(), x, y);
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawTexture */
    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    /** drawTexture of a region */
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    /** drawTexture of a region, tinted */
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) {
    }

    /** drawGuiTexture */
    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
    }

    /** drawGuiTexture of a region */
    public void method_70846(RenderPipeline pipeline, class_2960 sprite, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
    }

    /** drawItem */
    public void method_51427(class_1799 stack, int x, int y) {
    }

    /** drawStackOverlay */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {
    }
}
