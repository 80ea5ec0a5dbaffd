// Stand-in for Minecraft's MutableText (class_5250): literal or translatable content with siblings and a style.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    private class_5250(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static class_5250 literal(String text) {
        return new class_5250(text, null, null, new Object[0]);
    }

    static class_5250 translatable(String key, String fallback, Object[] args) {
        return new class_5250(null, key, fallback, args == null ? new Object[0] : args);
    }

    static class_5250 copyOf(class_2561 text) {
        if (text instanceof class_5250 m) {
            class_5250 copy = new class_5250(m.literal, m.key, m.fallback, m.args);
            copy.siblings.addAll(m.siblings);
            copy.style = m.style;
            return copy;
        }
        return literal(text.getString());
    }

    /** The translation key, or null for a literal. */
    public String getKey() {
        // Here the key and args sit on the text itself; in the game they belong to its
        // translatable content, and MutableText has no getKey.
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.method_10977(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? literal : class_2477.method_10517().format(key, fallback, args));
        for (class_2561 sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public String toString() {
        // Gives the plain string, unlike MutableText, whose toString shows its content, siblings
        // and style.
        return getString();
    }
}
