// Stand-in for Minecraft 26.x Screenshot: hands an (empty) image of a render target to a consumer and logs it.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.renderer.RenderLog;

public final class Screenshot {
    private Screenshot() {
    }

    /** Gives {@code consumer} an image (no pixels), then logs where it asked to write. */
    public static void takeScreenshot(RenderTarget target, int downscale, Consumer<NativeImage> consumer) {
        int scale = Math.max(1, downscale);
        // The image stays blank here; Minecraft fills it with the target's pixels.
        NativeImage image = new NativeImage(Math.max(1, target.width / scale), Math.max(1, target.height / scale));
        consumer.accept(image);
        String where = image.savedTo() == null ? "not saved" : image.savedTo() + " (no pixels, nothing written)";
        RenderLog.add(String.format(Locale.ROOT, "screenshot %s %dx%d -> %s",
                target.getLabel(), image.getWidth(), image.getHeight(), where));
    }
}
