// Stand-in for Minecraft 26.x LevelReader: reads blocks and the level's height range.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    int getMinY();

    int getHeight();
}
