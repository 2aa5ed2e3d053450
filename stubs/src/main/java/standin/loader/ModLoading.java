// Stand-in loader: plays the part of Fabric Loader's entrypoint calls and NeoForge FML's mod construction.
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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

    /** Constructs the {@code @Mod(modId)} class with the mod bus. */
    public static Object neoforge(IEventBus modBus) {
        URL toml = loader().getResource(TOML);
        String modId = modId(toml);
        String className = findModClass(toml, modId);
        log("neoforge @Mod(\"" + modId + "\"): " + className);
        try {
            // Only a constructor taking just the mod bus is tried; FML also accepts constructors
            // that take the mod container or the dist.
            return Class.forName(className, true, loader()).getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + className, e);
        }
    }

    private static List<Object> entrypoints(String kind) {
        List<Object> result = new ArrayList<>();
        try (InputStream in = loader().getResourceAsStream("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            // Only plain class-name strings are read, and a missing list fails; Fabric Loader also
            // accepts objects naming a language adapter and Class::member references, and treats
            // an absent list as empty.
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                String name = e.getAsString();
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
            // A regex takes the first modId line instead of parsing the TOML, so only one mod is
            // loaded; FML parses the file and loads each [[mods]] entry.
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!m.find()) {
                throw new IllegalStateException("no modId in " + toml);
            }
            return m.group(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Scans the classpath directory holding the toml for {@code @Mod(modId)}. */
    private static String findModClass(URL toml, String modId) {
        List<String> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Path.of(toml.toURI()).getParent().getParent())) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                scan(Files.readAllBytes(file), modId, found);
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
