// Stand-in for Minecraft 26.x Level: blocks in chunk maps, entities in a map, neighbour shape updates.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));

    /**
     * The seed is fixed at 0, so every level produces the same random sequence, whereas Minecraft
     * creates an unseeded random source for each level.
     */
    public final RandomSource random = RandomSource.create(0);
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final int minY, height;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override
        public boolean hasChunk(int x, int z) {
            return Level.this.hasChunk(x, z);
        }
    };
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, int minY, int height) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.minY = minY;
        this.height = height;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    @Override public int getMinY() { return minY; }

    @Override public int getHeight() { return height; }

    public int getMaxY() { return minY + height - 1; }

    public long getGameTime() { return gameTime; }

    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }

    public LevelLightEngine getLightEngine() { return lightEngine; }

    public ChunkSource getChunkSource() { return chunkSource; }

    public boolean hasChunk(int cx, int cz) { return chunks.containsKey(ChunkPos.asLong(cx, cz)); }

    public boolean hasChunkAt(BlockPos p) { return hasChunk(p.getX() >> 4, p.getZ() >> 4); }

    /** The loaded chunk, or null. */
    public LevelChunk getChunk(int cx, int cz) { return chunks.get(ChunkPos.asLong(cx, cz)); }

    public void putChunk(LevelChunk c) { chunks.put(c.getPos().toLong(), c); }

    public void dropChunk(int cx, int cz) { chunks.remove(ChunkPos.asLong(cx, cz)); }

    /** The chunk a read or write goes to; a server level loads or generates it. */
    protected LevelChunk chunkFor(int cx, int cz) { return getChunk(cx, cz); }

    @Override
    public BlockState getBlockState(BlockPos p) {
        // Heights outside the level give plain air here, where Minecraft returns void air.
        if (p.getY() < minY || p.getY() > getMaxY()) return Blocks.AIR.defaultBlockState();
        LevelChunk c = chunkFor(p.getX() >> 4, p.getZ() >> 4);
        return c == null ? Blocks.AIR.defaultBlockState() : c.getBlockState(p);
    }

    @Override
    public boolean setBlock(BlockPos p, BlockState state, int flags) {
        if (p.getY() < minY || p.getY() > getMaxY()) return false;
        LevelChunk c = chunkFor(p.getX() >> 4, p.getZ() >> 4);
        if (c == null) return false;
        BlockState old = c.setBlockState(p, state);
        if (old.equals(state)) return false;
        onBlockChanged(p, old, state, flags);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(p, old, state, flags);
        if (!clientSide && (flags & Block.UPDATE_KNOWN_SHAPE) == 0) updateNeighbourShapes(p, state);
        return true;
    }

    /** Lets each neighbour react to the change at {@code p}. */
    private void updateNeighbourShapes(BlockPos p, BlockState state) {
        // Only shape updates reach the neighbours, and this chain has no depth limit. Minecraft
        // also sends neighbour-changed notifications when UPDATE_NEIGHBORS is set and caps the
        // recursion; here that flag does nothing.
        for (Direction d : Direction.values()) {
            BlockPos n = p.relative(d);
            BlockState ns = getBlockState(n);
            BlockState updated = ns.updateShape(this, this, n, d.getOpposite(), p, state, random);
            if (!updated.equals(ns)) setBlock(n, updated, Block.UPDATE_ALL);
        }
    }

    public boolean destroyBlock(BlockPos p, boolean drop) {
        // The drop flag is ignored, so no items appear, unlike Minecraft. Any non-air block
        // becomes air, with no fluid left in its place.
        return !getBlockState(p).isAir() && setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Called after any block change in this level. */
    protected void onBlockChanged(BlockPos p, BlockState old, BlockState now, int flags) {
    }

    /** Tells watchers a block changed; the server sends it to the clients. */
    public void sendBlockUpdated(BlockPos p, BlockState old, BlockState now, int flags) {
    }

    public Collection<Entity> entities() { return entities.values(); }

    public boolean addFreshEntity(Entity e) {
        // This always succeeds and silently replaces an entity that has the same id, whereas
        // Minecraft's server refuses an entity whose UUID is already present.
        entities.put(e.getId(), e);
        return true;
    }

    public void removeEntity(Entity e) { entities.remove(e.getId()); }

    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && e.getBoundingBox().intersects(box)) out.add(e);
        }
        return out;
    }

    /** Block collision shapes near {@code box}, in world coordinates. */
    public List<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        int x0 = (int) Math.floor(box.minX) - 1, x1 = (int) Math.floor(box.maxX) + 1;
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.floor(box.maxY) + 1;
        int z0 = (int) Math.floor(box.minZ) - 1, z1 = (int) Math.floor(box.maxZ) + 1;
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos p = new BlockPos(x, y, z);
            VoxelShape s = getBlockState(p).getCollisionShape(this, p);
            if (!s.isEmpty()) out.add(s.move(x, y, z));
        }
        return out;
    }

    public boolean noCollision(Entity entity, AABB box) {
        // This checks block shapes only; Minecraft also counts collidable entities and the world
        // border.
        for (VoxelShape s : getBlockCollisions(entity, box)) {
            for (AABB b : s.toAabbs()) if (b.intersects(box)) return false;
        }
        return true;
    }

    /** The first block shape the segment meets, or a miss at its end. */
    public BlockHitResult clip(ClipContext ctx) {
        // Unlike Minecraft, the context's block and fluid modes are not consulted and outline
        // shapes are always used. Points are sampled every quarter block, each with its six
        // neighbours, instead of walking each crossed block. For example, a segment of length 2
        // gives steps = ceil(8) + 1 = 9 samples.
        Vec3 from = ctx.from(), to = ctx.to();
        Vec3 d = to.subtract(from);
        int steps = (int) Math.ceil(d.length() * 4) + 1;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos p = BlockPos.containing(from.add(d.scale((double) i / steps)));
            if (p.equals(last)) continue;
            last = p;
            for (BlockPos q : new BlockPos[]{p, p.above(), p.below(), p.north(), p.south(), p.east(), p.west()}) {
                BlockHitResult hit = clipBlock(ctx, q);
                if (hit != null) return hit;
            }
        }
        return BlockHitResult.miss(to, Direction.getApproximateNearest(-d.x, -d.y, -d.z), BlockPos.containing(to));
    }

    private BlockHitResult clipBlock(ClipContext ctx, BlockPos p) {
        BlockState st = getBlockState(p);
        VoxelShape shape = st.getShape(this, p);
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        for (AABB b : shape.move(p.getX(), p.getY(), p.getZ()).toAabbs()) {
            Vec3 hit = b.clip(ctx.from(), ctx.to()).orElse(null);
            if (hit == null || hit.distanceToSqr(ctx.from()) >= bestDist) continue;
            bestDist = hit.distanceToSqr(ctx.from());
            best = new BlockHitResult(hit, faceOf(b, hit), p, false);
        }
        return best;
    }

    private static Direction faceOf(AABB b, Vec3 hit) {
        double e = 1.0E-6;
        if (Math.abs(hit.x - b.minX) < e) return Direction.WEST;
        if (Math.abs(hit.x - b.maxX) < e) return Direction.EAST;
        if (Math.abs(hit.y - b.minY) < e) return Direction.DOWN;
        if (Math.abs(hit.y - b.maxY) < e) return Direction.UP;
        if (Math.abs(hit.z - b.minZ) < e) return Direction.NORTH;
        return Direction.SOUTH;
    }

    /** Spawns a particle; a client level counts it. */
    public void addParticle(String type, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.identifier() + "]";
    }
}
