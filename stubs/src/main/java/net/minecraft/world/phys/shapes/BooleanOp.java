// Stand-in for Minecraft 26.x net.minecraft.world.phys.shapes.BooleanOp: how two shapes are joined.
package net.minecraft.world.phys.shapes;

public enum BooleanOp {
    ONLY_FIRST, AND, OR
}
