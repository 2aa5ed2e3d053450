// Stand-in for the mod maker's CodxLib entry class (library not served), written from this mod's calls.
package codx.codxlib.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

public final class CodxLib {

    private CodxLib() {
    }

    /** The version in the fabric.mod.json of {@code modId}; "unknown" if none. */
    public static String version(String modId) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = CodxLib.class.getClassLoader();
        }
        try {
            Enumeration<URL> files = loader.getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream();
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonElement json = JsonParser.parseReader(reader);
                    if (!json.isJsonObject()) {
                        continue;
                    }
                    JsonObject mod = json.getAsJsonObject();
                    if (mod.has("id") && modId.equals(mod.get("id").getAsString()) && mod.has("version")) {
                        return mod.get("version").getAsString();
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[CodxLib] could not read fabric.mod.json for " + modId + ": " + e);
        }
        return "unknown";
    }
}
