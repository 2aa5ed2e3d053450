// Stand-in for Minecraft 26.x EntityRenderDispatcher: draws no entities (no rendering).
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
