// Stand-in for Minecraft's TextRenderer (class_327): every character 6 pixels wide, lines 9 high.
package net.minecraft;

public class class_327 {
    /** fontHeight */
    public final int field_2000 = 9;

    /** getWidth of a string */
    public int method_1727(String text) {
        return text.length() * 6;
    }

    /** getWidth of a text */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** trimToWidth of a string */
    public String method_27523(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / 6));
    }

    /** trimToWidth of a text: the plain string, cut */
    public class_5348 method_1714(class_5348 text, int width) {
        String trimmed = method_27523(text.getString(), width);
        return () -> trimmed;
    }
}
