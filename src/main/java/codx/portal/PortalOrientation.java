package codx.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

/**
 * A 2D portal's footprint — which two axes it spans and its normal — independent of where it sits
 * in the world. {@code VERTICAL_X} spans X facing ±Z, {@code VERTICAL_Z} spans Z facing ±X, and
 * {@code HORIZONTAL} spans X and Z facing ±Y.
 */
public enum PortalOrientation {
    VERTICAL_X("vertical_x", Direction.Axis.X, Direction.EAST, Direction.UP, Direction.SOUTH),
    VERTICAL_Z("vertical_z", Direction.Axis.Z, Direction.SOUTH, Direction.UP, Direction.EAST),
    /** On a floor or ceiling — spans X and Z, interior faces ±Y. */
    HORIZONTAL("horizontal", Direction.Axis.X, Direction.EAST, Direction.SOUTH, Direction.UP);

    private final String id;
    private final Direction.Axis blockAxis;
    private final Direction rightDir, upDir, normalDir;
    private final Vec3i rightStep, upStep, normalStep;
    private final Vec3 rightVec, upVec, normalVec;

    PortalOrientation(String id, Direction.Axis blockAxis,
                      Direction rightDir, Direction upDir, Direction normalDir) {
        this.id = id;
        this.blockAxis = blockAxis;
        this.rightDir = rightDir;
        this.upDir = upDir;
        this.normalDir = normalDir;
        this.rightStep = step(rightDir);
        this.upStep = step(upDir);
        this.normalStep = step(normalDir);
        this.rightVec = new Vec3(rightStep.getX(), rightStep.getY(), rightStep.getZ());
        this.upVec = new Vec3(upStep.getX(), upStep.getY(), upStep.getZ());
        this.normalVec = new Vec3(normalStep.getX(), normalStep.getY(), normalStep.getZ());
    }

    private static Vec3i step(Direction d) {
        return switch (d) {
            case EAST -> new Vec3i(1, 0, 0);
            case WEST -> new Vec3i(-1, 0, 0);
            case UP -> new Vec3i(0, 1, 0);
            case DOWN -> new Vec3i(0, -1, 0);
            case SOUTH -> new Vec3i(0, 0, 1);
            case NORTH -> new Vec3i(0, 0, -1);
        };
    }

    /** The footprint for a vertical portal spanning {@code axis} (X or Z). */
    public static PortalOrientation vertical(Direction.Axis axis) {
        return axis == Direction.Axis.X ? VERTICAL_X : VERTICAL_Z;
    }

    /** The footprint by its stable id (for serialization). Unknown ids fall back to VERTICAL_X. */
    public static PortalOrientation byId(String id) {
        for (PortalOrientation o : values()) if (o.id.equalsIgnoreCase(id)) return o;
        return VERTICAL_X;
    }

    public String id() {
        return id;
    }

    /** The block axis stand-in — the spanned axis for a vertical portal, X for {@link #HORIZONTAL}. */
    public Direction.Axis blockAxis() {
        return blockAxis;
    }

    /** Whether this footprint is a frame on a vertical wall (anything but {@link #HORIZONTAL}). */
    public boolean isVanillaShaped() {
        return this != HORIZONTAL;
    }

    // ------------------------------------------------------------------
    // Basis
    // ------------------------------------------------------------------

    /** The frame's U direction (+U across the frame), as a cardinal Direction. */
    public Direction rightDir() {
        return rightDir;
    }

    /** The frame's V direction (+V up the frame), as a cardinal Direction. */
    public Direction upDir() {
        return upDir;
    }

    /** The frame's normal direction, as a cardinal Direction. */
    public Direction normalDir() {
        return normalDir;
    }

    /** Unit block step along the frame's rightDir (an axis-unit vector). */
    public Vec3i rightStep() {
        return rightStep;
    }

    /** Unit block step along the frame's upDir (an axis-unit vector). */
    public Vec3i upStep() {
        return upStep;
    }

    /** Unit block step along the frame's normal (an axis-unit vector). */
    public Vec3i normalStep() {
        return normalStep;
    }

    /** +U direction as a vector. */
    public Vec3 right() {
        return rightVec;
    }

    /** +V direction as a vector. */
    public Vec3 up() {
        return upVec;
    }

    /** Normal direction as a vector. */
    public Vec3 normal() {
        return normalVec;
    }

    /**
     * The plane cell at frame-local (u, v) from the bottom-left — {@code u} along rightDir,
     * {@code v} up upDir.
     */
    public BlockPos cell(BlockPos bottomLeft, int u, int v) {
        return bottomLeft.relative(rightDir, u).relative(upDir, v);
    }
}
