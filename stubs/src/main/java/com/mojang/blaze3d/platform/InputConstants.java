// Stand-in for Minecraft 26.x com.mojang.blaze3d.platform.InputConstants: key types and interned keys, no GLFW.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    private InputConstants() {}

    /** Kind of input a key code belongs to. */
    public enum Type {
        KEYSYM;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        /** The (interned) key of this type with the given code. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key: its type and code; interned, so compared by identity. */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public String toString() {
            return "key." + type.name().toLowerCase(java.util.Locale.ROOT) + "." + value;
        }
    }
}
