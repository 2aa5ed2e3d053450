// Stand-in for Minecraft 26.x ClientboundPlayerPositionPacket: the server moved the player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.phys.Vec3;

public record ClientboundPlayerPositionPacket(Vec3 pos, float yRot, float xRot, Vec3 delta) implements Packet<ClientGamePacketListener> {
    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleMovePlayer(this);
    }
}
