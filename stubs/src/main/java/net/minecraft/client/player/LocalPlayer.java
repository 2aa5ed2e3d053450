// Stand-in for Minecraft 26.x LocalPlayer: the client's own player, mirrored from the integrated server.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalPlayer extends Player {
    private static final Logger LOGGER = LoggerFactory.getLogger("Client");
    /** Overlay rise per tick in a portal, fall per tick outside one. */
    private static final float OVERLAY_STEP = 0.0125F;

    private float portalEffectIntensity;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    /** The portal overlay, then the base entity tick. */
    @Override
    public void tick() {
        handlePortalTransitionEffect(isInsidePortalThisTick());
        super.tick();
    }

    /** Raises the portal overlay while in a portal, lets it fade otherwise. */
    private void handlePortalTransitionEffect(boolean insidePortal) {
        if (insidePortal) {
            if (portalEffectIntensity == 0.0F) {
                // Only this stub logs here; Minecraft just draws the overlay.
                LOGGER.info("[Client] portal overlay");
            }
            portalEffectIntensity = Math.min(1.0F, portalEffectIntensity + OVERLAY_STEP);
        } else {
            portalEffectIntensity = Math.max(0.0F, portalEffectIntensity - OVERLAY_STEP * 4);
        }
    }

    /** True while the portal overlay is on screen. */
    public boolean portalOverlayShown() {
        return portalEffectIntensity > 0.0F;
    }
}
