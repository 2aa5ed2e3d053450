// Stand-in for Minecraft 26.x BlockStateProperties: the shared properties the stand-in blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = new EnumProperty<>("axis");

    private BlockStateProperties() {}
}
