// Stand-in for Minecraft 26.x ClipContext: a block ray cast from one point to another.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
    /** Which block shape the ray tests: the outline. */
    public enum Block { OUTLINE }

    public enum Fluid { NONE }
}
