// Stand-in for Minecraft's ItemGroup (class_1761): an icon, a name and its entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public final class class_1761 {
    private final Supplier<class_1799> icon;
    private final class_2561 name;
    private final class_7914 collector;

    private class_1761(Supplier<class_1799> icon, class_2561 name, class_7914 collector) {
        this.icon = icon;
        this.name = name;
        this.collector = collector;
    }

    public class_2561 method_7737() {
        return name;
    }

    public class_1799 method_7747() {
        return icon.get();
    }

    /** The stacks the group lists. */
    public List<class_1799> method_45414() {
        List<class_1799> stacks = new ArrayList<>();
        collector.accept(null, item -> stacks.add(new class_1799(item)));
        return stacks;
    }

    public interface class_7704 {
        void method_45421(class_1935 item);
    }

    public interface class_7914 {
        void accept(Object displayContext, class_7704 entries);
    }

    public static final class class_7913 {
        private Supplier<class_1799> icon;
        private class_2561 name;
        private class_7914 collector;

        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        public class_7913 method_47321(class_2561 name) {
            this.name = name;
            return this;
        }

        public class_7913 method_47317(class_7914 collector) {
            this.collector = collector;
            return this;
        }

        public class_1761 method_47324() {
            return new class_1761(icon, name, collector);
        }
    }
}
