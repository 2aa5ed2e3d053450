// Stand-in for Minecraft 26.x RotatingSectionStorage: the sections of a window of chunk columns around a centre.
package net.minecraft.client;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.Iterator;
import java.util.function.Consumer;
import java.util.function.LongFunction;

import net.minecraft.core.SectionPos;

public class RotatingSectionStorage<T> implements Iterable<T> {
    private final int radius;
    private final int minSectionY;
    private final int maxSectionY;
    private final Long2ObjectLinkedOpenHashMap<T> values = new Long2ObjectLinkedOpenHashMap<>();
    private int centerX;
    private int centerZ;
    private boolean placed;

    public RotatingSectionStorage(int radius, int minSectionY, int maxSectionY) {
        this.radius = radius;
        this.minSectionY = minSectionY;
        this.maxSectionY = maxSectionY;
    }

    /** Moves the window to centre column (x, z), creating and dropping values. */
    public void recenter(int x, int z, LongFunction<T> create, Consumer<T> dropped) {
        if (placed && x == centerX && z == centerZ) {
            return;
        }
        placed = true;
        centerX = x;
        centerZ = z;
        values.long2ObjectEntrySet().removeIf(e -> {
            long key = e.getLongKey();
            boolean outside = Math.abs(SectionPos.x(key) - x) > radius || Math.abs(SectionPos.z(key) - z) > radius;
            if (outside) {
                dropped.accept(e.getValue());
            }
            return outside;
        });
        for (int sx = x - radius; sx <= x + radius; sx++) {
            for (int sz = z - radius; sz <= z + radius; sz++) {
                for (int sy = minSectionY; sy <= maxSectionY; sy++) {
                    long key = SectionPos.asLong(sx, sy, sz);
                    if (!values.containsKey(key)) {
                        values.put(key, create.apply(key));
                    }
                }
            }
        }
    }

    /** The value of section {@code key}, or null outside the window. */
    public T get(long key) {
        return values.get(key);
    }

    @Override
    public Iterator<T> iterator() {
        return values.values().iterator();
    }
}
