package codx.client.compat;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Level/world-render wiring: level setup, dirty marking, and the per-frame
 * extract, routed to the {@link LevelExtractor} belonging to a renderer.
 */
public final class LevelOps {
    private LevelOps() {}

    private static final Map<LevelRenderer, LevelExtractor> EXTRACTORS =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static void register(LevelRenderer renderer, LevelExtractor extractor) {
        EXTRACTORS.put(renderer, extractor);
    }

    public static LevelExtractor extractorFor(LevelRenderer renderer) {
        LevelExtractor own = EXTRACTORS.get(renderer);
        Minecraft mc = Minecraft.getInstance();
        return own != null ? own : renderer == mc.levelRenderer ? mc.levelExtractor : null;
    }

    // --- setup / dirty marking ---
    public static void setLevel(LevelRenderer renderer, ClientLevel level) {
        LevelExtractor ex = extractorFor(renderer);
        if (ex != null) ex.setLevel(level);
    }
    public static void allChanged(LevelRenderer renderer) {
        LevelExtractor ex = extractorFor(renderer);
        if (ex != null) ex.allChanged();
    }
    public static void setSectionDirtyWithNeighbors(LevelRenderer renderer,
                                                    int sx, int sy, int sz) {
        LevelExtractor ex = extractorFor(renderer);
        if (ex != null) ex.setSectionDirtyWithNeighbors(sx, sy, sz);
    }
    public static void setSectionRangeDirty(LevelRenderer renderer,
                                            int minSX, int minSY, int minSZ,
                                            int maxSX, int maxSY, int maxSZ) {
        LevelExtractor ex = extractorFor(renderer);
        if (ex != null) ex.setSectionRangeDirty(minSX, minSY, minSZ, maxSX, maxSY, maxSZ);
    }

    // --- per-frame extract / pump ---
    /** Delegates the per-frame extract to the renderer's extractor. */
    public static void extract(LevelRenderer renderer, DeltaTracker delta, Camera camera,float partial) {
        LevelExtractor ex = extractorFor(renderer);
        if (ex != null) ex.extract(delta, camera, partial);
    }
    /** No-op; kept as a call site. */
    public static void pump(LevelRenderer renderer, Camera camera) {
    }
    /**
     * Uploads pending terrain section buffers to the GPU. Null-safe when the
     * renderer has no section dispatcher.
     */
    public static void uploadSectionGeometry(LevelRenderer renderer) {
        SectionRenderDispatcher disp = renderer.sectionRenderDispatcher();
        if (disp != null) disp.uploadTerrainBuffersToGpu();
    }

    /** Forwards a resource reload to the renderer's extractor. */
    public static void onResourceManagerReload(LevelRenderer renderer, ResourceManager manager) {
        LevelExtractor ex = extractorFor(renderer);
        if (ex != null) ex.onResourceManagerReload(manager);
    }
}
