// Stand-in for Minecraft 26.x net.minecraft.client.KeyMapping: named key bindings counting clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private int clickCount;

    /** Creates the binding and registers it in the static list. */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /** A press of {@code key}: one click for every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    /** Takes one queued click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    @Override
    public String toString() {
        return "KeyMapping{" + name + " -> " + key + "}";
    }

    /** Group a binding is listed under. */
    public record Category(String id) {
        public static final Category MISC = new Category("misc");
    }
}
