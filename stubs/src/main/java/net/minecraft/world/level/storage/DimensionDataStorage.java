// Stand-in for Minecraft 26.x DimensionDataStorage: saved data as JSON files under <world>/data/<ns>/<path>.json.
package net.minecraft.world.level.storage;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Stores data as pretty-printed JSON read back without data fixing, where vanilla uses compressed
 * NBT .dat files.
 */
public class DimensionDataStorage {
    private final Path dir;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    private Path file(SavedDataType<?> type) {
        return dir.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
    }

    /** The loaded data of this type: read from disk, or made new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, t -> {
            Path f = file(type);
            if (!Files.exists(f)) return type.constructor().get();
            try {
                JsonElement json = JsonParser.parseString(Files.readString(f));
                return type.codec().decodeJson(json).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty data file. */
    public void saveAndJoin() {
        // Writes run one by one on the calling thread, whereas vanilla schedules them and then
        // waits.
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            write(type, data);
            data.setDirty(false);
        });
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) {
        try {
            JsonElement json = type.codec().encodeJson((T) data);
            Files.createDirectories(file(type).getParent());
            Files.writeString(file(type), new GsonBuilder().setPrettyPrinting().create().toJson(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
