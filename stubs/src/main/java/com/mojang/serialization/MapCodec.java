// Stand-in for Mojang's DataFixerUpper MapCodec, written from this mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

public abstract class MapCodec<A> {

    public abstract void encode(A value, JsonObject into);

    public abstract DataResult<A> decode(JsonObject from);

    /** This map codec as one field of a record whose getter is {@code getter}. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(this, getter);
    }

    /** A codec for a JSON object holding exactly these keys. */
    public Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            encode(value, object);
            return object;
        }, json -> json != null && json.isJsonObject()
                ? decode(json.getAsJsonObject())
                : DataResult.error(() -> "Not a JSON object: " + json));
    }

    /** A field {@code name} holding {@code codec}'s value; a missing key is an error. */
    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, JsonObject into) {
                if (value == null) {
                    throw new IllegalStateException("No value for field '" + name + "'");
                }
                into.add(name, codec.encodeJson(value));
            }

            @Override
            public DataResult<A> decode(JsonObject from) {
                JsonElement json = from.get(name);
                if (json == null || json.isJsonNull()) {
                    return DataResult.error(() -> "No key " + name + " in " + from);
                }
                return codec.decodeJson(json);
            }
        };
    }
}
