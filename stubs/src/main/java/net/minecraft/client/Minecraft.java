// Stand-in for Minecraft 26.x net.minecraft.client.Minecraft: the client half of one JVM (no window, no GPU, no network).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Optional;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger("Client");
    /** How far the crosshair reaches, in blocks. */
    private static final double PICK_RANGE = 5.0;

    private static Minecraft instance;

    public final Options options = new Options();
    public ClientLevel level;
    public LocalPlayer player;
    /** Swapped by the mod (IEMinecraft) for a destination render. */
    public final LevelRenderer levelRenderer;
    public final GameRenderer gameRenderer;
    public final LevelExtractor levelExtractor;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    public boolean smartCull = true;

    private final Window window;
    /**
     * A fixed partial tick of 1.0, where the game's tracker gives the fraction of the tick
     * elapsed.
     */
    private final DeltaTracker deltaTracker = DeltaTracker.ONE;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final TextureManager textureManager = new TextureManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ShaderManager shaderManager = new ShaderManager();
    private final BlockColors blockColors = new BlockColors();
    /**
     * Always empty here; the game's is filled from loaded resource packs.
     */
    private final ResourceManager resourceManager = ResourceManager.EMPTY;

    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;

    /** Creates the client with a window of the given size and makes it the singleton. */
    public Minecraft(int width, int height) {
        instance = this;
        this.window = new Window(width, height);
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(entityRenderDispatcher, blockEntityRenderDispatcher, modelManager,
                textureManager, atlasManager, shaderManager, gameRenderer, width, height);
        this.levelExtractor = new LevelExtractor(this, gameRenderer.gameRenderState().levelRenderState, levelRenderer);
    }

    /** The running client (null before one was created). */
    public static Minecraft getInstance() {
        return instance;
    }

    /** Joins the integrated server as {@code sp}. */
    public ClientPacketListener joinIntegratedServer(MinecraftServer server, ServerPlayer sp) {
        // Copies the server player's state straight into a new client level and player, where the
        // game builds them from network packets.
        this.singleplayerServer = server;
        ServerLevel serverLevel = sp.level();
        ClientPacketListener listener = new ClientPacketListener(this);
        ClientLevel clientLevel = new ClientLevel(listener, serverLevel.dimension(),
                serverLevel.getMinY(), serverLevel.getHeight());
        listener.setLevel(clientLevel);
        LocalPlayer localPlayer = new LocalPlayer(this, clientLevel, sp.getUUID(), sp.getName());
        localPlayer.setPos(sp.position());
        localPlayer.setOldPosAndRot();
        localPlayer.setYRot(sp.getYRot());
        localPlayer.setXRot(sp.getXRot());
        localPlayer.setDeltaMovement(sp.getDeltaMovement());
        clientLevel.addFreshEntity(localPlayer);

        this.connection = listener;
        this.level = clientLevel;
        this.player = localPlayer;
        this.hitResult = null;
        this.crosshairPickEntity = null;
        levelExtractor.setLevel(clientLevel);
        sp.connection.client = listener;
        LOGGER.info("[Client] joined the integrated server in {} as {}",
                clientLevel.dimension().identifier(), localPlayer.getName());
        return listener;
    }

    /** One client tick: clock, display ticks, then the player. */
    public void tick() {
        if (level == null || player == null) {
            return;
        }
        // Only time, display ticks and the player tick run; the game's tick also runs input,
        // screens, the game mode and entity ticks.
        level.tickTime();
        BlockPos at = player.blockPosition();
        level.animateTick(at.getX(), at.getY(), at.getZ());
        player.tick();
    }

    /** The crosshair ray: sets {@link #hitResult} and {@link #crosshairPickEntity}. */
    public void pick(float partialTick) {
        Entity viewer = getCameraEntity();
        crosshairPickEntity = null;
        if (viewer == null || level == null) {
            hitResult = null;
            return;
        }
        Vec3 from = viewer.getEyePosition(partialTick);
        Vec3 view = viewer.getViewVector(partialTick);
        // One fixed reach for blocks and entities, where the game uses the player's separate
        // interaction ranges.
        Vec3 to = from.add(view.scale(PICK_RANGE));
        BlockHitResult blockHit = level.clip(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, viewer));
        double nearest = blockHit.getType() == HitResult.Type.MISS
                ? PICK_RANGE * PICK_RANGE : blockHit.getLocation().distanceToSqr(from);

        Entity hitEntity = null;
        Vec3 hitAt = null;
        AABB sweep = viewer.getBoundingBox().expandTowards(view.scale(PICK_RANGE)).inflate(1.0);
        // Every entity in the sweep counts; the game's pick also skips spectators and entities
        // that cannot be picked.
        for (Entity candidate : level.getEntities(viewer, sweep)) {
            AABB box = candidate.getBoundingBox();
            if (box.contains(from)) {
                hitEntity = candidate;
                hitAt = from;
                nearest = 0.0;
                continue;
            }
            Optional<Vec3> entry = box.clip(from, to);
            if (entry.isPresent()) {
                double distance = entry.get().distanceToSqr(from);
                if (distance < nearest) {
                    hitEntity = candidate;
                    hitAt = entry.get();
                    nearest = distance;
                }
            }
        }
        if (hitEntity != null) {
            hitResult = new EntityHitResult(hitEntity, hitAt);
            crosshairPickEntity = hitEntity;
        } else {
            hitResult = blockHit;
        }
    }

    /** A left click: breaks the block on the server (creative) or attacks the entity. */
    public boolean startAttack() {
        if (player == null || level == null || hitResult == null) {
            return false;
        }
        boolean done = false;
        if (hitResult.getType() == HitResult.Type.ENTITY) {
            // Only logged: no damage is dealt.
            LOGGER.info("[Client] attack {}", ((EntityHitResult) hitResult).getEntity());
            done = true;
        } else if (hitResult.getType() == HitResult.Type.BLOCK) {
            BlockPos pos = ((BlockHitResult) hitResult).getBlockPos();
            BlockState state = level.getBlockState(pos);
            ServerLevel serverLevel = singleplayerServer == null ? null : singleplayerServer.getLevel(level.dimension());
            if (!state.isAir() && serverLevel != null) {
                // Breaks the block on the server whatever the game mode, where the game breaks at
                // once only in creative.
                done = serverLevel.destroyBlock(pos, false);
                LOGGER.info("[Client] break {} at ({}, {}, {}) in {}: {}", state, pos.getX(), pos.getY(), pos.getZ(),
                        level.dimension().identifier(), done ? "broken" : "not broken");
            }
        }
        player.swing(InteractionHand.MAIN_HAND);
        return done;
    }

    /** Holding the attack button: only the arm keeps swinging. */
    public void continueAttack(boolean leftDown) {
        if (leftDown && player != null && hitResult != null && hitResult.getType() == HitResult.Type.BLOCK) {
            player.swing(InteractionHand.MAIN_HAND);
        }
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public BlockColors getBlockColors() {
        return blockColors;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The connection to the integrated server (null before joining). */
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Runs the task on this side's thread: the stand-in has one thread, so at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** The integrated server (null before joining). */
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    /** The entity the view is taken from: the player. */
    public Entity getCameraEntity() {
        // Always the player, since no other camera entity can be set here.
        return player;
    }
}
