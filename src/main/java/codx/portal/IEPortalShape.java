package codx.portal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Duck interface exposing the 2D extent of a matched portal frame.
 */
public interface IEPortalShape {
    /** The portal opening's plane axis. */
    Direction.Axis ap$axis();

    /** The shape-local "right" direction (+U). */
    Direction ap$rightDir();

    /** The bottom-left cell of the inner region — the U/V origin. */
    BlockPos ap$bottomLeft();

    /** The frame's inner plane width (U extent), in cells. */
    int ap$width();

    /** The frame's inner plane height (V extent), in cells. */
    int ap$height();
}
