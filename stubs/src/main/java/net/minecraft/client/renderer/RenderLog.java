// Stand-in helper (no Minecraft counterpart): the lines the stand-in renderer "shows", one per thing a person would see.
package net.minecraft.client.renderer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class RenderLog {
    private static final int MAX_LINES = 10_000;
    private static final Deque<String> LINES = new ArrayDeque<>();

    private RenderLog() {
    }

    public static synchronized void add(String line) {
        if (LINES.size() >= MAX_LINES) {
            LINES.removeFirst();
        }
        LINES.addLast(line);
    }

    /** Takes every line added since the last drain, oldest first. */
    public static synchronized List<String> drain() {
        List<String> out = new ArrayList<>(LINES);
        LINES.clear();
        return out;
    }
}
