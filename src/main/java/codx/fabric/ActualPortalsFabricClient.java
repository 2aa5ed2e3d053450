/*
 * Registers a client key, default G, whose presses toggle PortalSpike on or off, and hooks the end
 * of every client tick. On each tick, it first handles the key presses, then resets autoTicks,
 * then lets PortalSpike run its per-tick work.
 */
package codx.fabric;

import codx.client.PortalSpike;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class ActualPortalsFabricClient implements ClientModInitializer {
    // Auto-test state; only autoTicks is touched (reset every tick).
    private int autoTicks;
    private boolean faced, walled, used, entityTested, resyncTested, walkedThrough;

    @Override
    public void onInitializeClient() {
        KeyMapping spikeKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.actual_portals.spike", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, KeyMapping.Category.MISC));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop handles every click queued since the last tick, so two presses within one
            // tick toggle twice and return to the starting state.
            while (spikeKey.consumeClick()) {
                PortalSpike.toggleEnabled();
            }
            autoTicks = 0;
            PortalSpike.clientTick();
        });
    }
}
