// Stand-in for Minecraft 26.x RandomSource, backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return r.nextInt(bound); }

            @Override public double nextDouble() { return r.nextDouble(); }
        };
    }

    int nextInt(int bound);

    double nextDouble();
}
