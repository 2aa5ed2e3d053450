// Stand-in for Minecraft 26.x ServerLevel: a flat, generated-on-demand level whose edits and forced chunks are saved to files.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Block[] layers;
    private final Path editsFile;
    /** The forced chunks, saved with the level as the game saves them. */
    private final Path forcedFile;
    private final DimensionDataStorage dataStorage;
    /** Blocks changed since generation, by chunk: saved and re-applied. */
    private final Map<Long, Map<BlockPos, BlockState>> edits = new HashMap<>();
    /** Chunks held loaded and ticking with no player near. */
    private final Set<ChunkPos> forced = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, int minY, int height, Block[] layers, Path dir) {
        super(dimension, false, minY, height);
        this.server = server;
        this.layers = layers;
        this.editsFile = dir.resolve("blocks.txt");
        this.forcedFile = dir.resolve("forced.txt");
        this.dataStorage = new DimensionDataStorage(dir.resolve("data"));
        readEdits();
        readForced();
    }

    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The chunk at (cx, cz), generated (flat layers, then saved edits) when first asked for. */
    public LevelChunk loadChunk(int cx, int cz) {
        LevelChunk c = getChunk(cx, cz);
        if (c != null) return c;
        c = new LevelChunk(cx, cz, getMinY(), getHeight());
        for (int i = 0; i < layers.length; i++) {
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                c.setBlockState(new BlockPos(cx * 16 + x, getMinY() + i, cz * 16 + z), layers[i].defaultBlockState());
            }
        }
        LevelChunk chunk = c;
        edits.getOrDefault(ChunkPos.asLong(cx, cz), Map.of()).forEach(chunk::setBlockState);
        putChunk(c);
        return c;
    }

    @Override
    protected LevelChunk chunkFor(int cx, int cz) {
        return loadChunk(cx, cz);
    }

    @Override
    protected void onBlockChanged(BlockPos p, BlockState old, BlockState now, int flags) {
        edits.computeIfAbsent(ChunkPos.asLong(p.getX() >> 4, p.getZ() >> 4), k -> new LinkedHashMap<>()).put(p, now);
    }

    /** Sends the change to every player whose client holds that chunk. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Each change is sent at once as its own packet, whereas the game only marks it in the
        // chunk and sends the tick's changes together later.
        ChunkPos c = ChunkPos.containing(pos);
        for (ServerPlayer p : players()) {
            if (p.hasSentChunk(c)) p.connection.send(new ClientboundBlockUpdatePacket(pos, newState));
        }
    }

    public List<ServerPlayer> players() {
        // Builds a new list on every call from the server's players, whereas the game's players()
        // returns the list the level keeps itself.
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) if (p.level() == this) out.add(p);
        return out;
    }

    /** Holds a chunk loaded and ticking (or lets it go); true when that changed. */
    public boolean setChunkForced(int cx, int cz, boolean force) {
        if (force) loadChunk(cx, cz);
        return force ? forced.add(new ChunkPos(cx, cz)) : forced.remove(new ChunkPos(cx, cz));
    }

    /** Entities tick in forced chunks and within a player's view distance. */
    public boolean isTickingChunk(ChunkPos c) {
        if (forced.contains(c)) return true;
        for (ServerPlayer p : players()) {
            if (c.getChessboardDistance(ChunkPos.containing(p.blockPosition())) <= ServerPlayer.VIEW_DISTANCE) return true;
        }
        return false;
    }

    /** One game tick: time, then non-player entities in ticking chunks. */
    public void tick() {
        // Only time and entities advance here; the game's tick also runs weather, scheduled and
        // random block ticks and mob spawning.
        gameTime++;
        for (Entity e : new ArrayList<>(entities())) {
            if (e instanceof ServerPlayer || !isTickingChunk(ChunkPos.containing(e.blockPosition()))) continue;
            e.setOldPosAndRot();
            e.tick();
        }
    }

    /** Writes this level's block edits and its saved data. */
    public void save() {
        // Only changed blocks are written, one text line each, with a portal's axis as the only
        // property kept; the game writes whole chunks to region files.
        StringBuilder sb = new StringBuilder();
        edits.values().forEach(m -> m.forEach((p, s) -> sb.append(p.getX()).append(' ').append(p.getY()).append(' ')
                .append(p.getZ()).append(' ').append(s.getBlock().id()).append(' ')
                .append(s.is(Blocks.NETHER_PORTAL) ? s.getValue(NetherPortalBlock.AXIS).name() : "-").append('\n')));
        try {
            Files.createDirectories(editsFile.getParent());
            Files.writeString(editsFile, sb);
            StringBuilder f = new StringBuilder();
            forced.forEach(c -> f.append(c.x()).append(' ').append(c.z()).append('\n'));
            Files.writeString(forcedFile, f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        dataStorage.saveAndJoin();
    }

    private void readForced() {
        if (!Files.exists(forcedFile)) return;
        try {
            for (String line : Files.readAllLines(forcedFile)) {
                String[] f = line.split(" ");
                forced.add(new ChunkPos(Integer.parseInt(f[0]), Integer.parseInt(f[1])));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void readEdits() {
        if (!Files.exists(editsFile)) return;
        try {
            for (String line : Files.readAllLines(editsFile)) {
                String[] f = line.split(" ");
                if (f.length < 5) continue;
                BlockPos p = new BlockPos(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
                BlockState s = Blocks.byId(f[3]).defaultBlockState();
                if (!f[4].equals("-")) s = s.setValue(NetherPortalBlock.AXIS, Direction.Axis.valueOf(f[4]));
                onBlockChanged(p, null, s, 0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
