// Stand-in for Minecraft 26.x PortalProcessor: counts the ticks an entity stands in a portal.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.portal.TeleportTransition;

public class PortalProcessor {
    private final Portal portal;
    private BlockPos entryPosition;
    private int portalTime;
    private boolean insidePortalThisTick = true;

    public PortalProcessor(Portal portal, BlockPos entryPosition) {
        this.portal = portal;
        this.entryPosition = entryPosition;
    }

    /** Counts one tick inside; true once the portal's transition time has passed. */
    public boolean processPortalTeleportation(ServerLevel level, Entity entity) {
        // Outside a portal the count stays as it is here, whereas Minecraft lets it decay toward
        // zero; Minecraft's method also takes a flag that can forbid the teleport.
        if (!insidePortalThisTick) return false;
        insidePortalThisTick = false;
        return portalTime++ >= portal.getPortalTransitionTime(level, entity);
    }

    public TeleportTransition getPortalDestination(ServerLevel level, Entity entity) {
        return portal.getPortalDestination(level, entity, entryPosition);
    }

    public boolean isSamePortal(Portal other) { return portal == other; }

    public void updateEntryPosition(BlockPos pos) { this.entryPosition = pos; }

    public void setAsInsidePortalThisTick(boolean inside) { this.insidePortalThisTick = inside; }

    public boolean isInsidePortalThisTick() { return insidePortalThisTick; }
}
