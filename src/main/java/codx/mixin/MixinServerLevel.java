package codx.mixin;

import codx.client.DestinationWorld;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mirrors server-side block updates into the destination view, so the see-through portal reacts to
 * block changes without periodic rescans.
 */
@Mixin(ServerLevel.class)
public abstract class MixinServerLevel {

    @Inject(method = "sendBlockUpdated", at = @At("HEAD"))
    private void actualportals$mirrorBlockUpdate(BlockPos pos, BlockState oldState, BlockState newState, int flags, CallbackInfo ci) {
        DestinationWorld.onServerBlockUpdate(((ServerLevel) (Object) this).dimension(), pos, newState);
    }
}
