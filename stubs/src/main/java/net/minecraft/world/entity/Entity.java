// Stand-in for Minecraft 26.x Entity: position, box, velocity, rotation, block collision and portal use.
package net.minecraft.world.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Ticks after a teleport in which portals are ignored. */
    public static final int PORTAL_COOLDOWN = 20;

    private final EntityType<?> type;
    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private RemovalReason removalReason;
    private double x, y, z, xo, yo, zo;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    protected PortalProcessor portalProcess;
    private int portalCooldown;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0, 0, 0);
    }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float hw = type.getWidth() / 2;
        this.bb = new AABB(x - hw, y, z - hw, x + hw, y + type.getHeight(), z + hw);
    }

    public void setPos(Vec3 p) { setPos(p.x, p.y, p.z); }

    /** Where the entity was at the start of this tick. */
    public Vec3 oldPosition() { return new Vec3(xo, yo, zo); }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
    }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public AABB getBoundingBox() { return bb; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }

    public boolean onGround() { return onGround; }

    public float getEyeHeight() { return type.eyeHeight(); }

    public Vec3 getEyePosition(float partial) {
        return new Vec3(xo + (x - xo) * partial, yo + (y - yo) * partial + getEyeHeight(), zo + (z - zo) * partial);
    }

    public float getYRot() { return yRot; }

    public float getXRot() { return xRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public void setXRot(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }

    /**
     * partial is ignored here; Minecraft interpolates the rotation by it.
     */
    public Vec3 getViewVector(float partial) { return Vec3.directionFromRotation(xRot, yRot); }

    public Vec3 getLookAngle() { return getViewVector(1); }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        Vec3 v = Vec3.directionFromRotation(0, yRot);
        return Direction.getApproximateNearest(v.x, 0, v.z);
    }

    /** Moves by {@code movement}, stopped by block collision. */
    public void move(MoverType type, Vec3 movement) {
        // The mover type is ignored here; Minecraft limits piston-driven moves by it.
        Vec3 done = collide(movement);
        setPos(x + done.x, y + done.y, z + done.z);
        boolean vertical = Math.abs(done.y - movement.y) > 1.0E-7;
        onGround = vertical && movement.y < 0;
        deltaMovement = new Vec3(done.x != movement.x ? 0 : deltaMovement.x,
                vertical ? 0 : deltaMovement.y, done.z != movement.z ? 0 : deltaMovement.z);
        checkInsideBlocks();
    }

    /** The part of {@code movement} the level's blocks let through. */
    private Vec3 collide(Vec3 movement) {
        List<VoxelShape> shapes = level.getBlockCollisions(this, bb.expandTowards(movement));
        return collideWithShapes(movement, bb, shapes);
    }

    /** Resolves a movement against shapes: Y first, then the larger horizontal axis. */
    private static Vec3 collideWithShapes(Vec3 movement, AABB box, List<VoxelShape> shapes) {
        double dx = movement.x, dy = movement.y, dz = movement.z;
        if (dy != 0) {
            for (VoxelShape s : shapes) dy = s.collide(Direction.Axis.Y, box, dy);
            box = box.move(0, dy, 0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0) {
            for (VoxelShape s : shapes) dz = s.collide(Direction.Axis.Z, box, dz);
            box = box.move(0, 0, dz);
        }
        if (dx != 0) {
            for (VoxelShape s : shapes) dx = s.collide(Direction.Axis.X, box, dx);
            box = box.move(dx, 0, 0);
        }
        if (!zFirst && dz != 0) {
            for (VoxelShape s : shapes) dz = s.collide(Direction.Axis.Z, box, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    /** Lets every block the box passed through this tick act on the entity. */
    public void checkInsideBlocks() {
        AABB swept = bb.deflate(1.0E-5).minmax(bb.move(xo - x, yo - y, zo - z).deflate(1.0E-5));
        for (int bx = (int) Math.floor(swept.minX); bx <= (int) Math.floor(swept.maxX); bx++)
            for (int by = (int) Math.floor(swept.minY); by <= (int) Math.floor(swept.maxY); by++)
                for (int bz = (int) Math.floor(swept.minZ); bz <= (int) Math.floor(swept.maxZ); bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    level.getBlockState(p).entityInside(level, p, this);
                }
    }

    /** Called by a portal block the entity stands in. */
    public void setAsInsidePortal(Portal portal, BlockPos pos) {
        if (portalCooldown > 0) {
            portalCooldown = PORTAL_COOLDOWN;
            return;
        }
        if (portalProcess == null || !portalProcess.isSamePortal(portal)) {
            portalProcess = new PortalProcessor(portal, pos);
        } else {
            portalProcess.updateEntryPosition(pos);
            portalProcess.setAsInsidePortalThisTick(true);
        }
    }

    public boolean isInsidePortalThisTick() {
        return portalProcess != null && portalProcess.isInsidePortalThisTick();
    }

    /** Server side: takes the entity through its portal once its time has come. */
    protected void handlePortal() {
        if (portalCooldown > 0) portalCooldown--;
        if (portalProcess == null) return;
        if (!(level instanceof ServerLevel sl)) {
            if (portalProcess.isInsidePortalThisTick()) portalProcess.setAsInsidePortalThisTick(false);
            else portalProcess = null;
            return;
        }
        if (!portalProcess.isInsidePortalThisTick()) {
            portalProcess = null;
        } else if (portalProcess.processPortalTeleportation(sl, this)) {
            TeleportTransition t = portalProcess.getPortalDestination(sl, this);
            portalProcess = null;
            if (t != null) teleport(t);
        }
    }

    /** Moves the entity to the transition's level and place. */
    public Entity teleport(TeleportTransition t) {
        // Moves this same object into the new level; in Minecraft a non-player entity crossing
        // levels is replaced by a new copy.
        if (t.newLevel() != level) {
            level.removeEntity(this);
            level = t.newLevel();
            level.addFreshEntity(this);
        }
        setPos(t.position());
        setOldPosAndRot();
        setYRot(t.yRot());
        setXRot(t.xRot());
        setDeltaMovement(t.deltaMovement());
        portalCooldown = PORTAL_COOLDOWN;
        return this;
    }

    public void tick() {
        handlePortal();
    }

    /**
     * Writes only id, position and rotations and always returns true; Minecraft's returns false
     * for passengers and removed entities.
     */
    public boolean save(ValueOutput out) {
        out.putString("id", type.id());
        out.putDouble("x", x);
        out.putDouble("y", y);
        out.putDouble("z", z);
        out.putFloat("yRot", yRot);
        out.putFloat("xRot", xRot);
        return true;
    }

    public void load(CompoundTag tag) {
        setPos(tag.getDoubleOr("x", 0), tag.getDoubleOr("y", 0), tag.getDoubleOr("z", 0));
        setOldPosAndRot();
        setYRot(tag.getFloatOr("yRot", 0));
        setXRot(tag.getFloatOr("xRot", 0));
    }

    @Override
    public String toString() {
        return String.format("%s#%d%s", type.id(), id, position());
    }

    public enum RemovalReason { DISCARDED }
}
