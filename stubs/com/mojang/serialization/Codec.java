// Stand-in for DataFixerUpper (not the real library): only what the DorneNo mod calls.
package com.mojang.serialization;

import java.util.function.Function;

/** Converts values to and from a plain Object form (Integer for INT). */
public interface Codec<A> {
    Codec<Integer> INT = of(o -> ((Number) o).intValue(), i -> i);

    A decode(Object raw);

    Object encode(A value);

    static <A> Codec<A> of(Function<Object, A> decoder, Function<A, Object> encoder) {
        return new Codec<>() {
            @Override
            public A decode(Object raw) {
                return decoder.apply(raw);
            }

            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(raw -> to.apply(decode(raw)), value -> encode(from.apply(value)));
    }
}
