// Stand-in for Minecraft 26.x net.minecraft.world.phys.shapes.Shapes: shape factories and boolean joins.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));

    private Shapes() {}

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape create(AABB box) {
        return box.getXsize() <= 0 || box.getYsize() <= 0 || box.getZsize() <= 0 ? EMPTY : new VoxelShape(List.of(box));
    }

    /**
     * Reversed corners are reordered by the AABB constructor here, where vanilla Shapes.box throws
     * when a min exceeds its max.
     */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return create(new AABB(x1, y1, z1, x2, y2, z2));
    }

    public static VoxelShape or(VoxelShape a, VoxelShape b) {
        return joinUnoptimized(a, b, BooleanOp.OR);
    }

    /** Joins two shapes box by box. */
    public static VoxelShape joinUnoptimized(VoxelShape a, VoxelShape b, BooleanOp op) {
        // OR only concatenates box lists, so overlaps stay as separate boxes; vanilla computes
        // joins on the shapes' voxel grids.
        List<AABB> out = new ArrayList<>();
        switch (op) {
            case OR -> {
                out.addAll(a.toAabbs());
                out.addAll(b.toAabbs());
            }
            case AND -> {
                for (AABB x : a.toAabbs()) for (AABB y : b.toAabbs()) {
                    if (x.intersects(y)) out.add(new AABB(Math.max(x.minX, y.minX), Math.max(x.minY, y.minY),
                            Math.max(x.minZ, y.minZ), Math.min(x.maxX, y.maxX), Math.min(x.maxY, y.maxY), Math.min(x.maxZ, y.maxZ)));
                }
            }
            case ONLY_FIRST -> {
                List<AABB> rest = new ArrayList<>(a.toAabbs());
                for (AABB cut : b.toAabbs()) {
                    List<AABB> next = new ArrayList<>();
                    for (AABB x : rest) subtract(x, cut, next);
                    rest = next;
                }
                out.addAll(rest);
            }
        }
        return out.isEmpty() ? EMPTY : new VoxelShape(out);
    }

    /** Adds the up to six pieces of {@code x} outside {@code cut}. */
    private static void subtract(AABB x, AABB cut, List<AABB> out) {
        if (!x.intersects(cut)) {
            out.add(x);
            return;
        }
        double minX = x.minX, maxX = x.maxX, minY = x.minY, maxY = x.maxY;
        if (cut.minX > minX) { out.add(new AABB(minX, x.minY, x.minZ, cut.minX, x.maxY, x.maxZ)); minX = cut.minX; }
        if (cut.maxX < maxX) { out.add(new AABB(cut.maxX, x.minY, x.minZ, maxX, x.maxY, x.maxZ)); maxX = cut.maxX; }
        if (cut.minY > minY) { out.add(new AABB(minX, minY, x.minZ, maxX, cut.minY, x.maxZ)); minY = cut.minY; }
        if (cut.maxY < maxY) { out.add(new AABB(minX, cut.maxY, x.minZ, maxX, maxY, x.maxZ)); maxY = cut.maxY; }
        if (cut.minZ > x.minZ) out.add(new AABB(minX, minY, x.minZ, maxX, maxY, cut.minZ));
        if (cut.maxZ < x.maxZ) out.add(new AABB(minX, minY, cut.maxZ, maxX, maxY, x.maxZ));
    }
}
