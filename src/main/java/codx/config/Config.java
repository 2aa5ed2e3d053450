package codx.config;

import codx.codxlib.api.JsonConfig;

public final class Config {
    public static final class Settings {
        public boolean enabled = true;
        public boolean instantTeleport = true;
        /** Seamless dimension transitions when walking through a portal. Turn off for vanilla transitions. */
        public boolean seamlessTransition = true;
        /** Chunk radius around the destination that the portal view preloads and keeps. 0 = off.
         *  Lower this for less memory/lag. */
        public int preloadRadius = 3;
        /** Chunk radius simulated around the destination during a walk-through, so nearby entities are
         *  loaded and ticked. 0 = no entity simulation. */
        public int destinationSimulationRadius = 10;
        /** Portal-shaped collision. Turn off to pass through. */
        public boolean portalCollision = true;
        /** False instead renders a snapshot of the destination rather than live blocks (saves memory). */
        public boolean liveDestination = true;

        /** Experimental: render the real destination dimension through the portal. Expensive; default off. */
        public boolean realLight = false;
        /** Post-teleport chunk-swap smoothing: swap the portal's client-local destination view for vanilla's
         *  chunk data only once the doorway content is present. Disabling this falls back to simpler
         *  destination-view reset timing. */
        public boolean clientDoorwaySwap = true;
    }

    private static final Settings DEFAULTS = new Settings();
    private static JsonConfig<Settings> config;

    private Config() {}

    /** Call once during mod init. */
    public static void init() {
        config = JsonConfig.forMod("actualportals", Settings.class, Settings::new);
    }

    /** Current settings (live). Falls back to defaults if {@link #init()} hasn't run. */
    public static Settings get() {
        return config != null ? config.get() : DEFAULTS;
    }

    /** Re-read the config file from disk. */
    public static void reload() {
        if (config != null) config.load();
    }
}
