package codx.portal.collision;

import codx.mixin.IEEntityCollisionInvoker;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Geometry for cross-portal collision: resolving a move against filtered block shapes, and
 * clipping shapes and boxes against a portal plane.
 */
public final class PortalCollisionHelper {
    /** Differences below this are floating-point noise. */
    private static final double EPSILON = 1.0E-6;

    private PortalCollisionHelper() {}

    /** A plane through {@code pos} facing {@code normal}. */
    public record Plane(Vec3 pos, Vec3 normal) {}

    /**
     * How far {@code box} may move by {@code move} against the level's block collision shapes, each
     * passed through {@code shapeFilter} first (a null result drops the shape).
     */
    public static Vec3 handleCollision(Entity entity, AABB box, Level level, Vec3 move,
                                       Function<VoxelShape, VoxelShape> shapeFilter) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (VoxelShape shape : level.getBlockCollisions(entity, box.expandTowards(move))) {
            VoxelShape filtered = shapeFilter.apply(shape);
            if (filtered != null && !filtered.isEmpty()) shapes.add(filtered);
        }
        return IEEntityCollisionInvoker.actualportals$collideWithShapes(move, box, shapes);
    }

    /** {@code attempted} where {@code result} differs from it only by floating-point noise, else {@code result}. */
    public static double fixCoordinateFloatingPointError(double attempted, double result) {
        return Math.abs(attempted - result) < EPSILON ? attempted : result;
    }

    /** True when every corner of {@code box} is on or behind the plane (against {@code normal}). */
    public static boolean isBoxFullyBehindPlane(Vec3 pos, Vec3 normal, AABB box) {
        for (double x : new double[]{box.minX, box.maxX}) {
            for (double y : new double[]{box.minY, box.maxY}) {
                for (double z : new double[]{box.minZ, box.maxZ}) {
                    if (signedDistance(x, y, z, pos, normal) > 0) return false;
                }
            }
        }
        return true;
    }

    /**
     * The part of {@code shape} behind the plane (against {@code normal}); null when nothing is left.
     * Exact for an axis-aligned normal; otherwise a box is kept whole unless it lies fully in front.
     * <p>
     * Pass 2 of {@link EntityPortalCollision} gives the destination plane a normal toward the
     * transformed eye. A transform keeps the side, so that is the side of the destination end the
     * entity does not come out of; what the part of its box already through the portal meets lies on
     * the other, exit side. So, as in pass 1 ({@link #isBoxFullyBehindPlane}), "behind" is away from
     * the eye, and behind is what is kept.
     */
    @Nullable
    public static VoxelShape clipVoxelShape(VoxelShape shape, Vec3 pos, Vec3 normal) {
        VoxelShape result = Shapes.empty();
        for (AABB box : shape.toAabbs()) {
            AABB kept = clipBox(box, pos, normal);
            if (kept != null) result = Shapes.or(result, Shapes.create(kept));
        }
        return result.isEmpty() ? null : result;
    }

    /** The part of {@code box} behind the plane, or null. */
    @Nullable
    private static AABB clipBox(AABB box, Vec3 pos, Vec3 normal) {
        boolean alongX = normal.y == 0 && normal.z == 0 && normal.x != 0;
        boolean alongY = normal.x == 0 && normal.z == 0 && normal.y != 0;
        boolean alongZ = normal.x == 0 && normal.y == 0 && normal.z != 0;
        double minX = box.minX, minY = box.minY, minZ = box.minZ;
        double maxX = box.maxX, maxY = box.maxY, maxZ = box.maxZ;
        if (alongX) {
            if (normal.x > 0) maxX = Math.min(maxX, pos.x); else minX = Math.max(minX, pos.x);
        } else if (alongY) {
            if (normal.y > 0) maxY = Math.min(maxY, pos.y); else minY = Math.max(minY, pos.y);
        } else if (alongZ) {
            if (normal.z > 0) maxZ = Math.min(maxZ, pos.z); else minZ = Math.max(minZ, pos.z);
        } else {
            return isBoxFullyBehindPlane(pos, normal.scale(-1), box) ? null : box;
        }
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) return null;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private static double signedDistance(double x, double y, double z, Vec3 pos, Vec3 normal) {
        return (x - pos.x) * normal.x + (y - pos.y) * normal.y + (z - pos.z) * normal.z;
    }
}
