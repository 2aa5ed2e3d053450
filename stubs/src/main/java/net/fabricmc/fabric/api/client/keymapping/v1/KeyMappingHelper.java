// Stand-in for Fabric API's KeyMappingHelper: registers a mod's key mapping with the client.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {}

    /**
     * Returns the mapping without registering it, unlike Fabric, which adds it to the client's key
     * options.
     */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        return mapping;
    }
}
