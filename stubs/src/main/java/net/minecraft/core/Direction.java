// Stand-in for Minecraft 26.x net.minecraft.core.Direction: the six block faces and the three axes.
package net.minecraft.core;

import com.mojang.serialization.Codec;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int sx, sy, sz;

    Direction(int sx, int sy, int sz) {
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
    }

    public int getStepX() { return sx; }

    public int getStepY() { return sy; }

    public int getStepZ() { return sz; }

    public Axis getAxis() {
        return sx != 0 ? Axis.X : sy != 0 ? Axis.Y : Axis.Z;
    }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The face whose step best matches the vector. */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = d.sx * x + d.sy * y + d.sz * z;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis {
        X, Y, Z;

        /**
         * An unknown name throws from valueOf here, where Minecraft's codec yields a decoding
         * error.
         */
        public static final Codec<Axis> CODEC = Codec.STRING.xmap(s -> valueOf(s.toUpperCase()), a -> a.name().toLowerCase());

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        public boolean isHorizontal() {
            return this != Y;
        }
    }
}
