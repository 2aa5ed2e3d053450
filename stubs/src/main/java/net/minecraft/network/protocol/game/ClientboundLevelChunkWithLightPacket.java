// Stand-in for Minecraft 26.x ClientboundLevelChunkWithLightPacket: a copy of one chunk for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.chunk.LevelChunk;

public record ClientboundLevelChunkWithLightPacket(LevelChunk chunk) implements Packet<ClientGamePacketListener> {
    public int getX() { return chunk.getPos().x(); }

    public int getZ() { return chunk.getPos().z(); }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleLevelChunkWithLight(this);
    }
}
