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

public final class Launcher {
    public static final String GAME_MAIN = "standin.game.Session";
    /**
     * One mixin config is named here, where Fabric Loader and FML collect the configs that every
     * mod's metadata lists.
     */
    private static final String CONFIG = "actual_portals.mixins.json";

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

    /** A fresh game loader (Mixin booted once per JVM); Mixin finds classes in it. */
    public static ClassLoader newGameLoader() {
        boot();
        // Each call makes a fresh loader and Mixin follows the latest one, whereas Knot keeps a
        // single game class loader for the life of the JVM.
        GameClassLoader loader = new GameClassLoader(Launcher.class.getClassLoader());
        current = loader;
        return loader;
    }

    /** Loads every mixin target through the current game loader, so each mixin applies now (or throws). */
    public static void audit() {
        ClassLoader loader = currentLoader();
        List<String> missing = new ArrayList<>();
        Set<String> targets = new TreeSet<>();
        for (String mixin : mixinClasses()) {
            byte[] bytes = StandinMixinService.readClass(Launcher.class.getClassLoader(), mixin);
            if (bytes == null) {
                missing.add("mixin " + mixin + " (" + CONFIG + ")");
            } else {
                targets.addAll(mixinTargets(bytes));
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

    /** The "mixins" and "client" classes the config lists (the side is CLIENT). */
    private static List<String> mixinClasses() {
        List<String> names = new ArrayList<>();
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(CONFIG)) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String pkg = json.get("package").getAsString();
            for (String key : new String[] {"mixins", "client"}) {
                json.getAsJsonArray(key).forEach(e -> names.add(pkg + "." + e.getAsString()));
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
        // log4j-api (the neoforged bus) has no backend here
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        MixinBootstrap.init();
        for (MixinEnvironment.Phase phase : new MixinEnvironment.Phase[] {
                MixinEnvironment.Phase.PREINIT, MixinEnvironment.Phase.INIT, MixinEnvironment.Phase.DEFAULT}) {
            MixinEnvironment.getEnvironment(phase).setSide(MixinEnvironment.Side.CLIENT); // one JVM: client + integrated server
        }
        Mixins.addConfigurations(CONFIG);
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
                + MixinEnvironment.getCurrentEnvironment().getSide() + ", configs: " + CONFIG);
    }

    static void log(String line) {
        System.out.println("[Launcher] " + line);
    }
}
