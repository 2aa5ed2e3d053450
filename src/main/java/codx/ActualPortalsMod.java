/*
 * Holds the mod's identifiers and flags and runs its shared startup: update check registration,
 * config loading, an optional chunk generator, then data packs.
 */
package codx;

import codx.codxlib.api.CodxLib;
import codx.codxlib.api.ModInfo;
import codx.codxlib.api.UpdateChecker;
import codx.config.Config;
import codx.util.Registers;

public class ActualPortalsMod {

    public static final String MOD_ID = "actual_portals";

    public static final boolean DEV = false;

    /**
     * Read once at class load from a JVM system property; true only when actualportals.devCommands
     * is "true".
     */
    public static final boolean DEV_COMMANDS = Boolean.getBoolean("actualportals.devCommands");

    public static final String MODRINTH_SLUG = "actual-portals";
    public static ModInfo modInfo() {
        return ModInfo.of(MOD_ID, MODRINTH_SLUG, CodxLib.version(MOD_ID));
    }

    public static final String MOD_SAYS = MOD_ID + ": ";

    public static void commonInit() {
        commonInit(true);
    }

    public static void commonInit(boolean registerChunkGenerator) {
        UpdateChecker.register(modInfo());
        Config.init();
        // Passing false skips only the chunk generator; data packs are still registered.
        if (registerChunkGenerator) {
            Registers.RegisterChunkGenerator();
        }
        Registers.RegisterDataPacks();
        System.out.println("[ActualPortals] Common init complete.");
    }

    /** @deprecated usar {@link #commonInit()}. */
    @Deprecated
    public static void init() {
        // Same as commonInit(), so the chunk generator is registered.
        commonInit();
    }
}
