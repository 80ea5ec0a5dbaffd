// Stand-in for Minecraft's Screen (class_437): title, client, size and the input and tick hooks this mod overrides.
package net.minecraft;

public abstract class class_437 {
    /** title */
    protected final class_2561 field_22785;
    /** client */
    protected class_310 field_22787;
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** init */
    public void method_25423(class_310 client, int width, int height) {
        // Unlike Minecraft, this does not go on to call the screen's own init().
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** mouseClicked */
    public boolean method_25402(class_11909 click, boolean doubled) {
        return false;
    }

    /** keyPressed */
    public boolean method_25404(class_11908 input) {
        return false;
    }

    /** tick */
    public void method_25393() {
    }

    /** close */
    public void method_25419() {
        field_22787.method_1507(null);
    }
}
