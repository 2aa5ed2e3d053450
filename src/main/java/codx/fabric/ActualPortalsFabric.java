/*
 * Fabric entry point that runs the shared mod setup, then wires the portal manager into server
 * start, stopping, stopped and end-of-tick events and registers the portal command.
 */
package codx.fabric;

import codx.ActualPortalsMod;
import codx.command.PortalCommand;
import codx.portal.PortalManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public class ActualPortalsFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        ActualPortalsMod.commonInit();

        ServerLifecycleEvents.SERVER_STARTED.register(PortalManager::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(PortalManager::onServerStopping);
        ServerLifecycleEvents.SERVER_STOPPED.register(PortalManager::onServerStopped);
        ServerTickEvents.END_SERVER_TICK.register(PortalManager::serverTick);
        // Only the dispatcher is passed on; the registry-access and environment arguments are
        // ignored, so the command is registered whenever this event fires.
        CommandRegistrationCallback.EVENT.register((d, ra, ep) -> PortalCommand.register(d));
    }
}
