package codx.mixin;

import codx.config.Config;
import codx.portal.PortalFeatures;
import codx.portal.PortalManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NetherPortalBlock.class)
public class MixinNetherPortalBlock {

    @Inject(method = "getPortalDestination", at = @At("HEAD"), cancellable = true)
    private void actualportals$getPortalDestination(ServerLevel level, Entity entity, BlockPos pos, CallbackInfoReturnable<TeleportTransition> cir) {
        TeleportTransition transition = PortalManager.computePortalDestination(level, pos, entity);
        if (transition != null) {
            // Managed portal: use our destination instead of vanilla's.
            cir.setReturnValue(transition);
        }
    }

    /** See-through: suppress the nether portal's particles, gated on the see-through toggle. */
    @Inject(method = "animateTick", at = @At("HEAD"), cancellable = true)
    private void actualportals$noParticles(BlockState state, Level level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        if (Config.get().enabled && PortalFeatures.seeThrough()) ci.cancel();
    }

    /** Portal transition time: wait indefinitely while a doorway swap is armed, otherwise go instant for
     *  managed portals (players only once they have crossed the frame). */
    @Inject(method = "getPortalTransitionTime", at = @At("HEAD"), cancellable = true)
    private void actualportals$getPortalTransitionTime(ServerLevel level, Entity entity,
                                                       CallbackInfoReturnable<Integer> cir) {
        if (PortalManager.WT_GATE_DEBUG) {
            LoggerFactory.getLogger("ActualPortals").info(
                "[WT-GATE] transition-time asked: player={} armed={} instant={} feet={} box={}",
                entity instanceof Player, PortalManager.isDoorwayArmed(entity.getUUID()),
                PortalManager.shouldBeInstant(level, entity), entity.blockPosition(), entity.getBoundingBox());
        }
        // Doorway swap armed: make vanilla's transition timer wait so the client-side swap happens first.
        // Restricted to players.
        if (entity instanceof Player && Config.get().clientDoorwaySwap
                && PortalManager.isDoorwayArmed(entity.getUUID())) {
            cir.setReturnValue(Integer.MAX_VALUE);
            return;
        }
        if (!PortalManager.shouldBeInstant(level, entity)) {
            return;
        }
        if (entity instanceof Player) {
            // Only let the player through once they've crossed the managed portal; until then wait.
            boolean crossed = PortalManager.playerCrossedManagedPortal(level, entity);
            if (PortalManager.WT_GATE_DEBUG) {
                LoggerFactory.getLogger("ActualPortals").info(
                    "[WT-GATE] crossed={} feet={} old={} eyeH={}",
                    crossed, entity.position(), entity.oldPosition(), entity.getEyeHeight());
            }
            cir.setReturnValue(crossed ? 0 : Integer.MAX_VALUE);
            return;
        }
        cir.setReturnValue(0);
    }

    /** Keep portal blocks of arbitrary-shape frames from being invalidated by vanilla's shape check. */
    @Inject(method = "updateShape", at = @At("HEAD"), cancellable = true)
    private void actualportals$keepArbitraryShape(BlockState stateIn, LevelReader level,
                                                  ScheduledTickAccess ticks, BlockPos pos,
                                                  Direction facing, BlockPos facingPos, BlockState facingState,
                                                  RandomSource rand, CallbackInfoReturnable<BlockState> cir) {
        if (level instanceof ServerLevel sl && PortalManager.shouldSurviveShapeValidation(sl, pos)) {
            cir.setReturnValue(stateIn);
        }
    }

    /** A portal block was removed by a shape update: notify the portal manager. */
    @Inject(method = "updateShape", at = @At("RETURN"))
    private void actualportals$onUpdateShape(BlockState stateIn, LevelReader level,
                                             ScheduledTickAccess ticks, BlockPos pos, Direction facing,
                                             BlockPos facingPos, BlockState facingState,
                                             RandomSource rand, CallbackInfoReturnable<BlockState> cir) {
        if (!(cir.getReturnValue().getBlock() instanceof NetherPortalBlock) && level instanceof ServerLevel sl) {
            PortalManager.onPortalBlocksRemoved(sl, pos);
        }
    }
}
