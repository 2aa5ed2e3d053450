// Stand-in for Minecraft 26.x Camera: a position, yaw/pitch and perspective, with a real cull frustum (no GPU).
package net.minecraft.client;

import java.util.Locale;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private float yRot;
    private float xRot;
    private float nearPlane = 0.05F;
    private float farPlane = 256.0F;
    private float fov = 70.0F;
    private float aspect = 16.0F / 9.0F;
    private Frustum cullFrustum;
    private final AttributeProbe attributeProbe = new AttributeProbe();

    public void setLevel(Level level) {
    }

    public void setPosition(Vec3 position) {
        this.position = position;
        this.blockPosition = BlockPos.containing(position);
    }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return blockPosition;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    /** Near/far planes, vertical fov in degrees and the aspect width/height. */
    public void setupPerspective(float nearPlane, float farPlane, float fov, float width, float height) {
        this.nearPlane = nearPlane;
        this.farPlane = farPlane;
        this.fov = fov;
        this.aspect = height > 0 ? width / height : 1.0F;
    }

    /** The perspective projection (OpenGL clip space) of this camera. */
    public Matrix4f createProjectionMatrixForCulling() {
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, nearPlane, farPlane);
    }

    /** World-to-view rotation for this yaw/pitch (the view looks down -Z). */
    public Matrix4f viewRotationMatrix() {
        return new Matrix4f().rotationX((float) Math.toRadians(xRot))
                .rotateY((float) Math.toRadians(yRot + 180.0F));
    }

    /** Builds the cull frustum, placed at {@code cameraPos}. */
    public void prepareCullFrustum(Matrix4fc modelView, Matrix4f projection, Vec3 cameraPos) {
        Frustum frustum = new Frustum(modelView, projection);
        frustum.prepare(cameraPos.x, cameraPos.y, cameraPos.z);
        this.cullFrustum = frustum;
    }

    /** The last frustum built by prepareCullFrustum (null before). */
    public Frustum getCullFrustum() {
        return cullFrustum;
    }

    /** Fills {@code state} from this camera. */
    public void extractRenderState(CameraRenderState state, float partialTick) {
        state.pos = position;
        state.blockPos = blockPosition;
        state.yRot = yRot;
        state.xRot = xRot;
        state.viewRotationMatrix.set(viewRotationMatrix());
        state.projectionMatrix.set(createProjectionMatrixForCulling());
    }

    public AttributeProbe attributeProbe() {
        return attributeProbe;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "Camera[(%.2f, %.2f, %.2f) yaw %.1f pitch %.1f]",
                position.x, position.y, position.z, yRot, xRot);
    }

    /** Samples the level around the camera; keeps nothing. */
    public static class AttributeProbe {
        public void tick(Level level, Vec3 pos) {
        }
    }
}
