// Stand-in for Minecraft's PlayerInventory (class_1661): 36 main slots with a selected hotbar slot.
package net.minecraft;

public class class_1661 {
    private final class_1799[] main = new class_1799[36];
    private final class_1657 field_7546;
    private int selected;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        java.util.Arrays.fill(main, class_1799.field_8037);
    }

    public int method_5439() {
        return main.length;
    }

    public class_1799 method_5438(int slot) {
        return main[slot];
    }

    public void method_5447(int slot, class_1799 stack) {
        main[slot] = stack;
    }

    public int method_67532() {
        return selected;
    }

    /** Puts the stack into the selected slot if free, else the first free slot; false when full. */
    public boolean method_7394(class_1799 stack) {
        // Never merges into a matching stack, unlike Minecraft, which fills those first.
        if (main[selected].method_7960()) {
            main[selected] = stack.method_7972();
            stack.method_7939(0);
            return true;
        }
        for (int i = 0; i < main.length; i++) {
            if (main[i].method_7960()) {
                main[i] = stack.method_7972();
                stack.method_7939(0);
                return true;
            }
        }
        return false;
    }
}
