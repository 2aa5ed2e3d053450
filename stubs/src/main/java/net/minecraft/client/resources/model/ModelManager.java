// Stand-in for Minecraft 26.x ModelManager: holds no models (no rendering).
package net.minecraft.client.resources.model;

public class ModelManager {
}
