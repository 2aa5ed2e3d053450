/*
 * Declares the contract for a destination-world view: render the linked world, mark the opening
 * through the stencil, composite the result into the current frame, and dispose its render state.
 */
package codx.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public interface DestinationView {
    void renderToScreen(Vec3 cameraPos, float yaw, float pitch, Vec3 clipPoint, Vec3 clipNormal);

    void stampOpeningStencil(float[] corners, Matrix4f currentVp);

    void stampOpeningStencilRay(Matrix4f sceneVp, Vec3 normalWorld, Vec3 centerRel,
            Vec3 rightWorld, Vec3 upWorld, double halfW, double halfH);

    void composite(float[] corners, Matrix4f currentVp);

    void fillOpeningBackground(int argb);

    void compositeFullScreen();

    void compositeOpeningMask(Matrix4f currentVp, Vec3 normalWorld, Vec3 centerRel,
            Vec3 rightWorld, Vec3 upWorld, double halfW, double halfH);

    /**
     * The default does nothing, so implementations override it only when they need it.
     */
    default void warmCompile(boolean pipelined) {
    }

    void disposeRender();
}
