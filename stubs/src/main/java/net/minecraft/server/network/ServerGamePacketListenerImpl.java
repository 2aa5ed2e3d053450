// Stand-in for Minecraft 26.x ServerGamePacketListenerImpl: one player's link to its client, in the same JVM.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    /** Receives this player's packets; set when a client joins. */
    public ClientGamePacketListener client;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<ClientGamePacketListener> packet) {
        if (client != null) packet.handle(client);
    }

    /** The client moved its player: take the new place; the blocks passed act on it. */
    public void handleMovePlayer(double x, double y, double z, float yRot, float xRot) {
        player.setOldPosAndRot();
        player.setPos(x, y, z);
        player.setYRot(yRot);
        player.setXRot(xRot);
        player.checkInsideBlocks();
    }
}
