// Stand-in for the mod maker's CodxLib UpdateChecker (library not served; never goes to the network), written from this mod's calls.
package codx.codxlib.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records the mods that asked for an update check; the update server cannot be reached, so none is made. */
public final class UpdateChecker {
    private static final List<ModInfo> REGISTERED = new ArrayList<>();

    private UpdateChecker() {
    }

    public static synchronized void register(ModInfo mod) {
        REGISTERED.add(mod);
        System.out.println("[CodxLib] update check registered for " + mod.id() + " " + mod.version());
    }

    /** The mods registered so far, in order. */
    public static synchronized List<ModInfo> registered() {
        return Collections.unmodifiableList(new ArrayList<>(REGISTERED));
    }
}
