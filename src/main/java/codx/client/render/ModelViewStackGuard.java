/*
 * Detects and undoes leaked pushes on the render system's model-view matrix stack. freeDepth
 * counts the pushes that still fit, up to 256. A caller records that count before a risky block
 * and passes it to restore afterwards, which pops the difference.
 */
package codx.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4fStack;

public final class ModelViewStackGuard {
    private static final int PROBE_LIMIT = 256;

    private ModelViewStackGuard() {
    }

    public static int freeDepth() {
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        int pushed = 0;
        try {
            while (pushed < PROBE_LIMIT) {
                stack.pushMatrix();
                pushed++;
            }
        } catch (IllegalStateException ignored) {
        } finally {
            // Runs even after the overflow exception, so every probe push is popped and the stack
            // ends as it began.
            for (int i = 0; i < pushed; i++) {
                stack.popMatrix();
            }
        }
        return pushed;
    }

    public static int restore(int freeBefore) {
        if (freeBefore <= 0) {
            return 0;
        }
        // Example: 10 free before and 7 free now means 3 leaked pushes and 3 pops.
        int leaked = freeBefore - freeDepth();
        if (leaked <= 0) {
            return 0;
        }
        Matrix4fStack stack = RenderSystem.getModelViewStack();
        for (int i = 0; i < leaked; i++) {
            stack.popMatrix();
        }
        return leaked;
    }
}
