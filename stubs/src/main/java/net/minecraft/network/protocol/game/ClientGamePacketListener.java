// Stand-in for Minecraft 26.x ClientGamePacketListener: what the client does with the server's packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handleRespawn(ClientboundRespawnPacket packet);

    void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet);

    void handleForgetLevelChunk(ClientboundForgetLevelChunkPacket packet);

    void handleBlockUpdate(ClientboundBlockUpdatePacket packet);

    void handleMovePlayer(ClientboundPlayerPositionPacket packet);
}
