// Stand-in for Minecraft 26.x Frustum: a real view-frustum test of boxes (JOML), placed at a camera position.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector4f;

public class Frustum {
    private final FrustumIntersection intersection;
    /** The view direction in world space (w = 0). */
    private Vector4f viewVector;
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4fc modelView, Matrix4fc projection) {
        this.intersection = new FrustumIntersection(new Matrix4f(projection).mul(modelView));
        this.viewVector = new Matrix4f(modelView).transpose().transform(new Vector4f(0.0F, 0.0F, -1.0F, 0.0F));
    }

    /** Places the frustum at the camera position (boxes are tested relative to it). */
    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    /** True when any part of {@code box} is inside the frustum. */
    public boolean isVisible(AABB box) {
        return intersection.testAab((float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
                (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
