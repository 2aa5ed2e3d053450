// Stand-in for Mojang's DataFixerUpper JsonOps, written from this mod's calls.
package com.mojang.serialization;

import com.google.gson.JsonElement;

/** Gson JSON as the serialized format. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement fromJson(JsonElement json) {
        return json;
    }

    @Override
    public JsonElement toJson(JsonElement value) {
        return value;
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
