// Stand-in for Minecraft's Property (class_2769): a named block state property with its allowed values.
package net.minecraft;

import java.util.List;
import java.util.Optional;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    /** getName */
    public String method_11899() {
        return name;
    }

    /** getValues, in cycle order */
    public List<T> method_11898() {
        return values;
    }

    /** name: the string form of a value */
    public String method_11901(T value) {
        return String.valueOf(value);
    }

    /** parse: the value with this string form, or empty */
    public Optional<T> method_11900(String text) {
        return values.stream().filter(v -> method_11901(v).equals(text)).findFirst();
    }

    @Override
    public String toString() {
        return name;
    }
}
