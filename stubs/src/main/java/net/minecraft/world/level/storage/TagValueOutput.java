// Stand-in for Minecraft 26.x TagValueOutput: a ValueOutput that builds a CompoundTag.
package net.minecraft.world.level.storage;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final CompoundTag tag = new CompoundTag();

    /**
     * Ignores both arguments; Minecraft's version encodes through the registries and reports
     * problems.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, RegistryAccess registries) {
        return new TagValueOutput();
    }

    @Override public void putString(String key, String value) { tag.put(key, value); }

    @Override public void putDouble(String key, double value) { tag.put(key, value); }

    @Override public void putFloat(String key, float value) { tag.put(key, value); }

    public CompoundTag buildResult() {
        return tag;
    }
}
