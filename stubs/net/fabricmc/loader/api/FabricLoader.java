// Stand-in for Fabric Loader's FabricLoader: the game folder (set by the host), its config folder and the mod's container.
package net.fabricmc.loader.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("run");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Called by the host before the mod's classes load: they keep the config paths in static fields. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** The mod described by {@code /fabric.mod.json} on the classpath, if its id is {@code id}. */
    public Optional<ModContainer> getModContainer(String id) {
        // Reads only the one fabric.mod.json on the classpath, unlike Fabric Loader, which knows
        // every loaded mod.
        try (InputStream in = FabricLoader.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!json.has("id") || !id.equals(json.get("id").getAsString())) {
                return Optional.empty();
            }
            String version = json.get("version").getAsString();
            ModMetadata metadata = () -> () -> version;
            return Optional.of(() -> metadata);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
