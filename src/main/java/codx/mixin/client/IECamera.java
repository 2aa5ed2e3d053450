package codx.mixin.client;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes Camera's setters and frustum/projection helpers for our bubble view. */
@Mixin(Camera.class)
public interface IECamera {
    @Invoker("setPosition")
    void ap$setPosition(Vec3 pos);
    @Invoker("setRotation")
    void ap$setRotation(float yRot, float xRot);
    // Builds the frustum the camera uses for culling.
    @Invoker("prepareCullFrustum")
    void ap$prepareCullFrustum(Matrix4fc modelView, Matrix4f projection, Vec3 cameraPos);
    // The camera's own projection matrix as used for culling.
    @Invoker("createProjectionMatrixForCulling")
    Matrix4f ap$createProjectionMatrixForCulling();
    // Re-runs the camera's perspective setup with the given parameters.
    @Invoker("setupPerspective")
    void ap$setupPerspective(float nearPlane, float farPlane, float fov, float aspectRatio, float tickProgress);
}
