package codx.portal;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * One portal opening, stored as a 2D block-plane region (bottom-left corner, width, height and
 * an orientation supplying the right/up/normal basis).
 */
public final class Portal {
    public final ResourceKey<Level> dimension;
    /** The orientation's block axis stand-in; the true plane is {@link #orientation}. */
    public final Direction.Axis axis;
    /** bottomLeft is the lower-left corner of the inner frame region (inside the frame). */
    public final BlockPos bottomLeft;
    /** Inner plane width along rightDir (U extent, in blocks). */
    public final int width;
    /** Inner plane height along upDir (V extent, in blocks). */
    public final int height;
    /** The portal's footprint (see {@link PortalOrientation}). */
    public final PortalOrientation orientation;
    // Cached basis vectors from the orientation.
    private final Vec3 rightV, upV, normalV;

    public static final Codec<Portal> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceKey.codec(Registries.DIMENSION).fieldOf("dim").forGetter(p -> p.dimension),
            Direction.Axis.CODEC.fieldOf("axis").forGetter(p -> p.axis),
            BlockPos.CODEC.fieldOf("bottomLeft").forGetter(p -> p.bottomLeft),
            Codec.INT.fieldOf("width").forGetter(p -> p.width),
            Codec.INT.fieldOf("height").forGetter(p -> p.height),
            // The orientation is an optional trailing field, written only for non-vanilla-shaped
            // portals; an absent key keeps the axis-derived VERTICAL_X/Z.
            Codec.STRING.optionalFieldOf("orient").forGetter(
                p -> p.orientation.isVanillaShaped()
                    ? Optional.<String>empty() : Optional.of(p.orientation.id()))
    ).apply(i, Portal::fromSaved));

    private static Portal fromSaved(ResourceKey<Level> dim, Direction.Axis axis, BlockPos bottomLeft,
                                    int width, int height, Optional<String> orient) {
        PortalOrientation o = orient.map(PortalOrientation::byId)
            .orElseGet(() -> PortalOrientation.vertical(axis));
        return new Portal(dim, o, bottomLeft, width, height);
    }

    /** Link state; not serialized with the portal. */
    public ResourceKey<Level> destDimension;
    public BlockPos destPortalPos;
    public Portal destPortal;

    // Vertical shorthand — derives a VERTICAL_X/Z footprint from the axis.
    public Portal(ResourceKey<Level> dimension, Direction.Axis axis, BlockPos bottomLeft, int width, int height) {
        this(dimension, PortalOrientation.vertical(axis), bottomLeft, width, height);
    }

    public Portal(ResourceKey<Level> dimension, PortalOrientation orientation,
                  BlockPos bottomLeft, int width, int height) {
        this.dimension = dimension;
        this.orientation = orientation;
        this.axis = orientation.blockAxis();
        this.bottomLeft = bottomLeft;
        this.width = width;
        this.height = height;
        this.rightV = orientation.right();
        this.upV = orientation.up();
        this.normalV = orientation.normal();
    }

    /** Mark this portal as linked to a destination. Does not validate the arguments. */
    public void linkTo(ResourceKey<Level> destDim, BlockPos destPos) {
        this.destDimension = destDim;
        this.destPortalPos = destPos;
    }

    /** True if this portal has a destination position. destPortal may still be null. */
    public boolean isLinked() {
        return destPortalPos != null;
    }

    /** Clear this portal's link (destination dim/pos/resolved portal). */
    public void unlink() {
        this.destDimension = null;
        this.destPortalPos = null;
        this.destPortal = null;
    }

    /**
     * True iff the segment from->to changes sides of this portal's plane (along the plane normal)
     * and the intersection's in-plane coords are within the frame rectangle.
     */
    public boolean crossed(Vec3 from, Vec3 to) {
        Vec3 c = center();
        Vec3 n = normal();
        double fromN = from.subtract(c).dot(n);
        double toN = to.subtract(c).dot(n);
        // A value of exactly 0 counts as the non-negative side.
        if ((fromN < 0) == (toN < 0)) return false;
        double t = fromN / (fromN - toN);
        Vec3 poi = from.add(to.subtract(from).scale(t));
        Vec3 rel = poi.subtract(c);
        double a = rel.dot(right());
        double b = rel.dot(up());
        // In-plane bounds: a = U across the width; b = V up the height, with one extra block of
        // slack below the bottom edge.
        return Math.abs(a) <= width / 2.0
            && b >= -height / 2.0 - 1.0
            && b <= height / 2.0;
    }

    /** The frame's normal as a world unit vector. */
    public Vec3 normal() {
        return normalV;
    }

    /** The frame's rightDir as a world unit vector (+U across the frame). */
    public Vec3 right() {
        return rightV;
    }

    /** The frame's upDir as a world unit vector (+V up the frame). */
    public Vec3 up() {
        return upV;
    }

    /**
     * True if {@code p} is inside this portal's inner plane region (on the plane, and within
     * width x height from bottomLeft). O(1) — no mask scan.
     */
    public boolean containsBlock(BlockPos p) {
        int dx = p.getX() - bottomLeft.getX();
        int dy = p.getY() - bottomLeft.getY();
        int dz = p.getZ() - bottomLeft.getZ();
        if (dot(orientation.normalStep(), dx, dy, dz) != 0) return false; // not on the plane
        int along = dot(orientation.rightStep(), dx, dy, dz);
        int yPos = dot(orientation.upStep(), dx, dy, dz);
        return along >= 0 && along < width && yPos >= 0 && yPos < height;
    }

    private static int dot(Vec3i v, int dx, int dy, int dz) {
        return v.getX() * dx + v.getY() * dy + v.getZ() * dz;
    }

    /**
     * SRC point -> DEST transform. Maps SRC's plane-local coords (along, up, side) about this.center()
     * into destPortal.center() using destPortal's basis. Exact inverse of {@link #transformFromDest}.
     */
    public Vec3 transformToDest(Vec3 srcPoint) {
        if (destPortal == null) return null;
        Vec3 rel = srcPoint.subtract(center());
        double a = rel.dot(right());
        double b = rel.dot(up());
        double c = rel.dot(normal());
        return destPortal.center()
            .add(destPortal.right().scale(a))
            .add(destPortal.up().scale(b))
            .add(destPortal.normal().scale(c));
    }

    /** Inverse of {@link #transformToDest}: DEST point -> SRC. */
    public Vec3 transformFromDest(Vec3 destPoint) {
        if (destPortal == null) return null;
        Vec3 rel = destPoint.subtract(destPortal.center());
        double a = rel.dot(destPortal.right());
        double b = rel.dot(destPortal.up());
        double c = rel.dot(destPortal.normal());
        return center()
            .add(right().scale(a))
            .add(up().scale(b))
            .add(normal().scale(c));
    }

    /** A direction vector expressed in the SRC basis {right,up,normal} and rebuilt in dest's basis. */
    public Vec3 transformDirectionToDest(Vec3 dir) {
        if (destPortal == null) return dir;
        double a = dir.dot(right());
        double b = dir.dot(up());
        double c = dir.dot(normal());
        return destPortal.right().scale(a)
            .add(destPortal.up().scale(b))
            .add(destPortal.normal().scale(c));
    }

    /** Region center point (the center of the inner plane). */
    public Vec3 center() {
        return new Vec3(bottomLeft.getX() + 0.5, bottomLeft.getY() + 0.5, bottomLeft.getZ() + 0.5)
            .add(right().scale((width - 1) / 2.0))
            .add(up().scale((height - 1) / 2.0));
    }

    @Override
    public String toString() {
        return "Portal{dim=" + dimension.identifier() + ", axis=" + axis
            + ", bottomLeft=" + bottomLeft + ", " + width + "x" + height + ", center=" + center() + "}";
    }
}
