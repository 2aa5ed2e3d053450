package codx.portal;

import codx.config.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side registry of managed portal ends: builds and links them, keeps the links in
 * {@link PortalSavedData}, and answers the portal hooks (destination, instant transit, shape checks).
 */
public final class PortalManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ActualPortals");
    /** Block flags for building ends: send to clients, skip neighbour shape checks. */
    private static final int BUILD_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;
    /** Distance (blocks) from a linked end within which a player keeps its far side simulated. */
    private static final double SIMULATION_TRIGGER_DISTANCE = 16.0;

    /** Logs the transition-time gate decisions of {@code MixinNetherPortalBlock}. Off by default. */
    public static boolean WT_GATE_DEBUG = false;

    /** Every managed end; a linked pair contributes both ends. */
    private static final List<Portal> PORTALS = new CopyOnWriteArrayList<>();
    /** Players whose client doorway swap is in progress. */
    private static final Set<UUID> ARMED_DOORWAYS = ConcurrentHashMap.newKeySet();
    /** Chunks this manager forced, per dimension, so only these are released. */
    private static final Map<ResourceKey<Level>, Set<ChunkPos>> FORCED_CHUNKS = new HashMap<>();

    private PortalManager() {}

    // ------------------------------------------------------------------
    // Server lifecycle
    // ------------------------------------------------------------------

    /** Rebuilds the live links from the saved data. */
    public static void onServerStarted(MinecraftServer server) {
        // Statics outlive one server, so state from an earlier world in the same session is
        // dropped first.
        forgetLiveState();
        for (PortalSavedData.Link link : data(server).links) {
            // The saved ends are the same objects added to PORTALS, which lets forget match links
            // by identity.
            connect(link.a(), link.b());
            PORTALS.add(link.a());
            PORTALS.add(link.b());
        }
        // Each link adds two ends, so halving the size gives the pair count.
        LOGGER.info("[ActualPortals] Loaded {} linked portal pair(s).", PORTALS.size() / 2);
    }

    /** Releases the far-side chunks this manager forced, before the server saves the world with them. */
    public static void onServerStopping(MinecraftServer server) {
        for (Map.Entry<ResourceKey<Level>, Set<ChunkPos>> e : FORCED_CHUNKS.entrySet()) {
            ServerLevel level = server.getLevel(e.getKey());
            if (level != null) e.getValue().forEach(c -> level.setChunkForced(c.x(), c.z(), false));
        }
        FORCED_CHUNKS.clear();
    }

    /** Forgets the live state; the server has already saved the data. */
    public static void onServerStopped(MinecraftServer server) {
        forgetLiveState();
    }

    private static void forgetLiveState() {
        PORTALS.clear();
        ARMED_DOORWAYS.clear();
        FORCED_CHUNKS.clear();
    }

    /**
     * Holds the chunks within {@code destinationSimulationRadius} of a linked end's far side loaded
     * and ticking while a player is near that end; lets them go otherwise.
     */
    public static void serverTick(MinecraftServer server) {
        // A radius of zero or less wants nothing, so everything forced earlier is released below.
        int radius = Config.get().destinationSimulationRadius;
        Map<ResourceKey<Level>, Set<ChunkPos>> wanted = new HashMap<>();
        if (radius > 0) {
            for (Portal portal : PORTALS) {
                if (portal.destPortal == null || !playerNear(server, portal)) continue;
                // The centre chunk of the far end; radius 2 wants 5 x 5 = 25 chunks around it.
                ChunkPos centre = ChunkPos.containing(BlockPos.containing(portal.destPortal.center()));
                // Ends leading to the same dimension share one set, so overlapping squares are
                // forced once.
                Set<ChunkPos> chunks = wanted.computeIfAbsent(portal.destPortal.dimension, k -> new HashSet<>());
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        chunks.add(new ChunkPos(centre.x() + dx, centre.z() + dz));
                    }
                }
            }
        }
        // Release what is no longer wanted.
        for (Map.Entry<ResourceKey<Level>, Set<ChunkPos>> e : FORCED_CHUNKS.entrySet()) {
            ServerLevel level = server.getLevel(e.getKey());
            Set<ChunkPos> keep = wanted.getOrDefault(e.getKey(), Set.of());
            // When the dimension's level is gone, the entry is dropped without unforcing.
            e.getValue().removeIf(c -> {
                if (keep.contains(c)) return false;
                if (level != null) level.setChunkForced(c.x(), c.z(), false);
                return true;
            });
        }
        // Force what is newly wanted; chunks someone else already holds are not ours to release.
        for (Map.Entry<ResourceKey<Level>, Set<ChunkPos>> e : wanted.entrySet()) {
            ServerLevel level = server.getLevel(e.getKey());
            if (level == null) continue;
            Set<ChunkPos> ours = FORCED_CHUNKS.computeIfAbsent(e.getKey(), k -> new HashSet<>());
            for (ChunkPos c : e.getValue()) {
                // Recorded only when this call changed the forced state, so chunks forced by
                // others are never released here.
                if (!ours.contains(c) && level.setChunkForced(c.x(), c.z(), true)) ours.add(c);
            }
        }
    }

    private static boolean playerNear(MinecraftServer server, Portal portal) {
        ServerLevel level = server.getLevel(portal.dimension);
        if (level == null) return false;
        // Squared distances avoid a square root; 16 blocks compares against 256.
        double max = SIMULATION_TRIGGER_DISTANCE * SIMULATION_TRIGGER_DISTANCE;
        for (ServerPlayer player : level.players()) {
            if (player.position().distanceToSqr(portal.center()) <= max) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------
    // Managed ends
    // ------------------------------------------------------------------

    /** Every managed end (both ends of each link). */
    public static List<Portal> portals() {
        // A read-only view that still reflects later adds and removes.
        return Collections.unmodifiableList(PORTALS);
    }

    /**
     * Builds two ends (obsidian frame around a width x height opening of portal blocks) and links
     * them. False when either dimension has no level.
     */
    public static boolean createLinkedPair(MinecraftServer server,
                                           ResourceKey<Level> dimA, BlockPos blA, PortalOrientation orientA,
                                           ResourceKey<Level> dimB, BlockPos blB, PortalOrientation orientB,
                                           int width, int height) {
        ServerLevel levelA = server.getLevel(dimA);
        ServerLevel levelB = server.getLevel(dimB);
        if (levelA == null || levelB == null) {
            LOGGER.warn("[ActualPortals] Cannot create portal pair: no level for {} or {}.",
                dimA.identifier(), dimB.identifier());
            return false;
        }
        Portal a = buildEnd(levelA, orientA, blA, width, height);
        Portal b = buildEnd(levelB, orientB, blB, width, height);
        register(server, a, b);
        LOGGER.info("[ActualPortals] Created linked pair {} <-> {}", a, b);
        return true;
    }

    /** Removes every managed end's portal blocks and forgets every link; returns the number of ends removed. */
    public static int clearAll(MinecraftServer server) {
        int removed = 0;
        // Ends whose level is missing still count as removed.
        for (Portal portal : PORTALS) {
            ServerLevel level = server.getLevel(portal.dimension);
            if (level != null) {
                for (int v = 0; v < portal.height; v++) {
                    for (int u = 0; u < portal.width; u++) {
                        BlockPos pos = portal.orientation.cell(portal.bottomLeft, u, v);
                        // Only portal blocks are cleared; the obsidian frame stays.
                        if (level.getBlockState(pos).is(Blocks.NETHER_PORTAL)) {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), BUILD_FLAGS);
                        }
                    }
                }
            }
            removed++;
        }
        PORTALS.clear();
        PortalSavedData data = data(server);
        data.links.clear();
        data.setDirty();
        LOGGER.info("[ActualPortals] Cleared {} managed portal end(s).", removed);
        return removed;
    }

    /**
     * Vanilla lit a frame: in the overworld or the nether it becomes a managed end linked to a new
     * end of the same size built in the other dimension (X and Z scaled by 8).
     */
    public static void onNetherPortalCreated(LevelAccessor level, IEPortalShape shape) {
        // Client-side accessors are ignored.
        if (!(level instanceof ServerLevel here)) return;
        ResourceKey<Level> dim = here.dimension();
        // Other dimensions keep vanilla's behaviour.
        if (dim != Level.OVERWORLD && dim != Level.NETHER) return;
        boolean toNether = dim == Level.OVERWORLD;
        ServerLevel dest = here.getServer().getLevel(toNether ? Level.NETHER : Level.OVERWORLD);
        if (dest == null) return;

        int width = shape.ap$width();
        int height = shape.ap$height();
        PortalOrientation orientation = PortalOrientation.vertical(shape.ap$axis());
        BlockPos bottomLeft = shape.ap$bottomLeft();
        Direction rightDir = shape.ap$rightDir();
        // Normalises bottomLeft to the lowest-coordinate cell. With width 3, rightDir west and x =
        // 10, it moves to x = 8.
        if (rightDir.getStepX() + rightDir.getStepY() + rightDir.getStepZ() < 0) {
            bottomLeft = bottomLeft.relative(rightDir, width - 1);
        }
        Portal source = new Portal(dim, orientation, bottomLeft, width, height);

        // Keep the whole destination frame (one cell below and above the opening) inside the level.
        int y = Math.max(dest.getMinY() + 1, Math.min(bottomLeft.getY(), dest.getMaxY() - height));
        // floorDiv rounds negatives down: x = -9 maps to -2 in the nether, and -2 maps back to
        // -16.
        BlockPos destBottomLeft = toNether
            ? new BlockPos(Math.floorDiv(bottomLeft.getX(), 8), y, Math.floorDiv(bottomLeft.getZ(), 8))
            : new BlockPos(bottomLeft.getX() * 8, y, bottomLeft.getZ() * 8);
        // buildEnd overwrites whatever blocks stand at the destination.
        Portal target = buildEnd(dest, orientation, destBottomLeft, width, height);
        register(here.getServer(), source, target);
        LOGGER.info("[ActualPortals] Lit portal linked: {} <-> {}", source, target);
    }

    /** A portal block of a managed end was removed by a shape update: forget that end and unlink its partner. */
    public static void onPortalBlocksRemoved(ServerLevel level, BlockPos pos) {
        Portal end = managedEndAt(level.dimension(), pos);
        if (end != null) forget(level.getServer(), end);
    }

    /** Forgets a managed end and its saved link, and unlinks its partner. */
    private static void forget(MinecraftServer server, Portal end) {
        PORTALS.remove(end);
        Portal partner = end.destPortal;
        // The partner stays in PORTALS as an unlinked managed end.
        if (partner != null) partner.unlink();
        PortalSavedData data = data(server);
        // Identity comparison; the links hold the same Portal objects as PORTALS.
        data.links.removeIf(l -> l.a() == end || l.b() == end);
        data.setDirty();
        LOGGER.info("[ActualPortals] Portal end removed: {}; partner unlinked: {}", end, partner);
    }

    // ------------------------------------------------------------------
    // Portal hooks
    // ------------------------------------------------------------------

    /**
     * Where a linked managed end at {@code pos} takes {@code entity}; null when pos is not in one
     * (vanilla keeps its own destination).
     */
    public static TeleportTransition computePortalDestination(ServerLevel level, BlockPos pos, Entity entity) {
        Portal portal = managedEndAt(level.dimension(), pos);
        if (portal == null || portal.destPortal == null) return null;
        ServerLevel destLevel = level.getServer().getLevel(portal.destPortal.dimension);
        if (destLevel == null) return null;
        Vec3 look = portal.transformDirectionToDest(entity.getLookAngle());
        // Minecraft yaw: looking along +Z gives 0 and along -X gives 90. The pitch input is
        // clamped because rounding just outside [-1, 1] would make asin return NaN.
        float yRot = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
        float xRot = (float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, -look.y))));
        return new TeleportTransition(destLevel,
            portal.transformToDest(entity.position()),
            portal.transformDirectionToDest(entity.getDeltaMovement()),
            yRot, xRot);
    }

    /** Whether the entity should pass at once: instant teleport on and the entity in a linked managed end. */
    public static boolean shouldBeInstant(ServerLevel level, Entity entity) {
        Config.Settings s = Config.get();
        // Unlinked ends never pass instantly.
        return s.enabled && s.instantTeleport && linkedEndTouching(level.dimension(), entity.getBoundingBox()) != null;
    }

    /** Whether the entity's last move crossed the plane of a linked managed end in its dimension. */
    public static boolean playerCrossedManagedPortal(ServerLevel level, Entity entity) {
        // Uses the entity's own level, not the level argument.
        ResourceKey<Level> dim = entity.level().dimension();
        for (Portal portal : PORTALS) {
            if (portal.dimension == dim && portal.destPortal != null
                    && portal.crossed(entity.oldPosition(), entity.position())) {
                return true;
            }
        }
        return false;
    }

    /** Whether a managed end that vanilla's frame check would reject holds {@code pos}. */
    public static boolean shouldSurviveShapeValidation(ServerLevel level, BlockPos pos) {
        Portal portal = managedEndAt(level.dimension(), pos);
        // Vanilla-shaped ends are left to vanilla's check; only other shapes are kept alive here.
        return portal != null && !portal.orientation.isVanillaShaped();
    }

    // ------------------------------------------------------------------
    // Client doorway swap
    // ------------------------------------------------------------------

    /** Whether the client's doorway swap currently holds this player's transition. */
    public static boolean isDoorwayArmed(UUID player) {
        return ARMED_DOORWAYS.contains(player);
    }

    /** Marks the player's doorway swap as in progress. */
    public static void armDoorway(UUID player) {
        ARMED_DOORWAYS.add(player);
    }

    /** Ends the player's doorway swap. */
    public static void disarmDoorway(UUID player) {
        ARMED_DOORWAYS.remove(player);
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static PortalSavedData data(MinecraftServer server) {
        // Stored in the overworld's data storage and created on first access.
        return server.overworld().getDataStorage().computeIfAbsent(PortalSavedData.TYPE);
    }

    /** Links the two ends both ways, adds them to the live set and the saved data. */
    private static void register(MinecraftServer server, Portal a, Portal b) {
        // Must run before the new ends are added, otherwise managedEndAt would find and forget a
        // or b themselves.
        forgetEndsUnder(server, a);
        forgetEndsUnder(server, b);
        connect(a, b);
        PORTALS.add(a);
        PORTALS.add(b);
        PortalSavedData data = data(server);
        data.links.add(new PortalSavedData.Link(a, b));
        data.setDirty();
    }

    private static void connect(Portal a, Portal b) {
        a.linkTo(b.dimension, b.bottomLeft);
        a.destPortal = b;
        b.linkTo(a.dimension, a.bottomLeft);
        b.destPortal = a;
    }

    /** Places an obsidian frame around a width x height opening of portal blocks; returns the end. */
    private static Portal buildEnd(ServerLevel level, PortalOrientation orientation, BlockPos bottomLeft,
                                   int width, int height) {
        BlockState frame = Blocks.OBSIDIAN.defaultBlockState();
        BlockState portal = Blocks.NETHER_PORTAL.defaultBlockState()
            .setValue(NetherPortalBlock.AXIS, orientation.blockAxis());
        // Covers (width+2) x (height+2) cells including corners; a 2 x 3 opening uses 6 portal
        // blocks and 14 obsidian.
        for (int v = -1; v <= height; v++) {
            for (int u = -1; u <= width; u++) {
                boolean opening = u >= 0 && u < width && v >= 0 && v < height;
                level.setBlock(orientation.cell(bottomLeft, u, v), opening ? portal : frame, BUILD_FLAGS);
            }
        }
        return new Portal(level.dimension(), orientation, bottomLeft, width, height);
    }

    /** Forgets every managed end holding a cell of {@code fresh}, which takes its place. */
    private static void forgetEndsUnder(MinecraftServer server, Portal fresh) {
        for (int v = 0; v < fresh.height; v++) {
            for (int u = 0; u < fresh.width; u++) {
                // forget removes the stale end from PORTALS, so its other cells no longer find it.
                Portal stale = managedEndAt(fresh.dimension, fresh.orientation.cell(fresh.bottomLeft, u, v));
                if (stale != null) forget(server, stale);
            }
        }
    }

    /** The managed end (linked or not) holding {@code pos}, or null. */
    private static Portal managedEndAt(ResourceKey<Level> dim, BlockPos pos) {
        for (Portal portal : PORTALS) {
            // The first match wins when ends overlap.
            if (portal.dimension == dim && portal.containsBlock(pos)) return portal;
        }
        return null;
    }

    /** A linked managed end with a cell inside {@code box}, or null. */
    private static Portal linkedEndTouching(ResourceKey<Level> dim, AABB box) {
        // Shrinks the box so a face lying exactly on a block boundary does not reach the next
        // block; maxX 5.0 floors to 4, not 5.
        AABB b = box.deflate(1.0E-5);
        for (Portal portal : PORTALS) {
            if (portal.dimension != dim || portal.destPortal == null) continue;
            for (int x = (int) Math.floor(b.minX); x <= (int) Math.floor(b.maxX); x++) {
                for (int y = (int) Math.floor(b.minY); y <= (int) Math.floor(b.maxY); y++) {
                    for (int z = (int) Math.floor(b.minZ); z <= (int) Math.floor(b.maxZ); z++) {
                        if (portal.containsBlock(new BlockPos(x, y, z))) return portal;
                    }
                }
            }
        }
        return null;
    }
}
