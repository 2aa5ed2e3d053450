// Stand-in for Mojang's DataFixerUpper Codec (JSON only, through Gson), written from this mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {

    Codec<Integer> INT = of(JsonPrimitive::new, json -> json != null && json.isJsonPrimitive()
            && json.getAsJsonPrimitive().isNumber()
            ? DataResult.success(json.getAsNumber().intValue())
            : DataResult.error(() -> "Not a number: " + json));
    Codec<String> STRING = of(JsonPrimitive::new, json -> json != null && json.isJsonPrimitive()
            && json.getAsJsonPrimitive().isString()
            ? DataResult.success(json.getAsString())
            : DataResult.error(() -> "Not a string: " + json));

    /** Writes {@code value} as JSON; throws if it cannot be encoded. */
    JsonElement encodeJson(A value);

    /** Reads a value from {@code json} (null when absent). */
    DataResult<A> decodeJson(JsonElement json);

    /** A codec from an encoder and a decoder. */
    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, DataResult<A>> decoder) {
        return new Codec<>() {
            @Override
            public JsonElement encodeJson(A value) {
                if (value == null) {
                    throw new IllegalStateException("Cannot encode null");
                }
                return encoder.apply(value);
            }

            @Override
            public DataResult<A> decodeJson(JsonElement json) {
                return decoder.apply(json);
            }
        };
    }

    /** This codec as the required field {@code name} of a record. */
    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this);
    }

    /** This codec as an optional field: absent reads as empty, empty is not written. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void encode(Optional<A> value, JsonObject into) {
                value.ifPresent(v -> into.add(name, self.encodeJson(v)));
            }

            @Override
            public DataResult<Optional<A>> decode(JsonObject from) {
                JsonElement json = from.get(name);
                if (json == null || json.isJsonNull()) {
                    return DataResult.success(Optional.empty());
                }
                return self.decodeJson(json).map(Optional::of);
            }
        };
    }

    /** A JSON array of this codec's values. */
    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray array = new JsonArray();
            for (A element : list) {
                array.add(encodeJson(element));
            }
            return array;
        }, json -> {
            if (json == null || !json.isJsonArray()) {
                return DataResult.error(() -> "Not a list: " + json);
            }
            List<A> list = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray()) {
                DataResult<A> result = decodeJson(element);
                if (result.isError()) {
                    return result.map(a -> null);
                }
                list.add(result.getOrThrow());
            }
            return DataResult.success(Collections.unmodifiableList(list));
        });
    }

    /** This codec seen as one of {@code S}; a throw in {@code to} is a decode error. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return of(s -> encodeJson(from.apply(s)), json -> decodeJson(json).flatMap(a -> {
            try {
                return DataResult.<S>success(to.apply(a));
            } catch (RuntimeException e) {
                return DataResult.error(() -> String.valueOf(e.getMessage()));
            }
        }));
    }
}
