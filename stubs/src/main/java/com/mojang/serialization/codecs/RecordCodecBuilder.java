// Stand-in for Mojang's DataFixerUpper RecordCodecBuilder (groups of 1, 2 and 6 fields), written from this mod's calls.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final List<MapCodec<Object>> fields;
    private final List<Function<O, Object>> getters;
    private final Function<Object[], F> make;

    private RecordCodecBuilder(List<MapCodec<Object>> fields, List<Function<O, Object>> getters,
                               Function<Object[], F> make) {
        this.fields = fields;
        this.getters = getters;
        this.make = make;
    }

    /** One field: {@code codec} read and written through {@code getter}. */
    @SuppressWarnings("unchecked")
    public static <O, F> RecordCodecBuilder<O, F> of(MapCodec<F> codec, Function<O, F> getter) {
        return new RecordCodecBuilder<>(List.of((MapCodec<Object>) codec),
                List.of((Function<O, Object>) getter), values -> (F) values[0]);
    }

    /**
     * Decoding here returns the error of the first failing field, and an exception thrown by the
     * constructor becomes an error result. DataFixerUpper instead combines the results of all
     * fields and does not catch constructor exceptions.
     */
    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new MapCodec<O>() {
            @Override
            public void encode(O value, JsonObject into) {
                for (int k = 0; k < record.fields.size(); k++) {
                    record.fields.get(k).encode(record.getters.get(k).apply(value), into);
                }
            }

            @Override
            public DataResult<O> decode(JsonObject from) {
                Object[] values = new Object[record.fields.size()];
                for (int k = 0; k < values.length; k++) {
                    DataResult<Object> result = record.fields.get(k).decode(from);
                    if (result.isError()) {
                        return result.map(v -> null);
                    }
                    values[k] = result.getOrThrow();
                }
                try {
                    return DataResult.success(record.make.apply(values));
                } catch (RuntimeException e) {
                    return DataResult.error(() -> String.valueOf(e.getMessage()));
                }
            }
        }.codec();
    }

    @SafeVarargs
    private static <O, R> RecordCodecBuilder<O, R> join(Function<Object[], R> make, RecordCodecBuilder<O, ?>... parts) {
        List<MapCodec<Object>> fields = new ArrayList<>();
        List<Function<O, Object>> getters = new ArrayList<>();
        for (RecordCodecBuilder<O, ?> part : parts) {
            fields.addAll(part.fields);
            getters.addAll(part.getters);
        }
        return new RecordCodecBuilder<>(fields, getters, make);
    }

    /** Handed to the {@code create} lambda; groups the fields. */
    public static final class Instance<O> {

        /**
         * Only groups of one, two and six fields exist in this stub, while DataFixerUpper's
         * Instance offers group for one up to sixteen fields.
         */
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(f1);
        }

        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        public <T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(
                RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
                RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }
    }

    public interface Function6<T1, T2, T3, T4, T5, T6, R> {
        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6);
    }

    /** One grouped field, waiting for its constructor. */
    public record P1<O, T1>(RecordCodecBuilder<O, T1> f1) {
        /**
         * The instance argument is ignored here, while DataFixerUpper applies the fields through
         * it.
         */
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, Function<T1, R> function) {
            return join(v -> function.apply((T1) v[0]), f1);
        }
    }

    /** Two grouped fields, waiting for their constructor. */
    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, BiFunction<T1, T2, R> function) {
            return join(v -> function.apply((T1) v[0], (T2) v[1]), f1, f2);
        }
    }

    /** Six grouped fields, waiting for their constructor. */
    public record P6<O, T1, T2, T3, T4, T5, T6>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                                                RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
        @SuppressWarnings("unchecked")
        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance,
                                                  Function6<T1, T2, T3, T4, T5, T6, R> function) {
            return join(v -> function.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]),
                    f1, f2, f3, f4, f5, f6);
        }
    }
}
