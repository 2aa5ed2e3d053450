// Stand-in for Minecraft 26.x com.mojang.blaze3d.platform.InputConstants: key types and interned keys, no GLFW.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** Input key identities: a {@link Type} and a code, interned per type. */
public final class InputConstants {
    private InputConstants() {}

    /** Kind of input a key code belongs to. */
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        /** The (interned) key of this type with the given code. */
        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    /** One key: its type and its code (a GLFW key code for {@link Type#KEYSYM}). */
    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** A short name such as {@code key.keysym.71}. */
        public String getName() {
            return "key." + type.name().toLowerCase(java.util.Locale.ROOT) + "." + value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return getName();
        }
    }
}
