package codx.client.compat;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.joml.Matrix4f;

/**
 * World-render matrices read from the extracted scene's camera render state.
 */
public final class SceneMatrices {
    private SceneMatrices() {}

    @SuppressWarnings("removal")
    private static float camXRot(Camera cam) { return cam.xRot(); }
    @SuppressWarnings("removal")
    private static float camYRot(Camera cam) { return cam.yRot(); }

    /**
     * The scene's view-projection from the extracted camera
     * (projection * viewRotation).
     */
    public static Matrix4f sceneVp() {
        CameraRenderState crs = Minecraft.getInstance().gameRenderer
                .gameRenderState().levelRenderState.cameraRenderState;
        return new Matrix4f(crs.projectionMatrix)
                .mul(crs.viewRotationMatrix);
    }

    /**
     * A copy of the extracted camera's projection matrix.
     */
    public static Matrix4f projection() {
        CameraRenderState crs = Minecraft.getInstance().gameRenderer
                .gameRenderState().levelRenderState.cameraRenderState;
        return new Matrix4f(crs.projectionMatrix);
    }

}
