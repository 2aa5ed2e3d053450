// Stand-in for Fabric Loader's net.fabricmc.api.ModInitializer (the "main" entrypoint).
package net.fabricmc.api;

/** A mod's common entrypoint, listed under "main" in fabric.mod.json. */
public interface ModInitializer {
    void onInitialize();
}
