// Stand-in for Minecraft's PacketCodec (class_9139): encodes a value into a buffer and decodes it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    static <B, V> class_9139<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    default <O> class_9139<B, O> method_56433(class_9139.class_9140<B, V, O> function) {
        return function.apply(this);
    }

    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }

    static <B, V> class_9139<B, V> method_56431(V value) {
        // The value given to encode is ignored and nothing is written; Minecraft's unit codec
        // throws when that value differs from the fixed one.
        return of((buf, v) -> { }, buf -> value);
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> f1, Function<T1, C> to) {
        return of((buf, v) -> c1.encode(buf, f1.apply(v)), buf -> to.apply(c1.decode(buf)));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, BiFunction<T1, T2, C> to) {
        return of((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
        }, buf -> to.apply(c1.decode(buf), c2.decode(buf)));
    }

    interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            Function3<T1, T2, T3, C> to) {
        return of((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
        }, buf -> to.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf)));
    }

    interface Function7<T1, T2, T3, T4, T5, T6, T7, R> {
        R apply(T1 a, T2 b, T3 c, T4 d, T5 e, T6 f, T7 g);
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7> class_9139<B, C> method_64265(
            class_9139<? super B, T1> c1, Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3, class_9139<? super B, T4> c4, Function<C, T4> f4,
            class_9139<? super B, T5> c5, Function<C, T5> f5, class_9139<? super B, T6> c6, Function<C, T6> f6,
            class_9139<? super B, T7> c7, Function<C, T7> f7, Function7<T1, T2, T3, T4, T5, T6, T7, C> to) {
        return of((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
            c4.encode(buf, f4.apply(v));
            c5.encode(buf, f5.apply(v));
            c6.encode(buf, f6.apply(v));
            c7.encode(buf, f7.apply(v));
        }, buf -> to.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf), c4.decode(buf), c5.decode(buf),
                c6.decode(buf), c7.decode(buf)));
    }

    interface Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, R> {
        R apply(T1 a, T2 b, T3 c, T4 d, T5 e, T6 f, T7 g, T8 h, T9 i);
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9> class_9139<B, C> method_67079(
            class_9139<? super B, T1> c1, Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3, class_9139<? super B, T4> c4, Function<C, T4> f4,
            class_9139<? super B, T5> c5, Function<C, T5> f5, class_9139<? super B, T6> c6, Function<C, T6> f6,
            class_9139<? super B, T7> c7, Function<C, T7> f7, class_9139<? super B, T8> c8, Function<C, T8> f8,
            class_9139<? super B, T9> c9, Function<C, T9> f9, Function9<T1, T2, T3, T4, T5, T6, T7, T8, T9, C> to) {
        return of((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
            c4.encode(buf, f4.apply(v));
            c5.encode(buf, f5.apply(v));
            c6.encode(buf, f6.apply(v));
            c7.encode(buf, f7.apply(v));
            c8.encode(buf, f8.apply(v));
            c9.encode(buf, f9.apply(v));
        }, buf -> to.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf), c4.decode(buf), c5.decode(buf),
                c6.decode(buf), c7.decode(buf), c8.decode(buf), c9.decode(buf)));
    }

    interface Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, R> {
        R apply(T1 a, T2 b, T3 c, T4 d, T5 e, T6 f, T7 g, T8 h, T9 i, T10 j);
    }

    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> class_9139<B, C> method_74966(
            class_9139<? super B, T1> c1, Function<C, T1> f1, class_9139<? super B, T2> c2, Function<C, T2> f2,
            class_9139<? super B, T3> c3, Function<C, T3> f3, class_9139<? super B, T4> c4, Function<C, T4> f4,
            class_9139<? super B, T5> c5, Function<C, T5> f5, class_9139<? super B, T6> c6, Function<C, T6> f6,
            class_9139<? super B, T7> c7, Function<C, T7> f7, class_9139<? super B, T8> c8, Function<C, T8> f8,
            class_9139<? super B, T9> c9, Function<C, T9> f9, class_9139<? super B, T10> c10, Function<C, T10> f10,
            Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, C> to) {
        return of((buf, v) -> {
            c1.encode(buf, f1.apply(v));
            c2.encode(buf, f2.apply(v));
            c3.encode(buf, f3.apply(v));
            c4.encode(buf, f4.apply(v));
            c5.encode(buf, f5.apply(v));
            c6.encode(buf, f6.apply(v));
            c7.encode(buf, f7.apply(v));
            c8.encode(buf, f8.apply(v));
            c9.encode(buf, f9.apply(v));
            c10.encode(buf, f10.apply(v));
        }, buf -> to.apply(c1.decode(buf), c2.decode(buf), c3.decode(buf), c4.decode(buf), c5.decode(buf),
                c6.decode(buf), c7.decode(buf), c8.decode(buf), c9.decode(buf), c10.decode(buf)));
    }
}
