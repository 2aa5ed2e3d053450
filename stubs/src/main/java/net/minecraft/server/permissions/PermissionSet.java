// Stand-in for Minecraft 26.x PermissionSet: the permissions a command source holds, by operator level.
package net.minecraft.server.permissions;

public record PermissionSet(int level) {
    public boolean hasPermission(Permission p) {
        return level >= p.level();
    }
}
