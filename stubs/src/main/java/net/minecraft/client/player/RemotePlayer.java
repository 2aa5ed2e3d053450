// Stand-in for Minecraft 26.x RemotePlayer: another player as the client shows it (moved from outside, no physics).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public class RemotePlayer extends Player {
    public RemotePlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** Placed by whoever shows it; it does not fall. */
    @Override
    public void tick() {
    }
}
