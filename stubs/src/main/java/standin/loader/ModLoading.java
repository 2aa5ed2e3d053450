// Stand-in loader: plays the part of Fabric Loader's entrypoint calls and NeoForge FML's mod construction.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.neoforged.bus.api.IEventBus;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/** Starts the mod as Fabric Loader (fabric.mod.json entrypoints) or NeoForge (the @Mod class) would. */
public final class ModLoading {
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";
    private static final String TOML = "META-INF/neoforge.mods.toml";

    private ModLoading() {
    }

    /** Calls every "main" entrypoint of fabric.mod.json. */
    public static void fabricMain() {
        for (Object entry : entrypoints("main")) {
            ((ModInitializer) entry).onInitialize();
        }
    }

    /** Calls every "client" entrypoint of fabric.mod.json. */
    public static void fabricClient() {
        for (Object entry : entrypoints("client")) {
            ((ClientModInitializer) entry).onInitializeClient();
        }
    }

    /** Finds the class annotated {@code @Mod(modId)} beside META-INF/neoforge.mods.toml and constructs it with the mod bus. */
    public static Object neoforge(IEventBus modBus) {
        URL toml = loader().getResource(TOML);
        if (toml == null) {
            throw new IllegalStateException(TOML + " not found on the classpath");
        }
        String modId = modId(toml);
        String className = findModClass(toml, modId);
        log("neoforge @Mod(\"" + modId + "\"): " + className);
        try {
            Class<?> modClass = Class.forName(className, true, loader());
            for (Constructor<?> c : modClass.getConstructors()) {
                if (c.getParameterCount() == 1 && c.getParameterTypes()[0] == IEventBus.class) {
                    return c.newInstance(modBus);
                }
            }
            return modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + className, e);
        }
    }

    private static List<Object> entrypoints(String kind) {
        List<Object> result = new ArrayList<>();
        try (InputStream in = loader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json not found on the classpath");
            }
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) {
                return result;
            }
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                log("fabric entrypoint " + kind + ": " + name);
                result.add(Class.forName(name, true, loader()).getDeclaredConstructor().newInstance());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create a " + kind + " entrypoint", e);
        }
        return result;
    }

    /** The modId of the first [[mods]] entry. */
    private static String modId(URL toml) {
        try (InputStream in = toml.openStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!m.find()) {
                throw new IllegalStateException("no modId in " + toml);
            }
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Scans the class files of the classpath entry (directory or jar) holding the toml for {@code @Mod(modId)}. */
    private static String findModClass(URL toml, String modId) {
        List<String> found = new ArrayList<>();
        try {
            if (toml.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) {
                                scan(in.readAllBytes(), modId, found);
                            }
                        }
                    }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        scan(Files.readAllBytes(file), modId, found);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        if (found.size() != 1) {
            throw new IllegalStateException("expected one @Mod(\"" + modId + "\") class, found " + found);
        }
        return found.get(0);
    }

    private static void scan(byte[] bytes, String modId, List<String> found) {
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD_DESC)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value") && modId.equals(value)) {
                            found.add(reader.getClassName().replace('/', '.'));
                        }
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    private static ClassLoader loader() {
        return ModLoading.class.getClassLoader();
    }

    private static void log(String line) {
        System.out.println("[Loader] " + line);
    }
}
