// Stand-in for the mod maker's CodxLib UpdateChecker (library not served; never goes to the network), written from this mod's calls.
package codx.codxlib.api;

public final class UpdateChecker {
    private UpdateChecker() {
    }

    public static synchronized void register(ModInfo mod) {
        System.out.println("[CodxLib] update check registered for " + mod.id() + " " + mod.version());
    }
}
