package codx.portal.collision;

import codx.config.Config;
import codx.portal.Portal;
import codx.portal.PortalManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Cross-portal entity collision: lets an entity moving through a portal opening collide with
 * geometry on either side of the portal, and be clipped by the far-side portal plane so it can
 * exit cleanly through the destination opening.
 */
public final class EntityPortalCollision {
    private EntityPortalCollision() {}

    /**
     * Resolver for the destination portal's level on the client. Server-side resolution goes
     * through {@code ServerLevel#getServer().getLevel(...)} instead.
     */
    @Nullable
    public static volatile Function<Portal, Level> clientDestLevelResolver = null;

    // ------------------------------------------------------------------
    // Find step
    // ------------------------------------------------------------------

    /** Cheap reject: AABB larger than 100 blocks along any axis. */
    private static boolean isBoxTooBig(AABB b) {
        return b.getXsize() > 100 || b.getYsize() > 100 || b.getZsize() > 100;
    }

    /**
     * Returns the linked portals in the entity's dimension near enough to the entity that
     * cross-portal collision should be checked. Returns an immutable empty list when there
     * isn't anything to test against.
     */
    public static List<Portal> collidingPortals(Entity entity) {
        List<Portal> portals = PortalManager.portals();
        // The empty list is immutable, so callers must not add to it.
        if (portals.isEmpty()) return java.util.List.of();
        AABB stretched = stretchedBox(entity);
        List<Portal> result = null;
        for (Portal p : portals) {
            if (p.dimension != entity.level().dimension()) continue;
            // A null destPortal is skipped here because the collide step dereferences it without a
            // check.
            if (!p.isLinked() || p.destPortal == null) continue;
            // The 0.5 margin catches entities just short of the opening.
            AABB opening = openingBox(p).inflate(0.5);
            if (stretched.intersects(opening)) {
                if (result == null) result = new ArrayList<>(2);
                result.add(p);
            }
        }
        return result == null ? java.util.List.of() : result;
    }

    // ------------------------------------------------------------------
    // Collide step
    // ------------------------------------------------------------------

    /**
     * Cross-portal collision logic. First collides against this-side geometry (with the space
     * behind each portal opening carved out), then runs the result through every portal's
     * destination-side collision, and finally snaps away floating-point noise relative to the
     * attempted move.
     */
    public static Vec3 handleCollision(Entity entity, Vec3 attemptedMove, List<Portal> portals) {
        Vec3 currentMove = handleThisSideMove(entity, attemptedMove, portals);
        // Kept only for the trace, which compares the move before and after the destination
        // passes.
        Vec3 afterThisSide = currentMove;
        // Each portal's pass takes the previous pass's output, so the result depends on list
        // order. With an empty list, only this-side collision applies.
        for (Portal portal : portals) {
            currentMove = handleOtherSideMove(entity, currentMove, portal);
        }
        Vec3 result = new Vec3(
                PortalCollisionHelper.fixCoordinateFloatingPointError(attemptedMove.x, currentMove.x),
                PortalCollisionHelper.fixCoordinateFloatingPointError(attemptedMove.y, currentMove.y),
                PortalCollisionHelper.fixCoordinateFloatingPointError(attemptedMove.z, currentMove.z)
        );
        traceSink(entity, attemptedMove, afterThisSide, result, portals);
        return result;
    }

    /**
     * Diagnostics for players being held up only by the far side of a portal. Logs when a
     * downward move still went down after this-side collision but was stopped by the
     * destination-side pass. Off by default; flip {@link #TRACE_SINK} on while reproducing.
     */
    public static volatile boolean TRACE_SINK = false;
    private static void traceSink(Entity entity, Vec3 attempted, Vec3 afterThisSide, Vec3 result, List<Portal> portals) {
        if (!TRACE_SINK) return;
        if (attempted.y >= 0) return;
        if (!(entity instanceof Player)) return;
        // Values within 1e-9 of zero count as no vertical movement.
        boolean farSideIsTheOnlySupport = afterThisSide.y < -1e-9 && result.y >= -1e-9;
        if (!farSideIsTheOnlySupport) return;
        System.out.printf(
                "[ActualPortals] COLLIDE-TRACE %s SUPPORTED-BY-FAR-SIDE-ONLY y=%.4f attempted=%.4f afterThisSide=%.4f final=%.4f portals=%d%n",
                entity.level().isClientSide() ? "client" : "server",
                entity.getY(), attempted.y, afterThisSide.y, result.y, portals.size());
    }

    /**
     * Pass 1 of two-sided collision. Collides against this-side world collision shapes, with
     * the space behind each portal opening removed, via
     * {@link PortalCollisionHelper#handleCollision}.
     */
    private static Vec3 handleThisSideMove(Entity entity, Vec3 attemptedMove, List<Portal> portals) {
        Vec3 eye = entity.getEyePosition(0.0f);
        return PortalCollisionHelper.handleCollision(
                entity,
                entity.getBoundingBox(),
                entity.level(),
                attemptedMove,
                shape -> processThisSideCollisionShape(shape, portals, eye)
        );
    }

    /**
     * Per-block-shape filter for this-side collision. For each portal whose plane the shape
     * lies fully behind (as seen from the entity's eye), the region behind the portal opening
     * is subtracted from the shape. Returns null when that region contains the whole shape.
     */
    @Nullable
    private static VoxelShape processThisSideCollisionShape(VoxelShape shape, List<Portal> portals, Vec3 eye) {
        if (shape.isEmpty()) return shape;
        AABB shapeBounds = shape.bounds();
        for (Portal portal : portals) {
            // Orienting toward the eye makes "behind" mean the side away from the viewer,
            // whichever face the portal treats as front.
            Vec3 thisNormal = orientNormalToward(portal.normal(), portal.center(), eye);
            // Shapes that straddle the plane or sit on the eye's side are kept whole. Only shapes
            // fully behind it are carved.
            if (!PortalCollisionHelper.isBoxFullyBehindPlane(portal.center(), thisNormal, shapeBounds)) continue;

            VoxelShape exclusion = thisSideCollisionExclusion(portal, thisNormal);
            if (exclusion.isEmpty()) continue;
            // Returning null discards the shape entirely, without building a subtraction that
            // would be empty anyway.
            if (boxContains(exclusion.bounds(), shapeBounds)) return null;
            shape = Shapes.joinUnoptimized(shape, exclusion, BooleanOp.ONLY_FIRST);
            // Once everything is subtracted, the remaining portals need not be checked.
            if (shape.isEmpty()) return shape;
            shapeBounds = shape.bounds();
        }
        return shape;
    }

    /**
     * Pass 2: collides the entity's box, transformed to the destination side, against the
     * destination level's geometry clipped to the destination portal plane. If the destination
     * level or chunk isn't available, the move is instead kept from going into the portal.
     */
    private static Vec3 handleOtherSideMove(Entity entity, Vec3 attemptedMove, Portal portal) {
        Vec3 eye = entity.getEyePosition(0.0f);
        Vec3 thisNormal = orientNormalToward(portal.normal(), portal.center(), eye);
        AABB boxOtherSide = transformBox(portal, entity.getBoundingBox());

        // Destination collision is skipped for boxes over 100 blocks on any axis, and the move is
        // returned unchanged.
        if (isBoxTooBig(boxOtherSide)) return attemptedMove;

        Level destLevel = resolveDestLevel(entity, portal);
        // Only the chunk under the transformed box's centre is checked. A missing level or chunk
        // leads to the push-out move, never to a destination-side collision.
        if (destLevel == null || !destLevel.hasChunkAt(BlockPos.containing(boxOtherSide.getCenter()))) {
            return getMovementForPushingEntityOutOfPortal(attemptedMove, portal.center(), thisNormal,
                    entity.getBoundingBox());
        }

        // Transform the attempted movement and eye into the destination portal's frame.
        Vec3 transformedMove = portal.transformDirectionToDest(attemptedMove);
        Vec3 transformedEye = portal.transformToDest(eye);
        // This normal is oriented toward the transformed eye, so the clip plane's side follows
        // where the viewer is on the far side.
        Vec3 destNormal = orientNormalToward(portal.destPortal.normal(), portal.destPortal.center(), transformedEye);

        PortalCollisionHelper.Plane innerClip = new PortalCollisionHelper.Plane(portal.destPortal.center(), destNormal);
        Vec3 collided = PortalCollisionHelper.handleCollision(
                entity,
                boxOtherSide,
                destLevel,
                transformedMove,
                shape -> PortalCollisionHelper.clipVoxelShape(shape, innerClip.pos(), innerClip.normal())
        );
        // Noise is snapped in the destination frame too, before mapping back, and once more in
        // handleCollision.
        collided = new Vec3(
                PortalCollisionHelper.fixCoordinateFloatingPointError(transformedMove.x, collided.x),
                PortalCollisionHelper.fixCoordinateFloatingPointError(transformedMove.y, collided.y),
                PortalCollisionHelper.fixCoordinateFloatingPointError(transformedMove.z, collided.z)
        );

        // The collided move is mapped back with the destination portal's own transform, not an
        // inverse of the forward one.
        return portal.destPortal.transformDirectionToDest(collided);
    }

    /**
     * Strips the inward component of attemptedMove, and if the box already reaches past the
     * portal plane, adds the correction that pushes it back out.
     */
    private static Vec3 getMovementForPushingEntityOutOfPortal(
            Vec3 attemptedMove, Vec3 origin, Vec3 normal, AABB box
    ) {
        Vec3 innerDirection = normal.scale(-1);
        // Starts at MAX_VALUE so the minimum over the eight corners ends as the deepest corner's
        // signed distance along the normal.
        double innerSignedDistance = Double.MAX_VALUE;
        for (Vec3 v : eightVerticesOf(box)) {
            innerSignedDistance = Math.min(innerSignedDistance, v.subtract(origin).dot(normal));
        }
        // Only the inward part of the move is removed; outward motion passes through. Example:
        // normal (0,0,1), move (0,0,-0.3) gives an inward projection of (0,0,-0.3), so z becomes
        // 0, while a move of (0,0,+0.3) is left unchanged.
        Vec3 inwardProjection = innerDirection.scale(Math.max(0, innerDirection.dot(attemptedMove)));
        // A negative distance means some corner is already past the plane. Example: the deepest
        // corner is 0.2 behind, so normal×0.2 is added, pushing the box back out by that much.
        if (innerSignedDistance < 0) {
            return attemptedMove.add(normal.scale(-innerSignedDistance)).subtract(inwardProjection);
        } else {
            return attemptedMove.subtract(inwardProjection);
        }
    }

    // ------------------------------------------------------------------
    // Geometry helpers
    // ------------------------------------------------------------------

    /** World-space WIDTH×HEIGHT box the portal occupies, one normal step thick. */
    static AABB openingBox(Portal p) {
        BlockPos bl = p.bottomLeft;
        Vec3i r = p.orientation.rightStep();
        Vec3i u = p.orientation.upStep();
        Vec3i n = p.orientation.normalStep();
        // AABB orders each axis itself, so negative steps still work. Example: bottomLeft
        // (0,64,0), right (1,0,0), up (0,1,0), normal (0,0,1), width 2, height 3 gives
        // (0,64,0)-(2,67,1).
        return new AABB(
                bl.getX(), bl.getY(), bl.getZ(),
                bl.getX() + r.getX() * p.width  + u.getX() * p.height + n.getX(),
                bl.getY() + r.getY() * p.width  + u.getY() * p.height + n.getY(),
                bl.getZ() + r.getZ() * p.width  + u.getZ() * p.height + n.getZ()
        );
    }

    /**
     * The portal opening box extended 10 blocks behind the portal (against {@code thisNormal}).
     * Joined with {@link BooleanOp#ONLY_FIRST}, it removes the geometry behind the opening from
     * a colliding shape.
     */
    private static VoxelShape thisSideCollisionExclusion(Portal p, Vec3 thisNormal) {
        AABB thin = openingBox(p);
        AABB reached = thin.move(thisNormal.scale(-10));
        // The union spans from the opening to 10 blocks behind it. Example: opening z in [0,1]
        // with normal (0,0,1) gives z in [-10,1].
        return Shapes.create(thin.minmax(reached));
    }

    /** Transforms all 8 corners via {@link Portal#transformToDest(Vec3)} and returns the AABB hull. */
    private static AABB transformBox(Portal p, AABB box) {
        Vec3[] corners = eightVerticesOf(box);
        Vec3 first = p.transformToDest(corners[0]);
        double minX = first.x, minY = first.y, minZ = first.z;
        double maxX = first.x, maxY = first.y, maxZ = first.z;
        for (int i = 1; i < corners.length; i++) {
            Vec3 t = p.transformToDest(corners[i]);
            minX = Math.min(minX, t.x);
            minY = Math.min(minY, t.y);
            minZ = Math.min(minZ, t.z);
            maxX = Math.max(maxX, t.x);
            maxY = Math.max(maxY, t.y);
            maxZ = Math.max(maxZ, t.z);
        }
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    /** Flip the normal so it points toward {@code target}, regardless of which face is "the front". */
    private static Vec3 orientNormalToward(Vec3 normal, Vec3 planePos, Vec3 target) {
        // A target lying exactly on the plane keeps the original normal.
        return target.subtract(planePos).dot(normal) < 0 ? normal.scale(-1) : normal;
    }

    /** Resolves the destination portal's level on either side; null if unavailable. */
    @Nullable
    private static Level resolveDestLevel(Entity entity, Portal portal) {
        Level here = entity.level();
        if (!here.isClientSide()) {
            if (here instanceof ServerLevel sl) {
                return sl.getServer().getLevel(portal.destPortal.dimension);
            }
            // A server-side level that isn't a ServerLevel yields null, which leads to the
            // push-out move.
            return null;
        }
        // The volatile field is read once, so the null check and the call use the same resolver.
        Function<Portal, Level> resolver = clientDestLevelResolver;
        return resolver == null ? null : resolver.apply(portal);
    }

    /** Entity bbox stretched forward by 1.2× its velocity and back to its old position. */
    static AABB stretchedBox(Entity entity) {
        // Points from the current position back to the old one, so the box covers the whole last
        // step.
        Vec3 backward = entity.oldPosition().subtract(entity.position());
        Vec3 forward = entity.getDeltaMovement();
        return entity.getBoundingBox()
                .expandTowards(forward.scale(1.2))
                .expandTowards(backward);
    }

    private static Vec3[] eightVerticesOf(AABB b) {
        return new Vec3[]{
                new Vec3(b.minX, b.minY, b.minZ),
                new Vec3(b.minX, b.minY, b.maxZ),
                new Vec3(b.minX, b.maxY, b.minZ),
                new Vec3(b.minX, b.maxY, b.maxZ),
                new Vec3(b.maxX, b.minY, b.minZ),
                new Vec3(b.maxX, b.minY, b.maxZ),
                new Vec3(b.maxX, b.maxY, b.minZ),
                new Vec3(b.maxX, b.maxY, b.maxZ),
        };
    }

    /**
     * Inclusive containment. Returns true iff {@code inner} is entirely inside {@code outer}.
     */
    private static boolean boxContains(AABB outer, AABB inner) {
        return outer.minX <= inner.minX && outer.maxX >= inner.maxX
                && outer.minY <= inner.minY && outer.maxY >= inner.maxY
                && outer.minZ <= inner.minZ && outer.maxZ >= inner.maxZ;
    }

    /** True when portal collision is enabled in the config and a client level resolver is installed. */
    public static boolean enabled() {
        Config.Settings s = Config.get();
        // This is false while no client resolver is installed, whatever the config says.
        return s.enabled && s.portalCollision && clientDestLevelResolver != null;
    }
}
