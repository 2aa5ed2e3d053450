// Stand-in for Mojang's DataFixerUpper DynamicOps (bridged through Gson's JsonElement), written from this mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/**
 * A serialized format {@code T}. Codecs work on JSON; an ops only converts between JSON and {@code T}
 * ({@link JsonOps} is the identity).
 */
public interface DynamicOps<T> {

    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}
