// Stand-in for Minecraft's DimensionDataStorage (no game here): SavedData by name, kept in <dir>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    /** The cached data of that name; else loaded from its file if there is one; else made fresh. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            data = load(factory, name);
            cache.put(name, data);
        }
        return (T) data;
    }

    private <T extends SavedData> T load(SavedData.Factory<T> factory, String name) {
        Path file = file(name);
        if (Files.exists(file)) {
            try {
                return factory.deserializer().apply(NbtIo.readCompressed(file), null);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not load saved data {}", file, e);
            }
        }
        return factory.constructor().get();
    }

    /** Writes every dirty entry to its file and clears its dirty flag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                NbtIo.writeCompressed(data.save(new CompoundTag(), null), file(name));
                data.setDirty(false);
            } catch (IOException e) {
                LOGGER.error("Could not save saved data {}", name, e);
            }
        });
    }

    private Path file(String name) {
        return dataDir.resolve(name + ".dat");
    }
}
