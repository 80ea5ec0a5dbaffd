// Stand-in for Minecraft's ItemGroup (class_1761): built by the mod; no creative screen shows it here.
package net.minecraft;

import java.util.function.Supplier;

public final class class_1761 {
    private class_1761() {
    }

    public interface class_7704 {
        void method_45421(class_1935 item);
    }

    public interface class_7914 {
        void accept(Object displayContext, class_7704 entries);
    }

    /**
     * Icon, name and entries are ignored, unlike Minecraft, whose built group keeps them.
     */
    public static final class class_7913 {
        public class_7913 method_47320(Supplier<class_1799> icon) {
            return this;
        }

        public class_7913 method_47321(class_2561 name) {
            return this;
        }

        public class_7913 method_47317(class_7914 collector) {
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761();
        }
    }
}
