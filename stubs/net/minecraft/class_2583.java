// Stand-in for Minecraft's Style (class_2583): the formattings set on a text; printing ignores them.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(EnumSet.noneOf(class_124.class));

    private final Set<class_124> formattings;

    private class_2583(Set<class_124> formattings) {
        this.formattings = formattings;
    }

    public class_2583 method_10977(class_124 formatting) {
        EnumSet<class_124> copy = formattings.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formattings);
        copy.add(formatting);
        return new class_2583(copy);
    }

    /** withFont: fonts are not drawn here, so the style stays as it is. */
    public class_2583 method_27704(class_11719 font) {
        // Minecraft's withFont returns a copy using this font.
        return this;
    }

    public boolean has(class_124 formatting) {
        return formattings.contains(formatting);
    }
}
