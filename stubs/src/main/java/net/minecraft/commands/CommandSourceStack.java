// Stand-in for Minecraft 26.x CommandSourceStack: who runs a command and where its feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionSet permissions;
    private final Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionSet permissions, Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.permissions = permissions;
        this.output = output;
    }

    public PermissionSet permissions() { return permissions; }

    public MinecraftServer getServer() { return server; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /**
     * broadcast is ignored here; in Minecraft, true also relays the message to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        // Marked by a text prefix here, not red styling as in Minecraft.
        output.accept("[error] " + message.getString());
    }
}
