package codx.client;

import codx.client.compat.SceneMatrices;
import codx.client.render.DestinationView;
import codx.client.render.RenderBackend;
import codx.client.render.StencilOps;
import codx.command.PortalCommand;
import codx.config.Config;
import codx.dev.DevCapture;
import codx.portal.Portal;
import codx.portal.PortalFeatures;
import codx.portal.PortalManager;
import codx.portal.collision.EntityPortalCollision;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.slf4j.Logger;

/**
 * The client side of the see-through portal: picks the linked end to look through, keeps its
 * {@link DestinationWorld}, renders it from the camera carried through the portal and composites
 * it into the opening each frame, picks and breaks blocks through the opening, and keeps the view
 * steady across a walk-through.
 */
public final class PortalSpike {
    public static final Logger LOGGER = LogUtils.getLogger();

    // ── Knobs (set by PortalCommand) ────────────────────────────────────────
    /** World-locked stencil see-through; the legacy composite is used without a stencil buffer. */
    public static volatile boolean STENCIL_SEE_THROUGH = true;
    /** Per-pixel (ray-cast) opening stamp near the plane. */
    public static volatile boolean RAY_STAMP = true;
    /** Distance from the plane within which the ray stamp takes over. */
    public static volatile double RAY_STAMP_DIST = 1.0;
    /** One more portal seen inside the destination (stencil path only). */
    public static volatile boolean RECURSION = false;
    /** Push of the oblique near-clip plane past the destination plane, in blocks. */
    public static volatile double CLIP_PUSH = 0.0;
    /** Full-screen destination while standing in the opening. */
    public static volatile boolean VOLUMETRIC_CROSSING = false;
    /** Distance from the plane within which the full-screen destination takes over. */
    public static volatile double ENVELOP_DIST = 0.5;
    /** Destination camera offset along the destination end's up and right and the view, in blocks. */
    public static volatile double offUp, offRight, offFwd;
    /** Re-render the destination every Nth frame while the camera moves. */
    public static volatile int MOVING_RENDER_INTERVAL = 1;
    /** Re-render the destination every Nth frame while the camera is still. */
    public static volatile int STATIC_RENDER_INTERVAL = 2;
    /** Logs each step of the destination render. */
    public static volatile boolean trace;

    // ── State read by the mixins and the render backend ─────────────────────
    /** A destination render is in progress (the nested renderLevel must not start another). */
    public static volatile boolean rendering;
    /** The linked end looked through (null when none is in range). */
    public static volatile Portal sourcePortal;
    /** The crosshair ray goes through the opening this frame. */
    public static volatile boolean interactActive;
    /** The destination block under the crosshair through the opening, or null. */
    public static volatile BlockPos interactDestPos;
    /** Scene view-projection captured with the scene depth. */
    public static final Matrix4f capturedSceneVP = new Matrix4f();
    public static volatile boolean capturedSceneVPValid;
    /** The captured scene depth belongs to an earlier frame. */
    public static volatile boolean depthSnapshotStale = true;

    /** Crosshair reach, in blocks. */
    private static final double PICK_RANGE = 5.0;
    /** Destination renders nest at most this deep. */
    private static final int MAX_RENDER_DEPTH = 2;

    private static boolean enabled = true;
    private static boolean installed;
    private static DestinationWorld world, nested;
    private static int depth, framesSinceRender;
    private static Vec3 lastCamPos;
    private static float lastYaw, lastPitch, spikeYaw, spikePitch;
    private static UUID armedDoorway;

    private PortalSpike() {}

    /** The G key: see-through on/off. */
    public static void toggleEnabled() {
        enabled = !enabled;
        LOGGER.info("[ActualPortals] See-through {}", enabled ? "ON" : "OFF");
    }

    /** The bubble of {@link #sourcePortal}, or null. */
    public static DestinationWorld current() {
        return world;
    }

    /** Current destination render depth (0 outside one, 1 in the outermost). */
    public static int renderDepth() {
        return depth;
    }

    // ── Client tick ─────────────────────────────────────────────────────────

    /** Picks the nearest linked end in render range and keeps its bubble; runs the position watch. */
    public static void clientTick() {
        Minecraft mc = Minecraft.getInstance();
        if (!installed) {
            installed = true;
            PortalFeatures.seeThroughCheck = () -> enabled && sourcePortal != null;
            EntityPortalCollision.clientDestLevelResolver = p -> {
                DestinationWorld w = DestinationWorld.forPortal(p);
                return w == null ? null : w.level();
            };
            PortalCommand.clientRenderDistance = () -> Minecraft.getInstance().options.getEffectiveRenderDistance();
        }
        PositionWatch.tick();
        finishDoorway(true);

        Portal nearest = mc.player == null || mc.level == null ? null
                : nearestLinkedEnd(mc.level.dimension(), mc.player.position(), null,
                        mc.options.getEffectiveRenderDistance() * 16.0);
        if (nearest != sourcePortal) {
            if (world != null) world.dispose();
            world = null;
            sourcePortal = nearest;
        }
        if (sourcePortal != null && world == null) world = new DestinationWorld(sourcePortal);

        Portal inner = null;
        if (RECURSION && world != null && world.isReady() && RenderBackend.stencil != null
                && RenderBackend.stencil.hasStencil()) {
            Portal dest = world.portal.destPortal;
            inner = nearestLinkedEnd(dest.dimension, dest.center(), dest, world.bubbleRadius * 16.0);
        }
        if (nested != null && nested.portal != inner) {
            nested.dispose();
            nested = null;
        }
        if (inner != null && nested == null) nested = new DestinationWorld(inner);
    }

    private static Portal nearestLinkedEnd(ResourceKey<Level> dim, Vec3 from, Portal exclude, double range) {
        Portal best = null;
        double bestSq = range * range;
        for (Portal p : PortalManager.portals()) {
            if (p == exclude || p.destPortal == null || !p.dimension.equals(dim)) continue;
            double d = p.center().distanceToSqr(from);
            if (d <= bestSq) {
                best = p;
                bestSq = d;
            }
        }
        return best;
    }

    // ── Per frame ───────────────────────────────────────────────────────────

    /** Frame start: finishes a doorway swap whose chunks have all arrived. */
    public static void manageDoorway(DeltaTracker delta) {
        if (!rendering) finishDoorway(false);
    }

    /** renderLevel HEAD: renders the destination from the camera carried through the portal. */
    public static void renderPass(DeltaTracker delta) {
        if (rendering) return;
        depthSnapshotStale = true;
        DestinationWorld w = world;
        if (!enabled || DestinationWorld.SCISSOR_RENDER || w == null || !w.isReady() || w.portal != sourcePortal) return;
        CameraRenderState cam = cameraState();
        boolean moving = !cam.pos.equals(lastCamPos) || cam.yRot != lastYaw || cam.xRot != lastPitch;
        lastCamPos = cam.pos;
        lastYaw = cam.yRot;
        lastPitch = cam.xRot;
        int interval = Math.max(1, moving ? MOVING_RENDER_INTERVAL : STATIC_RENDER_INTERVAL);
        if (w.hasImage && !w.changed && ++framesSinceRender < interval) {
            // Not this frame: the last image (with no block change since) is composited again.
            w.renderedThisFrame = true;
            return;
        }
        framesSinceRender = 0;
        renderThrough(w, cam.pos, cam.yRot, cam.xRot);
    }

    /**
     * After the world pass with SCISSOR_RENDER: the destination drawn straight into the main target,
     * masked to the opening by the stencil; nothing without one.
     */
    public static void runScissorRender() {
        DestinationWorld w = world;
        StencilOps stencil = RenderBackend.stencil;
        if (rendering || !enabled || !DestinationWorld.SCISSOR_RENDER || w == null || !w.isReady()
                || w.portal != sourcePortal || stencil == null || !stencil.hasStencil()) return;
        CameraRenderState cam = cameraState();
        int[] box = screenBox(SceneMatrices.sceneVp(), openingCorners(w.portal, cam.pos));
        if (box == null) return;
        if (maskOpening(w, cam.pos, 1)) {
            stencil.setMaskBox(box);
            if (stencil.exactBackground() && stencil.haveClearColor()) w.view.fillOpeningBackground(stencil.lastClearColor());
            w.intoMainScissorBox = box;
            try {
                renderThrough(w, cam.pos, cam.yRot, cam.xRot);
            } finally {
                w.intoMainScissorBox = null;
            }
        }
        stencil.popMask(0);
    }

    /** renderLevel TAIL: composites this frame's destination image into the opening. */
    public static void compositePass(DeltaTracker delta) {
        DestinationWorld w = world;
        if (rendering || w == null) return;
        try {
            if (enabled && !DestinationWorld.SCISSOR_RENDER && w.isReady() && w.renderedThisFrame
                    && w.portal == sourcePortal) {
                compositeThrough(w, cameraState().pos, 1);
            }
        } finally {
            w.renderedThisFrame = false;
        }
    }

    /** Inside a destination render (RECURSION, stencil path): one more portal seen in the destination. */
    public static void renderNestedPortals() {
        DestinationWorld inner = nested;
        StencilOps stencil = RenderBackend.stencil;
        Vec3 cam = DestinationWorld.SPIKE_CAMERA;
        if (!RECURSION || depth >= MAX_RENDER_DEPTH || inner == null || !inner.isReady() || cam == null
                || !STENCIL_SEE_THROUGH || stencil == null || !stencil.hasStencil()) return;
        renderThrough(inner, cam, spikeYaw, spikePitch);
        // The outer destination's target is the main target here, with its own stencil, so level 1.
        if (inner.renderedThisFrame) compositeThrough(inner, cam, 1);
        inner.renderedThisFrame = false;
    }

    /** Renders {@code w} from the camera at camPos/yaw/pitch carried through its portal. */
    private static void renderThrough(DestinationWorld w, Vec3 camPos, float yaw, float pitch) {
        Portal portal = w.portal;
        Portal dest = portal.destPortal;
        Vec3 look = portal.transformDirectionToDest(Vec3.directionFromRotation(pitch, yaw));
        Vec3 destCam = portal.transformToDest(camPos)
                .add(dest.up().scale(offUp)).add(dest.right().scale(offRight)).add(look.scale(offFwd));
        // The clip plane's normal points away from the camera, into the destination.
        Vec3 normal = dest.normal();
        if (destCam.subtract(dest.center()).dot(normal) > 0) normal = normal.reverse();
        Vec3 clipPoint = dest.center().add(normal.scale(CLIP_PUSH));
        float destYaw = yawOf(look), destPitch = pitchOf(look);
        if (trace) {
            LOGGER.info("[ActualPortals] Spike trace: depth {} render {} from {} yaw {} pitch {}",
                    depth + 1, dest.dimension.identifier(), destCam, destYaw, destPitch);
        }
        Vec3 oldCamera = DestinationWorld.SPIKE_CAMERA;
        float oldYaw = spikeYaw, oldPitch = spikePitch;
        boolean wasRendering = rendering;
        rendering = true;
        depth++;
        DestinationWorld.SPIKE_CAMERA = destCam;
        spikeYaw = destYaw;
        spikePitch = destPitch;
        w.changed = false;
        try {
            w.view.renderToScreen(destCam, destYaw, destPitch, clipPoint, normal);
            if (w.renderedThisFrame) w.hasImage = true;
        } finally {
            depth--;
            rendering = wasRendering;
            if (depth > 0) {
                DestinationWorld.SPIKE_CAMERA = oldCamera;
                spikeYaw = oldYaw;
                spikePitch = oldPitch;
            }
        }
    }

    /** Draws {@code w}'s image into its opening as seen from camPos, at stencil level {@code level}. */
    private static void compositeThrough(DestinationWorld w, Vec3 camPos, int level) {
        Portal portal = w.portal;
        DestinationView view = w.view;
        Matrix4f vp = SceneMatrices.sceneVp();
        Vec3 rel = camPos.subtract(portal.center());
        double planeDist = Math.abs(rel.dot(portal.normal()));
        double halfW = portal.width / 2.0, halfH = portal.height / 2.0;
        if (VOLUMETRIC_CROSSING && planeDist <= ENVELOP_DIST
                && Math.abs(rel.dot(portal.right())) <= halfW && Math.abs(rel.dot(portal.up())) <= halfH) {
            view.compositeFullScreen();
            return;
        }
        StencilOps stencil = RenderBackend.stencil;
        if (!STENCIL_SEE_THROUGH || stencil == null || !stencil.hasStencil()) {
            if (RAY_STAMP && planeDist <= RAY_STAMP_DIST) {
                view.compositeOpeningMask(vp, portal.normal(), rel.reverse(), portal.right(), portal.up(), halfW, halfH);
            } else {
                view.composite(openingCorners(portal, camPos), vp);
            }
            return;
        }
        if (maskOpening(w, camPos, level)) view.compositeFullScreen();
        stencil.popMask(level - 1);
    }

    /** Stamps {@code w}'s opening as seen from camPos at stencil level {@code level}; true when the masked draw is granted. */
    private static boolean maskOpening(DestinationWorld w, Vec3 camPos, int level) {
        Portal portal = w.portal;
        Matrix4f vp = SceneMatrices.sceneVp();
        Vec3 centerRel = portal.center().subtract(camPos);
        int[] probe = toPixel(vp, centerRel);
        if (probe != null) {
            w.stampDiagPx = probe[0];
            w.stampDiagPy = probe[1];
        }
        StencilOps stencil = RenderBackend.stencil;
        stencil.beginStamp(level);
        if (RAY_STAMP && Math.abs(centerRel.dot(portal.normal())) <= RAY_STAMP_DIST) {
            w.view.stampOpeningStencilRay(vp, portal.normal(), centerRel, portal.right(), portal.up(),
                    portal.width / 2.0, portal.height / 2.0);
        } else {
            w.view.stampOpeningStencil(openingCorners(portal, camPos), vp);
        }
        return stencil.beginMaskedDraw(level);
    }

    /** The opening's four corners relative to camPos, as x, y, z triples. */
    private static float[] openingCorners(Portal portal, Vec3 camPos) {
        Vec3 c = portal.center().subtract(camPos);
        Vec3 r = portal.right().scale(portal.width / 2.0);
        Vec3 u = portal.up().scale(portal.height / 2.0);
        Vec3[] pts = {c.subtract(r).subtract(u), c.subtract(r).add(u), c.add(r).add(u), c.add(r).subtract(u)};
        float[] out = new float[12];
        for (int i = 0; i < 4; i++) {
            out[i * 3] = (float) pts[i].x;
            out[i * 3 + 1] = (float) pts[i].y;
            out[i * 3 + 2] = (float) pts[i].z;
        }
        return out;
    }

    /** Window pixel of a camera-relative point, or null when it is behind the camera. */
    private static int[] toPixel(Matrix4f vp, Vec3 rel) {
        Vector4f v = vp.transform(new Vector4f((float) rel.x, (float) rel.y, (float) rel.z, 1f));
        if (v.w <= 1e-4f) return null;
        Minecraft mc = Minecraft.getInstance();
        return new int[]{Math.round((v.x / v.w * 0.5f + 0.5f) * mc.getWindow().getWidth()),
                Math.round((v.y / v.w * 0.5f + 0.5f) * mc.getWindow().getHeight())};
    }

    /** Window box {x, y, w, h} around the corners, or null when one is behind the camera or it is off screen. */
    private static int[] screenBox(Matrix4f vp, float[] corners) {
        Minecraft mc = Minecraft.getInstance();
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE;
        for (int i = 0; i < 4; i++) {
            int[] p = toPixel(vp, new Vec3(corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2]));
            if (p == null) return null;
            x0 = Math.min(x0, p[0]);
            y0 = Math.min(y0, p[1]);
            x1 = Math.max(x1, p[0]);
            y1 = Math.max(y1, p[1]);
        }
        x0 = Math.max(0, x0);
        y0 = Math.max(0, y0);
        x1 = Math.min(mc.getWindow().getWidth(), x1);
        y1 = Math.min(mc.getWindow().getHeight(), y1);
        return x1 > x0 && y1 > y0 ? new int[]{x0, y0, x1 - x0, y1 - y0} : null;
    }

    private static CameraRenderState cameraState() {
        return Minecraft.getInstance().gameRenderer.gameRenderState().levelRenderState.cameraRenderState;
    }

    /** Yaw (degrees) looking along {@code dir}. */
    static float yawOf(Vec3 dir) {
        return (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
    }

    /** Pitch (degrees) looking along {@code dir}. */
    static float pitchOf(Vec3 dir) {
        double len = dir.length();
        return len < 1e-9 ? 0f : (float) Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, -dir.y / len))));
    }

    // ── Dev captures ────────────────────────────────────────────────────────

    /** After the composite: a set DevCapture.label is screenshotted as {@code <label>.png} and cleared. */
    public static void drainCaptureLabel(Minecraft mc) {
        String label = DevCapture.label;
        if (label == null || mc == null || rendering || RenderBackend.bridge == null) return;
        DevCapture.label = null;
        RenderBackend.bridge.screenshotMainTarget(capturePath(label), "capture " + label + " failed");
    }

    /** After the world pass: a set DevCapture.label is screenshotted as {@code <label>_world.png} (kept for the composite). */
    public static void drainCaptureLabelPostWorld(Minecraft mc) {
        String label = DevCapture.label;
        if (label == null || mc == null || rendering || RenderBackend.bridge == null) return;
        RenderBackend.bridge.screenshotMainTarget(capturePath(label + "_world"), "capture " + label + " (world) failed");
    }

    private static Path capturePath(String name) {
        return Path.of("screenshots", "ap_" + name + ".png");
    }

    // ── Picking and breaking through the opening ────────────────────────────

    /**
     * When the crosshair ray goes through the opening with nothing nearer on this side: the hit
     * found by going on with it in the bubble (a block, an entity or a miss, in destination
     * coordinates); sets interactActive and interactDestPos. Null otherwise, with both cleared.
     */
    public static HitResult redirectPickFrame(float partial) {
        interactActive = false;
        interactDestPos = null;
        Minecraft mc = Minecraft.getInstance();
        DestinationWorld w = world;
        Portal portal = sourcePortal;
        Entity viewer = mc.getCameraEntity();
        if (!enabled || rendering || viewer == null || portal == null || portal.destPortal == null
                || w == null || w.portal != portal || w.level() == null) return null;
        Vec3 from = viewer.getEyePosition(partial);
        Vec3 dir = viewer.getViewVector(partial).normalize();
        double denom = dir.dot(portal.normal());
        if (Math.abs(denom) < 1e-6) return null;
        double t = portal.center().subtract(from).dot(portal.normal()) / denom;
        if (t < 0 || t > PICK_RANGE) return null;
        Vec3 rel = from.add(dir.scale(t)).subtract(portal.center());
        if (Math.abs(rel.dot(portal.right())) > portal.width / 2.0
                || Math.abs(rel.dot(portal.up())) > portal.height / 2.0) return null;
        HitResult here = mc.hitResult;
        if (here != null && here.getType() != HitResult.Type.MISS && !isPortalBlockHit(here)
                && here.getLocation().distanceTo(from) < t) return null;

        HitResult hit = pickInBubble(w, portal.transformToDest(from.add(dir.scale(t))),
                portal.transformDirectionToDest(dir), PICK_RANGE - t);
        interactActive = true;
        if (hit instanceof BlockHitResult bh && bh.getType() == HitResult.Type.BLOCK) interactDestPos = bh.getBlockPos();
        return hit;
    }

    /** The ray from {@code from} along {@code dir} in the bubble: the nearer of a block (portal blocks passed) and an entity. */
    private static HitResult pickInBubble(DestinationWorld w, Vec3 from, Vec3 dir, double reach) {
        ClientLevel level = w.level();
        Vec3 to = from.add(dir.scale(reach));
        BlockHitResult block = BlockHitResult.miss(to, Direction.getApproximateNearest(-dir.x, -dir.y, -dir.z),
                BlockPos.containing(to));
        Vec3 start = from;
        for (int i = 0; i < 4; i++) {
            BlockHitResult bh = level.clip(new ClipContext(start, to, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, null));
            if (bh.getType() != HitResult.Type.BLOCK || !level.getBlockState(bh.getBlockPos()).is(Blocks.NETHER_PORTAL)) {
                block = bh;
                break;
            }
            // Go on from where the ray leaves that portal block.
            Optional<Vec3> exit = new AABB(bh.getBlockPos()).clip(to, start);
            if (exit.isEmpty()) break;
            start = exit.get().add(dir.scale(1.0E-4));
        }
        double nearest = block.getType() == HitResult.Type.MISS ? reach * reach : block.getLocation().distanceToSqr(from);
        Entity hitEntity = null;
        Vec3 hitAt = null;
        for (Entity e : level.getEntities(w.mirror(), new AABB(from.x, from.y, from.z, to.x, to.y, to.z).inflate(1.0))) {
            Optional<Vec3> entry = e.getBoundingBox().clip(from, to);
            if (entry.isPresent() && entry.get().distanceToSqr(from) < nearest) {
                hitEntity = e;
                hitAt = entry.get();
                nearest = hitAt.distanceToSqr(from);
            }
        }
        return hitEntity != null ? new EntityHitResult(hitEntity, hitAt) : block;
    }

    /** Whether {@code hit} is a block hit on a portal block of a managed end in the client's level. */
    public static boolean isPortalBlockHit(HitResult hit) {
        ClientLevel level = Minecraft.getInstance().level;
        if (!(hit instanceof BlockHitResult bh) || hit.getType() != HitResult.Type.BLOCK || level == null
                || !level.getBlockState(bh.getBlockPos()).is(Blocks.NETHER_PORTAL)) return false;
        for (Portal p : PortalManager.portals()) {
            if (p.dimension.equals(level.dimension()) && p.containsBlock(bh.getBlockPos())) return true;
        }
        return false;
    }

    /**
     * Breaks {@code pos} in the integrated server's level behind {@link #sourcePortal}. True when the
     * attack was taken there (so vanilla does not act on the destination coordinates here).
     */
    public static boolean tryBreakThroughPortal(BlockPos pos) {
        Portal portal = sourcePortal;
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        ServerLevel dest = portal == null || portal.destPortal == null || server == null
                ? null : server.getLevel(portal.destPortal.dimension);
        if (dest == null) return false;
        // The server level belongs to the server thread.
        server.execute(() -> {
            BlockState state = dest.getBlockState(pos);
            boolean broken = dest.destroyBlock(pos, true);
            LOGGER.info("[ActualPortals] Break through the portal: {} at ({}, {}, {}) in {}: {}", state,
                    pos.getX(), pos.getY(), pos.getZ(), dest.dimension().identifier(), broken ? "broken" : "not broken");
        });
        return true;
    }

    // ── Walk-through and block changes ──────────────────────────────────────

    /**
     * After the respawn of a walk-through (the player not yet moved): the client's new level adopts
     * the bubble's chunks so the view does not flash; with Config.clientDoorwaySwap the player's
     * doorway is armed until vanilla's chunks are all there.
     */
    public static void applyWalkThroughContinuity() {
        Minecraft mc = Minecraft.getInstance();
        DestinationWorld w = world;
        if (mc.level == null || mc.player == null || w == null || w.portal.destPortal == null
                || !w.portal.destPortal.dimension.equals(mc.level.dimension())) return;
        if (w.adoptInto(mc.level) > 0 && Config.get().clientDoorwaySwap) {
            armedDoorway = mc.player.getUUID();
            PortalManager.armDoorway(armedDoorway);
        }
    }

    /** Settles a pending adoption and, once settled, disarms the doorway. */
    private static void finishDoorway(boolean tick) {
        if (DestinationWorld.settleAdoption(tick) && armedDoorway != null) {
            PortalManager.disarmDoorway(armedDoorway);
            armedDoorway = null;
        }
    }

    /** A block change in the client's own level reaches each bubble of that dimension holding pos. */
    public static void onWorldBlockChanged(BlockPos pos, BlockState state) {
        ClientLevel level = Minecraft.getInstance().level;
        if (rendering || level == null) return;
        DestinationWorld.onServerBlockUpdate(level.dimension(), pos, state);
    }
}
