// Stand-in for Minecraft 26.x net.minecraft.world.level.block.Portal: a block that sends entities elsewhere.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.TeleportTransition;

public interface Portal {
    int getPortalTransitionTime(ServerLevel level, Entity entity);

    TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos);
}
