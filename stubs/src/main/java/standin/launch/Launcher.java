// Stand-in launcher: plays the part of Fabric Loader's Knot / NeoForge's FML, applying the mixins for real.
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Boots Mixin once per JVM and runs the stand-in game through a transforming class loader.
 * System property {@code standin.mixinConfigs}: comma-separated mixin configs (default actual_portals.mixins.json).
 * Parent-first packages are listed in {@link GameClassLoader}; everything else is defined, woven, by the game loader.
 */
public final class Launcher {
    public static final String GAME_MAIN = "standin.game.Session";

    public static final String CONFIGS_PROPERTY = "standin.mixinConfigs";
    public static final String DEFAULT_CONFIG = "actual_portals.mixins.json";

    private static boolean booted;
    private static volatile GameClassLoader current;

    private Launcher() {
    }

    /** Boots Mixin, then runs {@code standin.game.Session.main(args)} inside the game loader. */
    public static void main(String[] args) throws Throwable {
        ClassLoader loader = newGameLoader();
        Thread.currentThread().setContextClassLoader(loader);
        log("starting " + GAME_MAIN);
        Method main = Class.forName(GAME_MAIN, true, loader).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** A fresh transforming game loader (Mixin booted once per JVM); it becomes the loader Mixin finds classes in. */
    public static ClassLoader newGameLoader() {
        boot();
        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader());
        current = loader;
        return loader;
    }

    /** Forces every mixin target of every config to load through the current game loader, so each mixin applies now;
     *  a mixin that does not apply throws (defaultRequire 1), a missing mixin or target throws IllegalStateException. */
    public static void audit() {
        ClassLoader loader = currentLoader();
        List<String> missing = new ArrayList<>();
        Set<String> targets = new TreeSet<>();
        for (String config : configNames()) {
            for (String mixin : mixinClasses(config)) {
                byte[] bytes = StandinMixinService.readClass(Launcher.class.getClassLoader(), mixin);
                if (bytes == null) {
                    missing.add("mixin " + mixin + " (" + config + ")");
                } else {
                    targets.addAll(mixinTargets(bytes));
                }
            }
        }
        for (String target : targets) {
            try {
                Class.forName(target, false, loader);
            } catch (ClassNotFoundException e) {
                missing.add("target " + target);
            }
        }
        MixinEnvironment.getCurrentEnvironment().audit();
        if (!missing.isEmpty()) {
            throw new IllegalStateException("mixin audit: not found: " + missing);
        }
        log("audit: " + targets.size() + " mixin target class(es) loaded with their mixins applied");
    }

    /** The "mixins" and "client" classes a config lists (the side is CLIENT). */
    private static List<String> mixinClasses(String config) {
        List<String> names = new ArrayList<>();
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(config)) {
            if (in == null) {
                throw new IllegalStateException("mixin config not found: " + config);
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            for (String key : new String[] {"mixins", "client"}) {
                if (json.has(key)) {
                    json.getAsJsonArray(key).forEach(e -> names.add(pkg + "." + e.getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    /** The classes a mixin's {@code @Mixin(value = ..., targets = ...)} names. */
    private static List<String> mixinTargets(byte[] mixinBytes) {
        ClassNode node = new ClassNode();
        new ClassReader(mixinBytes).accept(node, ClassReader.SKIP_CODE);
        List<String> targets = new ArrayList<>();
        List<AnnotationNode> annotations = node.invisibleAnnotations == null ? List.of() : node.invisibleAnnotations;
        for (AnnotationNode a : annotations) {
            if (a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;") && a.values != null) {
                for (int i = 0; i < a.values.size(); i += 2) {
                    if (!a.values.get(i).equals("value") && !a.values.get(i).equals("targets")) {
                        continue; // priority, remap
                    }
                    for (Object v : (List<?>) a.values.get(i + 1)) {
                        String name = v instanceof Type type ? type.getClassName() : (String) v;
                        targets.add(name.replace('/', '.'));
                    }
                }
            }
        }
        return targets;
    }

    private static String[] configNames() {
        return System.getProperty(CONFIGS_PROPERTY, DEFAULT_CONFIG).split("\\s*,\\s*");
    }

    /** The game loader Mixin currently finds classes through (the latest one made). */
    public static ClassLoader currentLoader() {
        GameClassLoader loader = current;
        return loader != null ? loader : newGameLoader();
    }

    static GameClassLoader currentGameLoader() {
        return current;
    }

    private static synchronized void boot() {
        if (booted) {
            return;
        }
        // the neoforged bus logs through log4j-api, which has no backend here: keep it quiet but for errors
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        MixinBootstrap.init();
        for (MixinEnvironment.Phase phase : new MixinEnvironment.Phase[] {
                MixinEnvironment.Phase.PREINIT, MixinEnvironment.Phase.INIT, MixinEnvironment.Phase.DEFAULT}) {
            MixinEnvironment.getEnvironment(phase).setSide(MixinEnvironment.Side.CLIENT); // one JVM: client + integrated server
        }
        Mixins.addConfigurations(configNames());
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to its DEFAULT phase", e);
        }
        MixinExtrasBootstrap.init();
        booted = true;
        log("Mixin " + MixinBootstrap.VERSION + " booted with MixinExtras, side "
                + MixinEnvironment.getCurrentEnvironment().getSide() + ", configs: " + String.join(", ", configNames()));
    }

    static void log(String line) {
        System.out.println("[Launcher] " + line);
    }
}
