package codx.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-tick player position watch: a 120-tick ring of movement readings, dumped
 * to the log when the player is below the world's floor, makes a one-tick jump
 * with no dimension change, falls for a sustained stretch, is wedged inside
 * collision, or when the client and integrated-server Y disagree. Each line of
 * the dump includes the dimension the player is in and the block below them.
 */
public final class PositionWatch {

    private static final Logger LOGGER = LoggerFactory.getLogger("PositionWatch");

    public static volatile boolean ENABLED = false;

    private static final int RING = 120;
    /** Identical trigger re-fires at most this often — the ring is already in the log. */
    private static final int DUMP_COOLDOWN = 100;
    private static final int FALL_TICKS = 6;
    private static final double FALL_DROP = 5.0;
    private static final int STUCK_TICKS = 5;
    /** Ticks of sustained client/server Y disagreement before the desync trigger fires. */
    private static final int DESYNC_TICKS = 5;
    private static final double DESYNC_Y = 0.35;
    /** A move this long in one tick within the same dimension is a teleport. */
    private static final double WARP_DIST = 4.0;

    private PositionWatch() {}

    private static final String[] HISTORY = new String[RING];
    private static int head;
    private static int filled;
    private static long tick;

    private static double lastX = Double.NaN, lastY, lastZ;
    private static String lastDim;
    private static int fallingTicks;
    private static double fallStartY;
    private static int stuckTicks;
    private static int desyncTicks;

    private static long lastDumpTick = Long.MIN_VALUE;
    private static String lastDumpKind = "";

    public static void tick() {
        if (!ENABLED) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        ClientLevel level = mc.level;
        if (p == null || level == null) {
            reset();
            return;
        }
        tick++;

        String dim = level.dimension().identifier().getPath();
        double x = p.getX(), y = p.getY(), z = p.getZ();
        boolean dimChanged = lastDim != null && !lastDim.equals(dim);
        double dist = (Double.isNaN(lastX) || dimChanged)
                ? 0 : Math.sqrt(sq(x - lastX) + sq(y - lastY) + sq(z - lastZ));

        BlockPos feet = p.blockPosition();
        BlockPos below = feet.below();
        boolean chunkLoaded = level.getChunkSource().hasChunk(below.getX() >> 4, below.getZ() >> 4);
        String ground = chunkLoaded
                ? shortName(level.getBlockState(below).getBlock().toString())
                : "<unloaded>";
        // Inside a colliding block: a bounding-box collision test against the
        // client's own world (the DESYNC trigger below compares against the server).
        boolean stuck = chunkLoaded
                && !level.noCollision(p, p.getBoundingBox().deflate(0.02));

        Double serverY = serverY(mc, p);

        HISTORY[head] = String.format(
                "t%-6d %-9s (%8.2f,%8.2f,%8.2f) dy=%+.3f step=%.2f ground=%-5s below=%-18s%s%s",
                tick, dim, x, y, z, p.getDeltaMovement().y, dist, p.onGround(),
                ground, stuck ? " INSIDE-SOLID" : "",
                serverY == null ? "" : String.format(" srvY=%.2f%s", serverY,
                        Math.abs(serverY - y) > DESYNC_Y ? " DESYNC" : ""));
        head = (head + 1) % RING;
        if (filled < RING) filled++;

        // --- triggers -----------------------------------------------------
        if (y < level.getMinY() - 8) {
            dump("BELOW-WORLD", String.format("y=%.2f is under %s's floor (minY=%d)",
                    y, dim, level.getMinY()));
        }
        if (p.getDeltaMovement().y < -0.08 && !p.onGround()) {
            if (fallingTicks++ == 0) fallStartY = y;
            if (fallingTicks >= FALL_TICKS && fallStartY - y >= FALL_DROP) {
                dump("FALL", String.format("dropped %.1f blocks in %d ticks (from y=%.2f)",
                        fallStartY - y, fallingTicks, fallStartY));
            }
        } else {
            fallingTicks = 0;
        }
        if (stuck) {
            if (++stuckTicks == STUCK_TICKS) {
                dump("STUCK", String.format("bounding box has been inside %s at %s for %d ticks",
                        shortName(level.getBlockState(feet).getBlock().toString()),
                        feet, stuckTicks));
            }
        } else {
            stuckTicks = 0;
        }
        if (serverY != null && Math.abs(serverY - y) > DESYNC_Y) {
            if (++desyncTicks == DESYNC_TICKS) {
                dump("DESYNC", String.format(
                        "client y=%.4f vs server y=%.4f for %d ticks — the two sides disagree about the floor",
                        y, serverY, desyncTicks));
            }
        } else {
            desyncTicks = 0;
        }
        if (dist > WARP_DIST && !dimChanged) {
            dump("WARP", String.format("moved %.1f blocks in ONE tick within %s (no dimension change)",
                    dist, dim));
        }

        lastX = x; lastY = y; lastZ = z; lastDim = dim;
    }

    /** Client-side: what the integrated server thinks this player's Y is. */
    private static Double serverY(Minecraft mc, LocalPlayer p) {
        try {
            if (mc.getSingleplayerServer() == null) return null;
            ServerPlayer sp = mc.getSingleplayerServer().getPlayerList().getPlayer(p.getUUID());
            if (sp == null || !sp.level().dimension().equals(p.level().dimension())) return null;
            return sp.getY();
        } catch (Throwable t) {
            return null;
        }
    }

    private static void dump(String kind, String detail) {
        if (kind.equals(lastDumpKind) && tick - lastDumpTick < DUMP_COOLDOWN) return;
        lastDumpKind = kind;
        lastDumpTick = tick;
        LOGGER.warn("[ActualPortals] ======== POSITION-WATCH {} — {} ========", kind, detail);
        LOGGER.warn("[ActualPortals] last {} ticks (oldest first):", filled);
        int start = (head - filled + RING) % RING;
        for (int i = 0; i < filled; i++) {
            LOGGER.warn("[ActualPortals]   {}", HISTORY[(start + i) % RING]);
        }
        LOGGER.warn("[ActualPortals] ======== POSITION-WATCH {} end ========", kind);
    }

    private static void reset() {
        head = 0;
        filled = 0;
        lastX = Double.NaN;
        lastDim = null;
        fallingTicks = 0;
        stuckTicks = 0;
        desyncTicks = 0;
    }

    private static double sq(double v) { return v * v; }

    private static String shortName(String blockToString) {
        // "Block{minecraft:sand}" -> "sand"
        int colon = blockToString.lastIndexOf(':');
        int brace = blockToString.lastIndexOf('}');
        return (colon >= 0 && brace > colon)
                ? blockToString.substring(colon + 1, brace)
                : blockToString;
    }
}
