// Stand-in for Minecraft's EntityType (class_1299): the builder this mod calls.
package net.minecraft;

public final class class_1299<T extends class_1297> {
    private class_1299() {
    }

    public interface class_4049<T extends class_1297> {
        T create(class_1299<T> type, class_1937 world);
    }

    /**
     * Every argument is ignored; unlike Minecraft, the built type keeps no factory or size.
     */
    public static final class class_1300<T extends class_1297> {
        public static <T extends class_1297> class_1300<T> method_5903(class_1299.class_4049<T> factory, class_1311 group) {
            return new class_1300<>();
        }

        public class_1300<T> method_17687(float width, float height) {
            return this;
        }

        public class_1300<T> method_27299(int range) {
            return this;
        }

        public class_1300<T> method_5904() {
            return this;
        }

        public class_1299<T> method_5905(class_5321<class_1299<?>> key) {
            return new class_1299<>();
        }
    }
}
