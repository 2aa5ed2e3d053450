// Stand-in for Minecraft 26.x FeatureRenderDispatcher: submits no features (no rendering).
package net.minecraft.client.renderer.feature;

/** Draws submitted model features (entities, items...); the stand-in has none to draw. */
public class FeatureRenderDispatcher {
}
