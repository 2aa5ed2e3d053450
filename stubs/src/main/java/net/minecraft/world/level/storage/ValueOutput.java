// Stand-in for Minecraft 26.x ValueOutput: where an entity writes its saved values.
package net.minecraft.world.level.storage;

public interface ValueOutput {
    void putString(String key, String value);

    void putDouble(String key, double value);

    void putFloat(String key, float value);
}
