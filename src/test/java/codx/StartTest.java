/*
 * Checks startup on both loaders, the config file written on first run, dev commands gated by a
 * system property, config reload, and the launcher's mixin audit. Each test gets a fresh temp dir,
 * so its config starts from defaults, and reloadReadsTheEditedFile runs two sessions in the same
 * dir.
 */
package codx;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.launch.Launcher;

/** The mod starts on both loaders, with its config, commands and update check, and every mixin applies. */
class StartTest {
    @TempDir
    Path dir;

    @Test
    void startsOnFabric() throws Exception {
        String out = Play.session(dir, "/actualportals list");
        assertTrue(out.contains("[ActualPortals] Common init complete."), out);
        assertTrue(out.contains("update check registered for actual_portals 0.1.0"), out);
        assertTrue(out.contains("[chat] [ActualPortals] No linked portals."), out);
        // Play points codxlib.configDir at dir/config, so the first session writes the default
        // config there.
        assertTrue(Files.readString(dir.resolve("config/actualportals.json")).contains("\"portalCollision\": true"));
    }

    @Test
    void startsOnNeoForge() {
        String out = Play.run(dir, true, l -> {}, "/actualportals list");
        assertTrue(out.contains("[ActualPortals] Common init complete."), out);
        assertTrue(out.contains("[chat] [ActualPortals] No linked portals."), out);
    }

    @Test
    void devCommandsOnlyWithTheFlag() {
        // The finally block sets the property back to "true" whatever it held before, which the
        // other sessions rely on.
        System.clearProperty("actualportals.devCommands");
        try {
            assertTrue(Play.session(dir, "/actualportals list").contains("[chat] [error] Unknown command"));
        } finally {
            System.setProperty("actualportals.devCommands", "true");
        }
    }

    @Test
    void reloadReadsTheEditedFile() throws Exception {
        // A session with no lines only writes the default file so it can be edited.
        Play.session(dir);
        Path file = dir.resolve("config/actualportals.json");
        Files.writeString(file, Files.readString(file).replace("\"portalCollision\": true", "\"portalCollision\": false"));
        // The final query is expected to report OFF, the value in the edited file, and not the ON
        // set just before the reload.
        String out = Play.session(dir, "/actualportals collision on", "/actualportals reload", "/actualportals collision");
        assertTrue(out.contains("[chat] [ActualPortals] Config reloaded.\n"), out);
        // The reply may end the output or follow the echoed query line; either form passes.
        assertTrue(out.endsWith("portal-aware collision: OFF\n") || out.contains("collision\n[chat] [ActualPortals] portal-aware collision: OFF"), out);
    }

    @Test
    void everyMixinApplies() {
        Launcher.newGameLoader();
        // The audit runs only after a game loader has been created in this test.
        assertDoesNotThrow(Launcher::audit);
    }
}
