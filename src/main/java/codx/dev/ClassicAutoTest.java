package codx.dev;

import net.minecraft.client.Minecraft;

/**
 * Dev-only auto-test hook for the classic portal continuity path. Currently does nothing.
 */
public final class ClassicAutoTest {
    private ClassicAutoTest() {}

    /**
     * Empty body: returns at once and never reads mc, so a null argument is harmless.
     */
    public static void tick(Minecraft mc) {
    }
}
