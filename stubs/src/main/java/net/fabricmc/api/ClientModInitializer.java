// Stand-in for Fabric Loader's net.fabricmc.api.ClientModInitializer (the "client" entrypoint).
package net.fabricmc.api;

/** A mod's client entrypoint, listed under "client" in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
