package codx;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.function.Consumer;

import standin.launch.Launcher;

/** Test helper: plays typed lines in a fresh stand-in game, woven by the real launcher, and returns all it printed. */
final class Play {
    private Play() {}

    static String session(Path dir, String... lines) {
        return run(dir, false, loader -> {}, lines);
    }

    static String run(Path dir, boolean neoforge, Consumer<ClassLoader> before, String... lines) {
        System.setProperty("codxlib.configDir", dir.resolve("config").toString());
        // Each call gets a fresh loader, so game statics start over in every session.
        ClassLoader loader = Launcher.newGameLoader();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // CodxLib.version reads fabric.mod.json through the context loader, so that loader must be
        // the game's while the session runs.
        thread.setContextClassLoader(loader);
        try {
            // This runs after the loader swap and before any line is played.
            before.accept(loader);
            return (String) Class.forName("standin.game.Session", true, loader)
                    .getMethod("play", Path.class, boolean.class, String.class)
                    .invoke(null, dir.resolve("world"), neoforge, String.join("\n", lines));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } finally {
            // The previous loader is restored even when play throws, so later tests keep their own
            // loader.
            thread.setContextClassLoader(previous);
        }
    }

    /** Sets a static field of a game class, as a developer would from a debugger. */
    static void setStatic(ClassLoader loader, String className, String field, Object value) {
        try {
            // getField finds public fields only, and forName with true runs the class's static
            // initialisers first.
            Field f = Class.forName(className, true, loader).getField(field);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
