// Stand-in game session: plays the part of Minecraft's main loop for one single-player world, read from typed lines.
package standin.game;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderLog;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.PortalShape;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import standin.loader.ModLoading;

/** One player in one world: does what each typed line says and prints what the player would see. */
public final class Session {
    private static final UUID PLAYER_ID = UUID.nameUUIDFromBytes("standin-player".getBytes(StandardCharsets.UTF_8));
    private static final double WALK_STEP = 0.25;

    private final Path worldDir;
    private final boolean neoforge;
    private final List<String> chat = new ArrayList<>();
    private Minecraft mc;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;

    private Session(Path worldDir, boolean neoforge) {
        this.worldDir = worldDir;
        this.neoforge = neoforge;
    }

    /** `--neoforge` picks NeoForge; the world folder is -Dstandin.world (default ./world). */
    public static void main(String[] args) throws IOException {
        boolean neoforge = Arrays.asList(args).contains("--neoforge");
        Path world = Path.of(System.getProperty("standin.world", "world"));
        new Session(world, neoforge).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    /** Plays a script and returns everything printed, log lines included. */
    public static String play(Path worldDir, boolean neoforge, String script) throws IOException {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(buf, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            new Session(worldDir, neoforge).run(new BufferedReader(new StringReader(script)));
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private void run(BufferedReader in) throws IOException {
        System.out.println("[Game] stand-in Minecraft starting on " + (neoforge ? "NeoForge" : "Fabric"));
        if (neoforge) {
            ModLoading.neoforge(BusBuilder.builder().build());
        } else {
            ModLoading.fabricMain();
        }
        mc = new Minecraft(854, 480);
        if (!neoforge) ModLoading.fabricClient();
        openWorld();
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("exit")) break;
            try {
                perform(line);
            } catch (RuntimeException e) {
                System.out.println("[Game] could not do that: " + e);
            }
            report();
        }
        if (server != null) quitWorld();
        System.out.println("[Game] stopped");
    }

    /** Starts the integrated server in the world folder and joins it with the client. */
    private void openWorld() {
        server = new MinecraftServer(worldDir);
        server.start();
        ServerLevel overworld = server.overworld();
        serverPlayer = new ServerPlayer(server, overworld, PLAYER_ID, "Player");
        serverPlayer.setPos(0.5, MinecraftServer.GROUND_Y + 1, 0.5);
        server.getPlayerList().placeNewPlayer(serverPlayer);
        mc.joinIntegratedServer(server, serverPlayer);
        serverPlayer.trackChunks();
        System.out.println("[Game] world opened: " + worldDir);
    }

    /** Save and quit to title: the server stops and saves, the client drops its world. */
    private void quitWorld() {
        server.stop();
        server = null;
        mc.level = null;
        mc.player = null;
        System.out.println("[Game] saved and quit to title");
    }

    private void perform(String line) {
        String[] w = line.split("\\s+");
        if (server == null && !w[0].equals("open")) {
            System.out.println("[Game] no world open (type: open)");
            return;
        }
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "open" -> openWorld();
            case "quit" -> quitWorld();
            case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) tick(); }
            case "look" -> look(Float.parseFloat(w[1]), w.length > 2 ? Float.parseFloat(w[2]) : 0);
            case "walk" -> walk(Double.parseDouble(w[1]));
            case "render" -> mc.gameRenderer.render(DeltaTracker.ONE, true);
            case "key" -> {
                // The key press is faked by clicking the mapping for the letter's key code and
                // then ticking once, where Minecraft gets presses from the window's input
                // callback.
                KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(Character.toUpperCase(w[1].charAt(0))));
                tick();
            }
            case "attack" -> {
                mc.pick(1.0f);
                System.out.println("[Game] attack " + (mc.startAttack() ? "hit " : "missed ") + mc.hitResult);
            }
            case "place" -> place(pos(w, 1), w[4]);
            case "fill" -> {
                BlockPos a = pos(w, 1), b = pos(w, 4);
                for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
                    for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
                        for (int z = Math.min(a.getZ(), b.getZ()); z <= Math.max(a.getZ(), b.getZ()); z++)
                            place(new BlockPos(x, y, z), w[7]);
            }
            case "break" -> serverPlayer.level().destroyBlock(pos(w, 1), false);
            case "light" -> {
                ServerLevel level = serverPlayer.level();
                PortalShape.findEmptyPortalShape(level, pos(w, 1), Direction.Axis.X).ifPresentOrElse(
                        s -> s.createPortalBlocks(level), () -> System.out.println("[Game] no empty obsidian frame there"));
            }
            case "spawn" -> {
                Entity e = EntityType.byId(w[1]).create(serverPlayer.level());
                e.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                serverPlayer.level().addFreshEntity(e);
                System.out.println("[Game] spawned " + e);
            }
            default -> {
                if (line.startsWith("/")) {
                    CommandSourceStack source = new CommandSourceStack(server, serverPlayer, new PermissionSet(4), chat::add);
                    server.getCommands().performPrefixedCommand(source, line);
                } else {
                    System.out.println("[Game] unknown input; words: /command, walk N, look YAW [PITCH], tick [N], render, "
                            + "key K, attack, place X Y Z BLOCK, fill X1 Y1 Z1 X2 Y2 Z2 BLOCK, break X Y Z, light X Y Z, "
                            + "spawn TYPE X Y Z, quit, open, exit");
                }
            }
        }
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private void place(BlockPos p, String id) {
        Block b = Blocks.byId(id);
        if (b == null) throw new IllegalArgumentException("unknown block " + id);
        serverPlayer.level().setBlock(p, b.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** One game tick: the server, then the client and the client-tick event. */
    private void tick() {
        if (mc.player != null) mc.player.setOldPosAndRot();
        advance();
    }

    /** The tick after the player's own move; the client then reports where it is. */
    private void advance() {
        // Server and client tick one after the other on this thread, whereas Minecraft ticks the
        // integrated server on a thread of its own.
        server.tickServer();
        mc.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        if (mc.player != null) sendPosition();
    }

    private void look(float yaw, float pitch) {
        mc.player.setYRot(yaw);
        mc.player.setXRot(pitch);
        sendPosition();
    }

    /** Walks the way the player faces, one step a tick. */
    private void walk(double blocks) {
        // Minecraft moves the player from held keys with speed and friction; here each tick moves
        // at most WALK_STEP blocks straight along the yaw, ignoring pitch, then sends the position
        // and ticks.
        Vec3 dir = Vec3.directionFromRotation(0, mc.player.getYRot()).scale(Math.signum(blocks));
        for (double left = Math.abs(blocks); left > 1.0E-9; left -= WALK_STEP) {
            LocalPlayer p = mc.player;
            p.setOldPosAndRot();
            p.move(MoverType.SELF, dir.scale(Math.min(WALK_STEP, left)));
            sendPosition();
            advance();
        }
    }

    private void sendPosition() {
        LocalPlayer p = mc.player;
        // Hands the client's coordinates straight to the server's handler, where Minecraft sends a
        // movement packet over the connection.
        serverPlayer.connection.handleMovePlayer(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
    }

    /** What the player sees after a line: chat, place, and what was drawn. */
    private void report() {
        chat.forEach(c -> System.out.println("[chat] " + c));
        chat.clear();
        if (mc.player != null) {
            LocalPlayer p = mc.player;
            System.out.printf(Locale.ROOT, "[player] %s (%.2f, %.2f, %.2f) yaw %.1f pitch %.1f%n",
                    p.level().dimension().identifier().getPath(), p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
            if (p.portalOverlayShown()) System.out.println("[screen] portal overlay shown");
            int particles = mc.level.particleCount();
            if (particles > 0) System.out.println("[screen] " + particles + " portal particle(s)");
        }
        RenderLog.drain().forEach(l -> System.out.println("[render] " + l));
    }
}
