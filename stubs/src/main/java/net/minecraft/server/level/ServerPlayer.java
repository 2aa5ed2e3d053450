// Stand-in for Minecraft 26.x ServerPlayer: the server's player, sending its client chunks, blocks and moves.
package net.minecraft.server.level;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.portal.TeleportTransition;

public class ServerPlayer extends Player {
    /** Chunk radius the server sends around a player. */
    public static final int VIEW_DISTANCE = 8;

    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    private final MinecraftServer server;
    private final Set<ChunkPos> sentChunks = new HashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasSentChunk(ChunkPos pos) {
        return sentChunks.contains(pos);
    }

    /** Sends chunks that came into view, forgets those that left. */
    public void trackChunks() {
        // Sends every missing chunk at once from this call; Minecraft's chunk map does the
        // tracking and spreads sends over ticks.
        ChunkPos centre = ChunkPos.containing(blockPosition());
        for (Iterator<ChunkPos> it = sentChunks.iterator(); it.hasNext(); ) {
            ChunkPos c = it.next();
            if (c.getChessboardDistance(centre) > VIEW_DISTANCE) {
                it.remove();
                connection.send(new ClientboundForgetLevelChunkPacket(c));
            }
        }
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                ChunkPos c = new ChunkPos(centre.x() + dx, centre.z() + dz);
                if (sentChunks.add(c)) {
                    connection.send(new ClientboundLevelChunkWithLightPacket(level().loadChunk(c.x(), c.z()).copy()));
                }
            }
        }
    }

    /** Teleports, telling the client of a new dimension, then of the new place. */
    @Override
    public Entity teleport(TeleportTransition t) {
        boolean newDimension = t.newLevel() != level();
        super.teleport(t);
        if (newDimension) {
            sentChunks.clear();
            connection.send(new ClientboundRespawnPacket(level().dimension(), level().getMinY(), level().getHeight()));
        }
        connection.send(new ClientboundPlayerPositionPacket(position(), getYRot(), getXRot(), getDeltaMovement()));
        if (newDimension) trackChunks();
        return this;
    }
}
