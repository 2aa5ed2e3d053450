/*
 * Gives the vanilla PortalShape read access to its frame geometry through IEPortalShape: axis,
 * right direction, bottom-left corner, width and height. It also calls PortalManager once a
 * portal's blocks have been placed.
 */
package codx.mixin;

import codx.portal.IEPortalShape;
import codx.portal.PortalManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.portal.PortalShape;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PortalShape.class)
public abstract class MixinPortalShape implements IEPortalShape {

    /** PortalShape keeps these in private fields; exposed through IEPortalShape. */
    @Shadow @Final private Direction.Axis axis;
    @Shadow @Final private Direction rightDir;
    @Shadow @Final private BlockPos bottomLeft;
    @Shadow @Final private int width;
    @Shadow @Final private int height;

    /**
     * Each accessor returns the shadowed field directly, so the values are those computed when the
     * shape was built.
     */
    @Override public Direction.Axis ap$axis() { return axis; }
    @Override public Direction ap$rightDir() { return rightDir; }
    @Override public BlockPos ap$bottomLeft() { return bottomLeft; }
    @Override public int ap$width() { return width; }
    @Override public int ap$height() { return height; }

    /**
     * TAIL runs after every portal block is placed, and passing this lets PortalManager read the
     * geometry through the ap$ accessors.
     */
    @Inject(method = "createPortalBlocks", at = @At("TAIL"))
    private void actualportals$onCreatePortalBlocks(LevelAccessor level, CallbackInfo ci) {
        PortalManager.onNetherPortalCreated(level, this);
    }
}
