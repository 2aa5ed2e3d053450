package codx.client.render;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;

/**
 * Process-shared pool of {@link RenderBuffers} donors for spike {@link LevelRenderer}s.
 * Single client/render thread; never touches the main LevelRenderer's buffers.
 */
public final class SpikeRenderBuffers {
    private SpikeRenderBuffers() {
    }

    private static final int SPIKE_BUFFER_PACKS = Math.max(1, Math.min(4, Runtime.getRuntime().availableProcessors() / 4));
    private static final Deque<RenderBuffers> FREE = new ArrayDeque<>();
    private static final Map<LevelRenderer, RenderBuffers> IN_USE = new IdentityHashMap<>();

    public static RenderBuffers acquire() {
        RenderBuffers buffers = FREE.poll();
        return buffers != null ? buffers : new RenderBuffers(SPIKE_BUFFER_PACKS);
    }

    /** Bind {@code buffers} to {@code renderer} so {@link #release} recycles them. */
    public static void register(LevelRenderer renderer, RenderBuffers buffers) {
        IN_USE.put(renderer, buffers);
    }

    /** Disposal hook: return {@code renderer}'s buffers to the pool. No-op for pairs not pooled. */
    public static void release(LevelRenderer renderer) {
        if (renderer == null || renderer == Minecraft.getInstance().levelRenderer) {
            return;
        }
        RenderBuffers buffers = IN_USE.remove(renderer);
        if (buffers != null) {
            FREE.push(buffers);
        }
    }
}
