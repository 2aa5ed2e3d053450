// Stand-in for the mod maker's CodxLib JsonConfig (library not served), written from this mod's calls.
package codx.codxlib.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

public final class JsonConfig<T> {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path file;
    private final Class<T> type;
    private final Supplier<T> defaults;
    private T value;

    private JsonConfig(Path file, Class<T> type, Supplier<T> defaults) {
        this.file = file;
        this.type = type;
        this.defaults = defaults;
    }

    /** Opens (and loads, writing defaults if missing) the config of mod {@code name}. */
    public static <T> JsonConfig<T> forMod(String name, Class<T> type, Supplier<T> defaults) {
        Path dir = Paths.get(System.getProperty("codxlib.configDir", "config"));
        JsonConfig<T> config = new JsonConfig<>(dir.resolve(name + ".json"), type, defaults);
        config.load();
        return config;
    }

    /** The current settings object. */
    public T get() {
        return value;
    }

    /** Re-reads the file (a missing one is written with the defaults). */
    public void load() {
        if (!Files.exists(file)) {
            value = defaults.get();
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            T read = GSON.fromJson(reader, type);
            value = read != null ? read : defaults.get();
        } catch (IOException | JsonParseException e) {
            System.err.println("[CodxLib] could not read " + file + ": " + e.getMessage());
            if (value == null) {
                value = defaults.get();
            }
        }
    }

    /** Writes the current settings as pretty JSON. */
    public void save() {
        try {
            Path parent = file.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(value, type, writer);
            }
        } catch (IOException e) {
            System.err.println("[CodxLib] could not write " + file + ": " + e.getMessage());
        }
    }
}
