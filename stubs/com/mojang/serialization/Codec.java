// Stand-in for DataFixerUpper's Codec: a type marker only, nothing is encoded or decoded through it here.
package com.mojang.serialization;

import java.util.List;

public interface Codec<T> {
    Codec<Integer> INT = new Codec<>() {
    };

    static <E> Codec<List<E>> list(Codec<E> elementCodec) {
        return new Codec<>() {
        };
    }
}
