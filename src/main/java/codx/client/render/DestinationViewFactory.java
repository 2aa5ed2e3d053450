package codx.client.render;

import codx.client.DestinationWorld;

import net.minecraft.client.renderer.LevelRenderer;

/**
 * Constructs the per-version {@link DestinationView}s and {@link LevelRenderer}s.
 */
public interface DestinationViewFactory {
    LevelRenderer createLevelRenderer();

    DestinationView create(DestinationWorld linked);
}
