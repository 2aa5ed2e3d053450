/*
 * Hooks the mod into NeoForge: construction runs shared setup, then listeners on the game event
 * bus forward server start, stop, per-tick and command-registration events to PortalManager and
 * PortalCommand, passing each event's server or dispatcher.
 */
package codx.neoforge;

import codx.ActualPortalsMod;
import codx.command.PortalCommand;
import codx.portal.PortalManager;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@Mod("actual_portals")
public class ActualPortalsNeoForge {

    public ActualPortalsNeoForge(IEventBus modEventBus) {
        // Runs before any listener is added, so shared setup is done before any forwarded event
        // arrives.
        ActualPortalsMod.commonInit();

        // Event subscriptions registered programmatically on NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener((ServerStartedEvent e) ->
                PortalManager.onServerStarted(e.getServer()));
        // Stopping fires while the server is still running and Stopped fires after shutdown, so
        // PortalManager gets two separate teardown points.
        NeoForge.EVENT_BUS.addListener((ServerStoppingEvent e) ->
                PortalManager.onServerStopping(e.getServer()));
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent e) ->
                PortalManager.onServerStopped(e.getServer()));
        // The Post phase fires after each server tick's own work, giving one call per tick.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post e) ->
                PortalManager.serverTick(e.getServer()));
        NeoForge.EVENT_BUS.addListener((RegisterCommandsEvent e) ->
                PortalCommand.register(e.getDispatcher()));
    }
}
