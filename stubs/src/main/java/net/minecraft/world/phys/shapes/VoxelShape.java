// Stand-in for Minecraft 26.x net.minecraft.world.phys.shapes.VoxelShape: a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * Holds its boxes exactly as given, with no merging, whereas vanilla's shapes are backed by voxel
 * grids.
 */
public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    /** Bounding box of all parts; throws on an empty shape. */
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        AABB b = boxes.get(0);
        for (AABB a : boxes) b = b.minmax(a);
        return b;
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList());
    }

    /** How far {@code box} may move by {@code delta} along {@code axis}. */
    public double collide(Direction.Axis axis, AABB box, double delta) {
        for (AABB b : boxes) {
            if (Math.abs(delta) < 1.0E-7) return 0;
            if (!overlapsOthers(axis, box, b)) continue;
            if (delta > 0) {
                double gap = axis.choose(b.minX, b.minY, b.minZ) - axis.choose(box.maxX, box.maxY, box.maxZ);
                if (gap >= -1.0E-7) delta = Math.min(delta, gap);
            } else {
                double gap = axis.choose(b.maxX, b.maxY, b.maxZ) - axis.choose(box.minX, box.minY, box.minZ);
                if (gap <= 1.0E-7) delta = Math.max(delta, gap);
            }
        }
        return delta;
    }

    private static boolean overlapsOthers(Direction.Axis axis, AABB a, AABB b) {
        boolean x = axis == Direction.Axis.X || (a.minX < b.maxX - 1.0E-7 && a.maxX > b.minX + 1.0E-7);
        boolean y = axis == Direction.Axis.Y || (a.minY < b.maxY - 1.0E-7 && a.maxY > b.minY + 1.0E-7);
        boolean z = axis == Direction.Axis.Z || (a.minZ < b.maxZ - 1.0E-7 && a.maxZ > b.minZ + 1.0E-7);
        return x && y && z;
    }

    @Override
    public String toString() {
        return "VoxelShape" + boxes;
    }
}
