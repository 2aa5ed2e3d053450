// Stand-in for Minecraft 26.x Permission: a named permission.
package net.minecraft.server.permissions;

public record Permission(String name, int level) {
}
