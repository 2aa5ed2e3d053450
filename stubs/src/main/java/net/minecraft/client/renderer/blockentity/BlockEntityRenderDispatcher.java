// Stand-in for Minecraft 26.x BlockEntityRenderDispatcher: draws no block entities (no rendering).
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
