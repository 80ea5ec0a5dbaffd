// Stand-in for Minecraft's EnumProperty (class_2754): values of an enum, named by their string form.
package net.minecraft;

import java.util.Arrays;
import java.util.List;

public final class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private class_2754(String name, List<T> values) {
        super(name, values);
    }

    /** of(name, type): every constant of the enum */
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, Arrays.asList(type.getEnumConstants()));
    }

    /** of(name, type, values): only the given constants */
    @SafeVarargs
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11849(String name, Class<T> type, T... values) {
        return new class_2754<>(name, Arrays.asList(values));
    }

    @Override
    public String method_11901(T value) {
        return value.method_15434();
    }
}
