// Stand-in for Minecraft 26.x Permissions: the permissions commands ask for.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands.gamemaster", 2);

    private Permissions() {}
}
