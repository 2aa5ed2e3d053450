// Stand-in for Minecraft 26.x FeatureRenderDispatcher: submits no features (no rendering).
package net.minecraft.client.renderer.feature;

public class FeatureRenderDispatcher {
}
