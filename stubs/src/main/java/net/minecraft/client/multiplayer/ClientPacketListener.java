// Stand-in for Minecraft 26.x ClientPacketListener: takes the integrated server's packets as plain objects.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.SectionPos;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientPacketListener implements ClientGamePacketListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("Client");

    private final Minecraft minecraft;
    /** The level packets apply to; swapped by the mod during a destination render. */
    private ClientLevel level;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public ClientLevel getLevel() {
        return level;
    }

    /** Points the connection at {@code level} (used when joining). */
    public void setLevel(ClientLevel level) {
        this.level = level;
    }

    /** Dimension change: the local player moves into a new client level. */
    @Override
    public void handleRespawn(ClientboundRespawnPacket packet) {
        ResourceKey<Level> dimension = packet.dimension();
        ClientLevel fresh = new ClientLevel(this, dimension, packet.minY(), packet.height());
        LocalPlayer player = minecraft.player;
        if (player != null) {
            if (level != null) {
                level.removeEntity(player);
            }
            player.setLevel(fresh);
            fresh.addFreshEntity(player);
        }
        this.level = fresh;
        minecraft.level = fresh;
        minecraft.hitResult = null;
        minecraft.crosshairPickEntity = null;
        minecraft.levelExtractor.setLevel(fresh);
        LOGGER.info("[Client] respawn in {}", dimension.identifier());
    }

    /** A chunk arrives: put in the client level, its sections marked dirty. */
    @Override
    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {
        if (level == null) {
            return;
        }
        level.putChunk(packet.chunk());
        markChunkDirty(packet.getX(), packet.getZ());
    }

    /** A chunk leaves the client's view: it is dropped from the client level. */
    @Override
    public void handleForgetLevelChunk(ClientboundForgetLevelChunkPacket packet) {
        if (level == null) {
            return;
        }
        int x = packet.pos().x();
        int z = packet.pos().z();
        if (level.hasChunk(x, z)) {
            level.dropChunk(x, z);
            markChunkDirty(x, z);
        }
    }

    /** One block changed on the server: set it on the client, without neighbour updates. */
    @Override
    public void handleBlockUpdate(ClientboundBlockUpdatePacket packet) {
        if (level != null) {
            level.setBlock(packet.getPos(), packet.getBlockState(), 0);
        }
    }

    /** The server placed the player (a teleport). */
    @Override
    public void handleMovePlayer(ClientboundPlayerPositionPacket packet) {
        LocalPlayer player = minecraft.player;
        if (player == null) {
            return;
        }
        player.setPos(packet.pos());
        player.setOldPosAndRot();
        player.setYRot(packet.yRot());
        player.setXRot(packet.xRot());
        player.setDeltaMovement(packet.delta());
    }

    /** Marks chunk (x, z) and its neighbours dirty when this is the rendered level. */
    private void markChunkDirty(int x, int z) {
        if (minecraft.level != level || minecraft.levelExtractor == null) {
            return;
        }
        int minSectionY = SectionPos.blockToSectionCoord(level.getMinY());
        int maxSectionY = SectionPos.blockToSectionCoord(level.getMaxY());
        minecraft.levelExtractor.setSectionRangeDirty(x - 1, minSectionY, z - 1, x + 1, maxSectionY, z + 1);
    }
}
