// Stand-in for Minecraft 26.x GameRenderer: one frame = camera from the camera entity, pick, level render (no GPU).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.fog.FogRenderer;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;

/**
 * The field of view is fixed in this stub, while the game takes it from the options and the
 * player's effects.
 */
public class GameRenderer {
    private static final float FOV = 70.0F;
    private static final float NEAR = 0.05F;

    private final Minecraft minecraft;
    /** The camera this renderer made; only it follows the camera entity. */
    private final Camera ownCamera = new Camera();
    private final Camera mainCamera = ownCamera;
    private final RenderTarget mainRenderTarget;
    private final FogRenderer fogRenderer = new FogRenderer();
    private final Lightmap lightmap = new Lightmap();
    private final LightmapRenderStateExtractor lightmapRenderStateExtractor = new LightmapRenderStateExtractor();
    private final GlobalSettingsUniform globalSettingsUniform = new GlobalSettingsUniform();
    private final GameRenderState gameRenderState = new GameRenderState();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        Window window = minecraft.getWindow();
        this.mainRenderTarget = new TextureTarget("main", window.getWidth(), window.getHeight(), true, GpuFormat.RGBA8_UNORM);
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public RenderTarget mainRenderTarget() {
        return mainRenderTarget;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    /** One frame: camera, pick, lightmap, extract, then the level render. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
        extractCamera(deltaTracker, partialTick, partialTick);
        minecraft.pick(partialTick);
        lightmapRenderStateExtractor.extract(gameRenderState.lightmapRenderState, partialTick);
        lightmap.render(gameRenderState.lightmapRenderState);
        globalSettingsUniform.update(mainRenderTarget.width, mainRenderTarget.height, 1.0, level.getGameTime(),
                deltaTracker, 0, mainCamera.position(), false);
        minecraft.levelExtractor.extract(deltaTracker, mainCamera, partialTick);
        // Only the level is drawn here, with no GUI or screen pass after it as in the game.
        if (renderLevel) {
            renderLevel(deltaTracker);
        }
    }

    /** Draws {@code minecraft.level}: one RenderLog line, then the level render. */
    public void renderLevel(DeltaTracker deltaTracker) {
        ClientLevel level = minecraft.level;
        if (level == null) {
            return;
        }
        CameraRenderState camera = gameRenderState.levelRenderState.cameraRenderState;
        RenderLog.add(String.format(Locale.ROOT, "renderLevel %s into %s from (%.2f, %.2f, %.2f) yaw %.1f pitch %.1f",
                level.dimension().identifier(), mainRenderTarget.getLabel(),
                camera.pos.x, camera.pos.y, camera.pos.z, camera.yRot, camera.xRot));
        float renderDistance = minecraft.options.getEffectiveRenderDistance() * 16.0F;
        fogRenderer.setupFog(mainCamera, level, renderDistance, deltaTracker);
        Matrix4f projection = new Matrix4f(camera.projectionMatrix);
        this.minecraft.levelRenderer.render(deltaTracker, camera, projection);
    }

    /** Fills the frame's camera state from the main camera. */
    private void extractCamera(DeltaTracker deltaTracker, float partialTick, float cameraPartialTick) {
        Camera camera = this.mainCamera;
        Entity entity = minecraft.getCameraEntity();
        if (camera == ownCamera && entity != null) {
            camera.setLevel(minecraft.level);
            camera.setPosition(entity.getEyePosition(partialTick));
            camera.setRotation(entity.getYRot(), entity.getXRot());
            Window window = minecraft.getWindow();
            float far = Math.max(minecraft.options.getEffectiveRenderDistance() * 16.0F, 32.0F);
            camera.setupPerspective(NEAR, far, FOV, window.getWidth(), window.getHeight());
        }
        CameraRenderState state = gameRenderState.levelRenderState.cameraRenderState;
        camera.extractRenderState(state, cameraPartialTick);
        camera.prepareCullFrustum(state.viewRotationMatrix, camera.createProjectionMatrixForCulling(), state.pos);
    }
}
