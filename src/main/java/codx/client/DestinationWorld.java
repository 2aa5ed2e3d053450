package codx.client;

import codx.client.compat.EntityNbt;
import codx.client.compat.LevelOps;
import codx.client.render.DestinationView;
import codx.client.render.RenderBackend;
import codx.config.Config;
import codx.portal.Portal;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * The destination "bubble" of one linked portal: a client level of the destination dimension
 * holding the integrated server's blocks and entities around the destination end, with its own
 * {@link LevelRenderer} and {@link DestinationView}. Also holds the statics the render mixins,
 * the chunk-packet mixins and the commands share.
 */
public final class DestinationWorld {
    private static final Logger LOGGER = LogUtils.getLogger();

    // ── Shared render state (set around a destination render) ──────────────
    /** The renderer of the destination render in progress (null outside one). */
    public static volatile LevelRenderer SPIKE_RENDERER;
    /** Chunk radius of that renderer's bubble. */
    public static volatile int SPIKE_RADIUS;
    /** Camera position of the last destination render. */
    public static volatile Vec3 SPIKE_CAMERA;
    /** The level drawn at full light unless {@link #REAL_LIGHT}. */
    public static volatile ClientLevel FULLBRIGHT_LEVEL;
    /** Projection of the last main (non-spike) level render. */
    public static volatile Matrix4f MAIN_PROJECTION;

    // ── Knobs ───────────────────────────────────────────────────────────────
    /** Real destination light instead of full bright (from Config.realLight at each bubble build). */
    public static volatile boolean REAL_LIGHT = Config.get().realLight;
    /** Offscreen resolution of the destination render, as a fraction of the window. */
    public static volatile float RENDER_SCALE = 1.0f;
    /** Render the destination straight into the main target (experimental). */
    public static volatile boolean SCISSOR_RENDER = false;
    /** Cap on the bubble's chunk radius. */
    public static volatile int MAX_BUBBLE_CHUNK_RADIUS = 8;
    /** Occlude the composite with the captured scene depth. */
    public static volatile boolean DEPTH_OCCLUSION = true;
    /** Dev screenshots of the destination render and the composite. */
    public static volatile boolean DEBUG_SHOTS = false;
    /** Dev screenshots of the opening-mask composite. */
    public static volatile boolean THRESHOLD_SHOTS = false;

    // ── Walk-through adoption ───────────────────────────────────────────────
    /** The renderer that took over a bubble's chunks after a walk-through (null when none). */
    public static volatile LevelRenderer ADOPTED_RENDERER;
    /** Chunk radius of the adopted chunks. */
    public static volatile int ADOPTED_RADIUS;
    /** Vanilla's chunks have all arrived since the adoption. */
    public static volatile boolean ADOPT_SETTLED;
    private static ClientLevel adoptedLevel;
    private static int adoptCenterX, adoptCenterZ, adoptedChunks, skippedChunks, droppedForgets, adoptTicks;
    /** Ticks after which an adoption counts as settled even if chunks are missing. */
    private static final int SETTLE_TIMEOUT_TICKS = 100;

    /** Every bubble not yet disposed. */
    private static final List<DestinationWorld> LIVE = new CopyOnWriteArrayList<>();

    // ── This bubble ─────────────────────────────────────────────────────────
    /** The source end this bubble shows the far side of. */
    final Portal portal;
    /** Chunk radius and centre chunk of the bubble. */
    public final int bubbleRadius, bubbleCenterChunkX, bubbleCenterChunkZ;
    /** Frames in which every bubble section was marked dirty (DestinationRender26 counts to 20). */
    public int dirtyFrames;
    /** A destination image is ready for this frame's composite. */
    public boolean renderedThisFrame;
    /** Main-target box {x, y, w, h} to render straight into, or null for the offscreen target. */
    public int[] intoMainScissorBox;
    /** Pixel probed by the stencil diagnostics. */
    public int stampDiagPx, stampDiagPy;
    /** At least one destination render succeeded. */
    boolean hasImage;
    /** A block changed since the last render. */
    boolean changed;
    private final ClientLevel level;
    private LevelRenderer renderer;
    DestinationView view;
    private RemotePlayer mirror;

    /** Builds the bubble for {@code portal} (its destPortal must be known). */
    DestinationWorld(Portal portal) {
        this.portal = portal;
        Minecraft mc = Minecraft.getInstance();
        Portal dest = portal.destPortal;
        BlockPos destCenter = BlockPos.containing(dest.center());
        // Clamped to [4, MAX_BUBBLE_CHUNK_RADIUS]; render distance 12 gives 8, render distance 2
        // gives 4, and the floor of 4 wins even if the cap is set lower.
        this.bubbleRadius = Math.max(4, Math.min(mc.options.getEffectiveRenderDistance(), MAX_BUBBLE_CHUNK_RADIUS));
        this.bubbleCenterChunkX = SectionPos.blockToSectionCoord(destCenter.getX());
        this.bubbleCenterChunkZ = SectionPos.blockToSectionCoord(destCenter.getZ());
        // Refreshed from the config on every build, so a config change reaches the next bubble
        // built.
        REAL_LIGHT = Config.get().realLight;
        MinecraftServer server = mc.getSingleplayerServer();
        ServerLevel source = server == null ? null : server.getLevel(dest.dimension);
        // Without an integrated server there is nothing to copy; the bubble keeps a null level, is
        // never added to LIVE and never reports ready.
        if (source == null) {
            this.level = null;
            LOGGER.warn("[ActualPortals] No integrated-server level for {}; no bubble for {}", dest.dimension.identifier(), portal);
            return;
        }
        this.level = new ClientLevel(mc.getConnection(), dest.dimension, source.getMinY(), source.getHeight());
        // An array because the lambda below can only write to an effectively final holder.
        int[] counts = new int[2];   // chunks, entities
        // The server's chunks and entities are copied on the server thread, which ticks them.
        server.executeBlocking(() -> {
            // A (2r+1) x (2r+1) chunk square; radius 8 copies 17 x 17 = 289 chunks.
            for (int dx = -bubbleRadius; dx <= bubbleRadius; dx++) {
                for (int dz = -bubbleRadius; dz <= bubbleRadius; dz++) {
                    level.putChunk(source.loadChunk(bubbleCenterChunkX + dx, bubbleCenterChunkZ + dz).copy());
                    counts[0]++;
                }
            }
            for (Entity e : source.entities()) {
                // Only entities whose block position falls in the chunk square are copied.
                if (!holds(e.blockPosition())) continue;
                CompoundTag tag = EntityNbt.save(e);
                // A null save or a failed load skips the entity without counting it.
                Entity copy = tag == null ? null : EntityNbt.load(tag, level);
                if (copy != null && level.addFreshEntity(copy)) counts[1]++;
            }
        });
        int chunks = counts[0], entities = counts[1];
        // With no render backend the level is still built, but renderer and view stay null and
        // isReady stays false.
        if (RenderBackend.factory != null) {
            renderer = RenderBackend.factory.createLevelRenderer();
            LevelOps.setLevel(renderer, level);
            view = RenderBackend.factory.create(this);
        }
        LIVE.add(this);
        // Picks "entity" for exactly one and "entities" otherwise.
        LOGGER.info("[ActualPortals] Bubble built for {}: {} chunk(s) and {} entit{} of {} around chunk ({}, {}), radius {}",
                portal, chunks, entities, entities == 1 ? "y" : "ies", dest.dimension.identifier(),
                bubbleCenterChunkX, bubbleCenterChunkZ, bubbleRadius);
    }

    /** Level and renderer both exist. */
    public boolean isReady() {
        // The view is required as well, since dispose nulls it.
        return level != null && renderer != null && view != null;
    }

    public ClientLevel level() {
        return level;
    }

    public LevelRenderer renderer() {
        return renderer;
    }

    /** Puts the local player's mirror at the player's place carried through the portal. */
    public void syncPlayerMirrorFrame() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (level == null || player == null || portal.destPortal == null) return;
        // Created once per bubble with the player's UUID and name, then reused every frame.
        if (mirror == null) {
            mirror = new RemotePlayer(level, player.getUUID(), player.getName());
            level.addFreshEntity(mirror);
        }
        mirror.setPos(portal.transformToDest(player.position()));
        Vec3 look = portal.transformDirectionToDest(player.getLookAngle());
        mirror.setYRot(PortalSpike.yawOf(look));
        mirror.setXRot(PortalSpike.pitchOf(look));
    }

    /** The local player's mirror in this bubble (null before the first render). */
    Entity mirror() {
        return mirror;
    }

    /** Whether the bubble's chunk square holds {@code pos}. */
    boolean holds(BlockPos pos) {
        // Chebyshev distance in chunks; with centre chunk 10 and radius 8, chunks 2 through 18
        // hold. Block x = -1 falls in chunk -1.
        return Math.abs(SectionPos.blockToSectionCoord(pos.getX()) - bubbleCenterChunkX) <= bubbleRadius
                && Math.abs(SectionPos.blockToSectionCoord(pos.getZ()) - bubbleCenterChunkZ) <= bubbleRadius;
    }

    /** Releases the renderer and the view; the bubble is no longer live. */
    void dispose() {
        // Removed first so forPortal, bubbleRadiusOf and block updates stop reaching this bubble
        // before it is torn down.
        LIVE.remove(this);
        if (view != null) view.disposeRender();
        if (renderer != null) {
            // The shared statics are cleared only when they point at this bubble, so another
            // bubble's render state stays in place.
            LevelOps.setLevel(renderer, null);
            if (SPIKE_RENDERER == renderer) SPIKE_RENDERER = null;
        }
        if (FULLBRIGHT_LEVEL == level) FULLBRIGHT_LEVEL = null;
        view = null;
        renderer = null;
        LOGGER.info("[ActualPortals] Bubble disposed for {}", portal);
    }

    /** The live bubble built for {@code portal}, or null. */
    static DestinationWorld forPortal(Portal portal) {
        for (DestinationWorld w : LIVE) if (w.portal == portal) return w;
        return null;
    }

    // ── Statics used by the mixins and commands ─────────────────────────────

    /** The bubble radius of the bubble owning {@code renderer}, or -1 when no bubble owns it. */
    public static int bubbleRadiusOf(LevelRenderer renderer) {
        // The null check keeps a disposed bubble from matching a null renderer argument.
        for (DestinationWorld w : LIVE) if (w.renderer != null && w.renderer == renderer) return w.bubbleRadius;
        return -1;
    }

    /**
     * A block change of {@code dim}: put into each live bubble of that dimension holding
     * {@code pos}, with its section marked dirty. Snapshot bubbles (liveDestination off) keep theirs.
     */
    public static void onServerBlockUpdate(ResourceKey<Level> dim, BlockPos pos, BlockState state) {
        // With liveDestination off the bubbles stay snapshots; an empty LIVE list avoids
        // scheduling a task.
        if (!Config.get().liveDestination || LIVE.isEmpty()) return;
        // Called on the server thread too: the bubbles are the client thread's.
        Minecraft.getInstance().execute(() -> {
            // LIVE is copy-on-write, so a bubble disposed while this task waits is simply absent
            // from the snapshot.
            for (DestinationWorld w : LIVE) {
                if (w.level == null || !w.level.dimension().equals(dim) || !w.holds(pos)) continue;
                // An identical state changes nothing, so it neither marks the bubble changed nor
                // dirties sections.
                if (!w.level.getBlockState(pos).equals(state)) {
                    // Flags 0 request no neighbour updates and no client notification.
                    w.level.setBlock(pos, state, 0);
                    w.changed = true;
                    if (w.renderer != null) {
                        // Neighbours are dirtied too, because a block on a section border changes
                        // the faces drawn by the adjacent section.
                        LevelOps.setSectionDirtyWithNeighbors(w.renderer, SectionPos.blockToSectionCoord(pos.getX()),
                                SectionPos.blockToSectionCoord(pos.getY()), SectionPos.blockToSectionCoord(pos.getZ()));
                    }
                }
            }
        });
    }

    /** After a walk-through: an adopted chunk the client already holds is not sent again. */
    public static boolean shouldSkipRedundantChunk(int x, int z) {
        if (!adoptedHolds(x, z)) return false;
        // The counter only feeds the settle log.
        skippedChunks++;
        return true;
    }

    /** After a walk-through: an adopted chunk the client holds is not forgotten. */
    public static boolean shouldDropForgetChunk(int x, int z) {
        if (!adoptedHolds(x, z)) return false;
        droppedForgets++;
        return true;
    }

    private static boolean adoptedHolds(int x, int z) {
        ClientLevel level = adoptedLevel;
        // Only while an adoption is pending, its level is still the client's level, the chunk lies
        // in the adopted square and the client actually holds it.
        return ADOPTED_RENDERER != null && !ADOPT_SETTLED && level != null
                && level == Minecraft.getInstance().level
                && Math.abs(x - adoptCenterX) <= ADOPTED_RADIUS && Math.abs(z - adoptCenterZ) <= ADOPTED_RADIUS
                && level.hasChunk(x, z);
    }

    /**
     * Copies this bubble's chunks within Config.preloadRadius of its centre into {@code into} (the
     * client's new level after a walk-through) and marks them adopted by the main renderer. Returns
     * the number copied; 0 when preloading is off.
     */
    int adoptInto(ClientLevel into) {
        // Capped at the bubble radius; preloadRadius 12 with bubble radius 8 adopts radius 8. Zero
        // or less leaves the adoption state untouched.
        int radius = Math.min(Config.get().preloadRadius, bubbleRadius);
        if (radius <= 0 || level == null) return 0;
        int copied = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                LevelChunk c = level.getChunk(bubbleCenterChunkX + dx, bubbleCenterChunkZ + dz);
                if (c != null) {
                    into.putChunk(c.copy());
                    copied++;
                }
            }
        }
        // Starts a fresh adoption: the counters reset and settled is cleared, so the chunk-packet
        // checks take effect again.
        adoptedLevel = into;
        adoptCenterX = bubbleCenterChunkX;
        adoptCenterZ = bubbleCenterChunkZ;
        adoptedChunks = copied;
        skippedChunks = 0;
        droppedForgets = 0;
        adoptTicks = 0;
        ADOPTED_RADIUS = radius;
        ADOPT_SETTLED = false;
        ADOPTED_RENDERER = Minecraft.getInstance().levelRenderer;
        LOGGER.info("[ActualPortals] Walk-through: adopted {} bubble chunk(s) within {} of chunk ({}, {}) into {}",
                copied, radius, adoptCenterX, adoptCenterZ, into.dimension().identifier());
        return copied;
    }

    /**
     * Settles a pending adoption once the client level holds every chunk within render distance of
     * the player (or after {@value #SETTLE_TIMEOUT_TICKS} checks). True on the call that settles it.
     */
    static boolean settleAdoption(boolean tick) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = adoptedLevel;
        // No adoption is pending.
        if (ADOPTED_RENDERER == null || ADOPT_SETTLED || level == null) return false;
        // The client moved on to another level, or has no player, so the adoption ends at once.
        if (level != mc.level || mc.player == null) {
            ADOPT_SETTLED = true;
            return true;
        }
        int rd = mc.options.getEffectiveRenderDistance();
        int px = SectionPos.blockToSectionCoord(mc.player.blockPosition().getX());
        int pz = SectionPos.blockToSectionCoord(mc.player.blockPosition().getZ());
        // Render distance 12 wants 25 x 25 = 625 chunks.
        int held = 0, wanted = (2 * rd + 1) * (2 * rd + 1);
        for (int dx = -rd; dx <= rd; dx++) {
            for (int dz = -rd; dz <= rd; dz++) {
                if (level.hasChunk(px + dx, pz + dz)) held++;
            }
        }
        // Only ticking calls count toward the timeout, and the counter is not advanced otherwise;
        // 100 ticks is five seconds at 20 ticks per second.
        boolean timedOut = tick && ++adoptTicks >= SETTLE_TIMEOUT_TICKS;
        if (held < wanted && !timedOut) return false;
        ADOPT_SETTLED = true;
        LOGGER.info("[ActualPortals] Walk-through settled{}: {} of {} chunk(s) within render distance {} held, {} adopted, "
                + "{} chunk packet(s) skipped, {} forget(s) dropped",
                held < wanted ? " (timed out)" : "", held, wanted, rd, adoptedChunks, skippedChunks, droppedForgets);
        return true;
    }
}
