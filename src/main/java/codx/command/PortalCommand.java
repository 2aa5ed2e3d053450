package codx.command;

import codx.ActualPortalsMod;
import codx.client.DestinationWorld;
import codx.client.PortalSpike;
import codx.client.render.RenderBackend;
import codx.config.Config;
import codx.portal.Portal;
import codx.portal.PortalManager;
import codx.portal.PortalOrientation;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Dev commands for creating, listing and clearing linked portals and for toggling render and
 * config knobs, limited to gamemaster permission. Only registered at all if
 * {@link ActualPortalsMod#DEV_COMMANDS} is enabled.
 */
public final class PortalCommand {

    /**
     * The client's current render distance in chunks, supplied by the client side for
     * {@code bubble}'s effective-radius report. {@code null} where there is no client.
     */
    public static IntSupplier clientRenderDistance;

    private static final int CREATE_WIDTH = 2;
    private static final int CREATE_HEIGHT = 3;

    private PortalCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        if (!ActualPortalsMod.DEV_COMMANDS) {
            return;
        }
        dispatcher.register(Commands.literal("actualportals")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))

                .then(Commands.literal("list")
                        .executes(ctx -> listPortals(ctx.getSource())))

                // `create [gap] [orientA] [orientB]` — a linked pair straight ahead of the player: end A 3 blocks
                // ahead, end B `gap` blocks further (default 10). Without orientations both ends are vertical
                // portals across the facing direction; orientB defaults to orientA.
                .then(Commands.literal("create")
                        .executes(ctx -> createPair(ctx.getSource(), 10, null, null))
                        .then(Commands.argument("gap", IntegerArgumentType.integer(3, 128))
                                .executes(ctx -> createPair(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "gap"), null, null))
                                .then(Commands.argument("orientA", StringArgumentType.word())
                                        .executes(ctx -> createPair(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "gap"),
                                                StringArgumentType.getString(ctx, "orientA"), null))
                                        .then(Commands.argument("orientB", StringArgumentType.word())
                                                .executes(ctx -> createPair(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "gap"),
                                                        StringArgumentType.getString(ctx, "orientA"),
                                                        StringArgumentType.getString(ctx, "orientB")))))))

                // `clear` — removes every managed portal end and reports how many were cleared.
                .then(Commands.literal("clear")
                        .executes(ctx -> {
                            int n = PortalManager.clearAll(ctx.getSource().getServer());
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("[ActualPortals] Cleared " + n + " managed portal end(s)."), true);
                            return 1;
                        }))

                // `reload` — re-reads the config.
                .then(Commands.literal("reload")
                        .executes(ctx -> {
                            Config.reload();
                            ctx.getSource().sendSuccess(
                                    () -> Component.literal("[ActualPortals] Config reloaded."), true);
                            return 1;
                        }))

                // `/actualportals collision [on|off]` — toggle portal-aware collision (Config.portalCollision).
                // No arg reports the current state.
                .then(Commands.literal("collision")
                        .executes(ctx -> showCollision(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            Config.get().portalCollision = true;
                            return showCollision(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            Config.get().portalCollision = false;
                            return showCollision(ctx.getSource());
                        })))

                // `/actualportals live [on|off]` — toggle the live destination window (Config.liveDestination).
                // No arg reports the current state.
                .then(Commands.literal("live")
                        .executes(ctx -> showLive(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            Config.get().liveDestination = true;
                            return showLive(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            Config.get().liveDestination = false;
                            return showLive(ctx.getSource());
                        })))

                // `/actualportals simradius [0-32]` — chunk radius around a linked portal's far end that is simulated
                // (Config.destinationSimulationRadius); 0 turns it off. No arg reports.
                .then(Commands.literal("simradius")
                        .executes(ctx -> showSimRadius(ctx.getSource()))
                        .then(Commands.argument("chunks", IntegerArgumentType.integer(0, 32)).executes(ctx -> {
                            Config.get().destinationSimulationRadius = IntegerArgumentType.getInteger(ctx, "chunks");
                            return showSimRadius(ctx.getSource());
                        })))

                // `/actualportals light [on|off]` — real destination light (Config.realLight and
                // DestinationWorld.REAL_LIGHT); applies on the next bubble build. No arg reports.
                .then(Commands.literal("light")
                        .executes(ctx -> showLight(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            Config.get().realLight = true;
                            DestinationWorld.REAL_LIGHT = true;
                            return showLight(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            Config.get().realLight = false;
                            DestinationWorld.REAL_LIGHT = false;
                            return showLight(ctx.getSource());
                        })))

                // `/actualportals doorway [on|off]` — WIP continuous doorway via a client-side swap
                // (Config.clientDoorwaySwap). Server reconciliation is not done — expect desync while this is on.
                .then(Commands.literal("doorway")
                        .executes(ctx -> showDoorway(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            Config.get().clientDoorwaySwap = true;
                            return showDoorway(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            Config.get().clientDoorwaySwap = false;
                            return showDoorway(ctx.getSource());
                        })))

                // `/actualportals scissor [on|off]` — render the destination directly into the main framebuffer
                // (DestinationWorld.SCISSOR_RENDER). EXPERIMENTAL.
                .then(Commands.literal("scissor")
                        .executes(ctx -> showScissor(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            DestinationWorld.SCISSOR_RENDER = true;
                            return showScissor(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            DestinationWorld.SCISSOR_RENDER = false;
                            return showScissor(ctx.getSource());
                        })))

                // `/actualportals stencil [on|off]` — world-locked stencil see-through (PortalSpike.STENCIL_SEE_THROUGH);
                // the legacy composite is used when no stencil buffer is available.
                .then(Commands.literal("stencil")
                        .executes(ctx -> showStencil(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            PortalSpike.STENCIL_SEE_THROUGH = true;
                            return showStencil(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            PortalSpike.STENCIL_SEE_THROUGH = false;
                            return showStencil(ctx.getSource());
                        })))

                // `/actualportals raystamp [on|off]` + `/actualportals raystamp dist <blocks>` — per-pixel (ray-cast)
                // opening stamp near the portal plane (PortalSpike.RAY_STAMP) and the distance within which it takes
                // over (PortalSpike.RAY_STAMP_DIST).
                .then(Commands.literal("raystamp")
                        .executes(ctx -> showRayStamp(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            PortalSpike.RAY_STAMP = true;
                            return showRayStamp(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            PortalSpike.RAY_STAMP = false;
                            return showRayStamp(ctx.getSource());
                        }))
                        .then(Commands.literal("dist")
                                .then(Commands.argument("blocks", DoubleArgumentType.doubleArg(0, 8))
                                        .executes(ctx -> {
                                            PortalSpike.RAY_STAMP_DIST = DoubleArgumentType.getDouble(ctx, "blocks");
                                            return showRayStamp(ctx.getSource());
                                        }))))

                // `/actualportals recursion [on|off]` — a portal seen through a portal (PortalSpike.RECURSION).
                // Only has an effect on the stencil path.
                .then(Commands.literal("recursion")
                        .executes(ctx -> showRecursion(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            PortalSpike.RECURSION = true;
                            return showRecursion(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            PortalSpike.RECURSION = false;
                            return showRecursion(ctx.getSource());
                        })))

                // `/actualportals clip <blocks>` — oblique front-clip push past the dest portal plane (PortalSpike.CLIP_PUSH).
                .then(Commands.literal("clip")
                        .executes(ctx -> showClip(ctx.getSource()))
                        .then(Commands.argument("blocks", DoubleArgumentType.doubleArg(-1, 2)).executes(ctx -> {
                            PortalSpike.CLIP_PUSH = DoubleArgumentType.getDouble(ctx, "blocks");
                            return showClip(ctx.getSource());
                        })))

                // `/actualportals envelop [on|off]` + `/actualportals envelop dist <blocks>` — threshold envelop
                // (PortalSpike.VOLUMETRIC_CROSSING) and its band (PortalSpike.ENVELOP_DIST).
                .then(Commands.literal("envelop")
                        .executes(ctx -> showEnvelop(ctx.getSource()))
                        .then(Commands.literal("on").executes(ctx -> {
                            PortalSpike.VOLUMETRIC_CROSSING = true;
                            return showEnvelop(ctx.getSource());
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            PortalSpike.VOLUMETRIC_CROSSING = false;
                            return showEnvelop(ctx.getSource());
                        }))
                        .then(Commands.literal("dist")
                                .then(Commands.argument("blocks", DoubleArgumentType.doubleArg(0, 4))
                                        .executes(ctx -> {
                                            PortalSpike.ENVELOP_DIST = DoubleArgumentType.getDouble(ctx, "blocks");
                                            return showEnvelop(ctx.getSource());
                                        }))))

                // `/actualportals offset <up> <right> <fwd>` — nudge the destination render offset (blocks).
                // `reset` zeroes it.
                .then(Commands.literal("offset")
                        .executes(ctx -> showOffset(ctx.getSource()))
                        .then(Commands.literal("reset").executes(ctx -> {
                            PortalSpike.offUp = 0;
                            PortalSpike.offRight = 0;
                            PortalSpike.offFwd = 0;
                            return showOffset(ctx.getSource());
                        }))
                        .then(Commands.argument("up", DoubleArgumentType.doubleArg())
                                .then(Commands.argument("right", DoubleArgumentType.doubleArg())
                                        .then(Commands.argument("fwd", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> {
                                                    PortalSpike.offUp = DoubleArgumentType.getDouble(ctx, "up");
                                                    PortalSpike.offRight = DoubleArgumentType.getDouble(ctx, "right");
                                                    PortalSpike.offFwd = DoubleArgumentType.getDouble(ctx, "fwd");
                                                    return showOffset(ctx.getSource());
                                                })))))

                // `/actualportals perf <interval> <scale> [staticInterval]` — dev render-cost knobs:
                // interval = re-render the destination every Nth move-frame;
                // scale = dest offscreen resolution fraction;
                // staticInterval = re-render every Nth frame while still. Bare reports.
                .then(Commands.literal("perf")
                        .executes(ctx -> showPerf(ctx.getSource()))
                        .then(Commands.argument("interval", IntegerArgumentType.integer(1, 8))
                                .then(Commands.argument("scale", DoubleArgumentType.doubleArg(0.10, 1.0))
                                        .executes(ctx -> {
                                            PortalSpike.MOVING_RENDER_INTERVAL = IntegerArgumentType.getInteger(ctx, "interval");
                                            DestinationWorld.RENDER_SCALE = (float) DoubleArgumentType.getDouble(ctx, "scale");
                                            return showPerf(ctx.getSource());
                                        })
                                .then(Commands.argument("staticInterval", IntegerArgumentType.integer(1, 12))
                                        .executes(ctx -> {
                                            PortalSpike.MOVING_RENDER_INTERVAL = IntegerArgumentType.getInteger(ctx, "interval");
                                            DestinationWorld.RENDER_SCALE = (float) DoubleArgumentType.getDouble(ctx, "scale");
                                            PortalSpike.STATIC_RENDER_INTERVAL = IntegerArgumentType.getInteger(ctx, "staticInterval");
                                            return showPerf(ctx.getSource());
                                        })))))

                // `/actualportals bubble [chunks 4-32]` — the destination bubble's chunk-radius cap
                // (DestinationWorld.MAX_BUBBLE_CHUNK_RADIUS). Takes effect on the next bubble build. Bare reports.
                .then(Commands.literal("bubble")
                        .executes(ctx -> showBubble(ctx.getSource()))
                        .then(Commands.argument("chunks", IntegerArgumentType.integer(4, 32))
                                .executes(ctx -> {
                                    DestinationWorld.MAX_BUBBLE_CHUNK_RADIUS =
                                            IntegerArgumentType.getInteger(ctx, "chunks");
                                    return showBubble(ctx.getSource());
                                }))));
    }

    /** Reports the bubble cap and, where a client render distance is known, the effective radius
     *  (the cap limited by render distance, at least 4), warning if it falls short of render distance. */
    private static int showBubble(CommandSourceStack source) {
        int cap = codx.client.DestinationWorld.MAX_BUBBLE_CHUNK_RADIUS;
        if (clientRenderDistance == null) {
            source.sendSuccess(() -> Component.literal(
                    "[ActualPortals] bubble radius cap=" + cap + " chunks (no client on this side)"), false);
            return 1;
        }
        int rd = clientRenderDistance.getAsInt();
        int effective = Math.max(4, Math.min(rd, cap));
        source.sendSuccess(() -> Component.literal(
                "[ActualPortals] bubble radius cap=" + cap + " chunks, render distance=" + rd
                        + " -> effective bubble=" + effective + " chunks (" + (effective * 16)
                        + " blocks of see-through depth, "
                        + ((2 * effective + 1) * (2 * effective + 1)) + " chunks copied)"
                        + (effective < rd
                                ? " §c— SHORTER than your render distance: the through-view is shallower than the world"
                                        + " around it, and the post-crossing re-mesh flash will return."
                                : " §a— matches your render distance: no grow-out re-mesh at a crossing.")
                        + " Takes effect on the next bubble build (walk out of range and back)."), false);
        return 1;
    }

    /** Reports the portal-aware collision state, noting when the master {@code enabled} switch is off. */
    private static int showCollision(CommandSourceStack source) {
        boolean on = Config.get().portalCollision;
        source.sendSuccess(() -> Component.literal("[ActualPortals] portal-aware collision: "
                + (on ? "ON" : "OFF") + (Config.get().enabled ? "" : " (master switch OFF — no effect)")), false);
        return 1;
    }

    /** Reports the live-destination state, noting when the master {@code enabled} switch is off. */
    private static int showLive(CommandSourceStack source) {
        boolean on = Config.get().liveDestination;
        source.sendSuccess(() -> Component.literal("[ActualPortals] live destination window: "
                + (on ? "ON" : "OFF") + (Config.get().enabled ? "" : " (master switch OFF — no effect)")), false);
        return 1;
    }

    /** Reports the destination simulation radius (0 = off). */
    private static int showSimRadius(CommandSourceStack source) {
        int r = codx.config.Config.get().destinationSimulationRadius;
        source.sendSuccess(() -> Component.literal("[ActualPortals] destination simulation radius: " + r + " chunk(s)"
                + (r <= 0 ? " (OFF — the far side only ticks once you go there)"
                          : " — mobs tick within " + Math.max(0, r - 2) + " chunk(s) of the far portal")), false);
        return 1;
    }

    /** Reports the real-light setting ({@link Config#realLight}), noting when the master {@code enabled} switch is off. */
    private static int showLight(CommandSourceStack source) {
        boolean on = Config.get().realLight;
        source.sendSuccess(() -> Component.literal("[ActualPortals] real destination light: "
                + (on ? "ON" : "OFF") + " (applies on next bubble build — walk out of range and back)"
                + (Config.get().enabled ? "" : " (master switch OFF — no effect)")), false);
        return 1;
    }

    /** Reports the continuous-doorway setting ({@link Config#clientDoorwaySwap}), noting when the master
     *  {@code enabled} switch is off. */
    private static int showDoorway(CommandSourceStack source) {
        boolean on = Config.get().clientDoorwaySwap;
        source.sendSuccess(() -> Component.literal("[ActualPortals] continuous doorway (client swap): "
                + (on ? "ON" : "OFF") + " (WIP — server reconciliation not done; expect desync while ON)"
                + (Config.get().enabled ? "" : " (master switch OFF — no effect)")), false);
        return 1;
    }

    /** Reports the scissor-render flag ({@code DestinationWorld.SCISSOR_RENDER}). */
    private static int showScissor(CommandSourceStack source) {
        boolean on = codx.client.DestinationWorld.SCISSOR_RENDER;
        source.sendSuccess(() -> Component.literal("[ActualPortals] scissor render (dest into main framebuffer): "
                + (on ? "ON" : "OFF") + " (EXPERIMENTAL — head-on only; bleeds over the frame at steep angles)"), false);
        return 1;
    }

    /** Reports the oblique front-clip push ({@code PortalSpike.CLIP_PUSH}). */
    private static int showClip(CommandSourceStack source) {
        double v = codx.client.PortalSpike.CLIP_PUSH;
        source.sendSuccess(() -> Component.literal("[ActualPortals] oblique front-clip push: " + v
                + " blocks past the dest portal plane (0 = clip at the plane; raise it if a sliver of the destination's"
                + " own portal frame shows)"), false);
        return 1;
    }

    /** Reports the threshold-envelop flag ({@code PortalSpike.VOLUMETRIC_CROSSING}) and its band
     *  ({@code PortalSpike.ENVELOP_DIST}). */
    private static int showEnvelop(CommandSourceStack source) {
        boolean on = codx.client.PortalSpike.VOLUMETRIC_CROSSING;
        double d = codx.client.PortalSpike.ENVELOP_DIST;
        source.sendSuccess(() -> Component.literal("[ActualPortals] threshold envelop: "
                + (on ? "ON" : "OFF") + " (band " + d + " blocks) — ON draws the destination UNMASKED full-screen at the"
                + " threshold; OFF keeps the stencil opening all the way to the plane"), false);
        return 1;
    }

    /** Reports the requested stencil see-through state and whether a stencil buffer is available. */
    private static int showStencil(CommandSourceStack source) {
        boolean want = codx.client.PortalSpike.STENCIL_SEE_THROUGH;
        boolean have = codx.client.render.RenderBackend.stencil.hasStencil();
        source.sendSuccess(() -> Component.literal("[ActualPortals] world-locked stencil see-through: "
                + (want ? "ON" : "OFF") + " — stencil buffer "
                + (have ? "available (active path)" : "UNAVAILABLE (legacy composite in use)")), false);
        return 1;
    }

    /** Reports the per-pixel (ray-cast) stamp flag and the distance from the plane within which it takes over. */
    private static int showRayStamp(CommandSourceStack source) {
        boolean on = codx.client.PortalSpike.RAY_STAMP;
        double d = codx.client.PortalSpike.RAY_STAMP_DIST;
        source.sendSuccess(() -> Component.literal("[ActualPortals] per-pixel (ray-cast) opening stamp: "
                + (on ? "ON" : "OFF") + " (takes over within " + d + " blocks of the plane) — ON keeps the opening"
                + " growing to fill the view as you step through; OFF always rasterizes the opening quad"
                + " (collapses in the plane)"), false);
        return 1;
    }

    /** Reports the recursion flag ({@link codx.client.PortalSpike#RECURSION}), noting that it is inert unless the
     *  stencil path is active. */
    private static int showRecursion(CommandSourceStack source) {
        boolean on = codx.client.PortalSpike.RECURSION;
        boolean stencil = codx.client.PortalSpike.STENCIL_SEE_THROUGH
                && codx.client.render.RenderBackend.stencil.hasStencil();
        source.sendSuccess(() -> Component.literal("[ActualPortals] recursion (a portal seen through a portal): "
                + (on ? "ON" : "OFF") + ", depth cap 2"
                + (stencil ? "" : " — INERT: the stencil path is not active on this client")
                + " — ON renders one further portal inside the destination view, at the cost of a second nested"
                + " world render per frame"), false);
        return 1;
    }

    /** Reports the dev render-cost knobs: moving and static re-render intervals and the destination's
     *  offscreen resolution scale. */
    private static int showPerf(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("[ActualPortals] render perf: interval="
                + codx.client.PortalSpike.MOVING_RENDER_INTERVAL
                + " (re-render every Nth move-frame), scale=" + codx.client.DestinationWorld.RENDER_SCALE
                + " (dest offscreen resolution), staticInterval="
                + codx.client.PortalSpike.STATIC_RENDER_INTERVAL
                + " (re-render every Nth frame while STILL)"), false);
        return 1;
    }

    /**
     * Creates a linked 2x3 portal pair in the player's level, straight ahead of the player: end A
     * 3 blocks ahead, end B {@code gap} blocks further. Each end is shaped by an orientation id
     * (see {@link PortalOrientation}); without one, A is vertical across the facing direction and
     * B copies A. Unknown ids fail with the list of valid ones.
     */
    private static int createPair(CommandSourceStack source, int gap, String orientAId, String orientBId) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.level();
        Direction facing = player.getDirection();
        Direction.Axis frameAxis = facing.getAxis() == Direction.Axis.Z ? Direction.Axis.X : Direction.Axis.Z;

        PortalOrientation orientA = orientAId == null ? PortalOrientation.vertical(frameAxis) : parseOrient(orientAId);
        PortalOrientation orientB = orientBId == null ? orientA : parseOrient(orientBId);
        if (orientA == null || orientB == null) {
            source.sendFailure(Component.literal("[ActualPortals] Unknown orientation. Valid: " + orientIds()));
            return 0;
        }

        BlockPos feet = player.blockPosition();

        BlockPos blA = anchorFor(feet, facing, 3, orientA);
        BlockPos blB = anchorFor(feet, facing, 3 + gap, orientB);

        boolean ok = PortalManager.createLinkedPair(level.getServer(),
                level.dimension(), blA, orientA,
                level.dimension(), blB, orientB, CREATE_WIDTH, CREATE_HEIGHT);
        if (ok) {
            source.sendSuccess(() -> Component.literal("[ActualPortals] Created linked portal pair "
                    + blA + " (" + orientA.id() + ") <-> " + blB + " (" + orientB.id() + ")"), true);
            return 1;
        }
        source.sendFailure(Component.literal("[ActualPortals] Failed to create portal pair."));
        return 0;
    }

    /** The anchor block for a portal end {@code dist} blocks ahead of the player. Vanilla-shaped
     *  orientations anchor at that block; others are shifted back by one step along their right
     *  and up axes so the frame sits around it. */
    private static BlockPos anchorFor(BlockPos feet, Direction facing, int dist, PortalOrientation orient) {
        BlockPos ahead = feet.relative(facing, dist);
        if (orient.isVanillaShaped()) return ahead;
        Vec3i r = orient.rightStep();
        Vec3i u = orient.upStep();
        int hw = 1, hh = 1; // 2x3 frame half-extents
        return ahead.offset(
                -(r.getX() * hw + u.getX() * hh),
                -(r.getY() * hw + u.getY() * hh),
                -(r.getZ() * hw + u.getZ() * hh));
    }

    private static PortalOrientation parseOrient(String id) {
        for (PortalOrientation o : PortalOrientation.values()) if (o.id().equalsIgnoreCase(id)) return o;
        return null;
    }

    private static String orientIds() {
        StringBuilder sb = new StringBuilder();
        for (PortalOrientation o : PortalOrientation.values()) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(o.id());
        }
        return sb.toString();
    }

    /** Prints the current destination render offset. */
    private static int showOffset(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("[ActualPortals] render offset: up="
                + PortalSpike.offUp + " right=" + PortalSpike.offRight + " fwd=" + PortalSpike.offFwd), false);
        return 1;
    }

    private static int listPortals(CommandSourceStack source) {
        List<Portal> portals = PortalManager.portals();
        if (portals.isEmpty()) {
            source.sendSuccess(() -> Component.literal("[ActualPortals] No linked portals."), false);
            return 0;
        }
        source.sendSuccess(() -> Component.literal("[ActualPortals] " + (portals.size() / 2) + " linked pair(s):"), false);
        for (Portal portal : portals) {
            source.sendSuccess(() -> Component.literal("  " + portal), false);
        }
        return portals.size();
    }
}
