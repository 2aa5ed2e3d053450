package codx.client.render;

import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public interface DestinationView {
    void renderToScreen(Vec3 cameraPos, float yaw, float pitch, Vec3 localEye, Vec3 planeToCamFw);

    void stampOpeningStencil(float[] box, Matrix4f currentVp);

    void stampOpeningStencilRay(Matrix4f vpAtPortal, Vec3 vA, Vec3 vB, Vec3 vC, Vec3 vD, double R, double halfUp);

    void composite(float[] box, Matrix4f currentVp);

    void fillOpeningBackground(int packedAbgr);

    void compositeFullScreen();

    void compositeOpeningMask(Matrix4f currentVp, Vec3 vA, Vec3 vB, Vec3 vC, Vec3 vD, double R, double halfUp);

    default void warmCompile(boolean pipelined) {
    }

    void disposeRender();
}
