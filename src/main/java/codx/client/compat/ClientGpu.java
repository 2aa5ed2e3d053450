package codx.client.compat;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/** Client wiring: main render target and camera, read from the GameRenderer. */
public final class ClientGpu {
    private ClientGpu() {}

    /** Main 3D framebuffer. */
    public static RenderTarget mainTarget() {
        return Minecraft.getInstance().gameRenderer.mainRenderTarget();
    }

    /** Pipeline main camera. */
    public static Camera mainCamera() {
        return Minecraft.getInstance().gameRenderer.mainCamera();
    }

    /** Camera position. */
    public static Vec3 cameraPos(Camera c) {
        return c.position();
    }
}
