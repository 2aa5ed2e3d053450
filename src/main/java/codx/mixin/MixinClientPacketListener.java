/*
 * Hooks the client's handling of respawn, chunk-data and chunk-forget packets so portal views stay
 * consistent. After a dimension switch, it runs PortalSpike's walk-through continuity, but only
 * when seamlessTransition is enabled. For a chunk-data packet, DestinationWorld can cancel it
 * before vanilla runs. If vanilla handling throws an index error, the packet is logged and
 * discarded. DestinationWorld can also cancel forget packets, so chunks it wants are not unloaded.
 */
package codx.mixin;

import codx.client.DestinationWorld;
import codx.client.PortalSpike;
import codx.config.Config;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundForgetLevelChunkPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundRespawnPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientPacketListener.class)
public class MixinClientPacketListener {
    // Dimension switch: apply walk-through continuity after the respawn is handled.
    @Inject(method = "handleRespawn", at = @At("TAIL"))
    private void actualportals$walkThroughContinuity(ClientboundRespawnPacket packet, CallbackInfo ci) {
        // Config.get() is read on each respawn, so a change to seamlessTransition affects the next
        // dimension switch.
        if (Config.get().seamlessTransition) { PortalSpike.applyWalkThroughContinuity(); }
    }

    // Skip chunk packets for chunks the client has already preloaded itself.
    @Inject(method = "handleLevelChunkWithLight", at = @At("HEAD"), cancellable = true)
    private void actualportals$skipRedundantChunk(ClientboundLevelChunkWithLightPacket packet, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla handler, so the chunk the client already
        // preloaded is left as it is.
        if (DestinationWorld.shouldSkipRedundantChunk(packet.getX(), packet.getZ())) ci.cancel();
    }

    // Drop a chunk packet that fails with an index error instead of crashing.
    @WrapMethod(method = "handleLevelChunkWithLight")
    private void actualportals$tolerateCorruptChunkPacket(ClientboundLevelChunkWithLightPacket packet,
                                                         Operation<Void> original) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception from the vanilla
            // handler still propagates, and after a drop the chunk keeps whatever state it had
            // before.
            original.call(packet);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.getLogger().warn(
                    "[ActualPortals] dropped a corrupt chunk packet for ({}, {}) — {}",
                    packet.getX(), packet.getZ(), e.toString());
        }
    }

    // Cancel forget packets for chunks the destination view wants to keep.
    @Inject(method = "handleForgetLevelChunk", at = @At("HEAD"), cancellable = true)
    private void actualportals$dropStaleForgetChunk(ClientboundForgetLevelChunkPacket packet, CallbackInfo ci) {
        // The packet position is in chunk coordinates, the same kind DestinationWorld is queried
        // with for data packets above.
        if (DestinationWorld.shouldDropForgetChunk(packet.pos().x(), packet.pos().z())) ci.cancel();
    }
}
