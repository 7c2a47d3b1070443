// Stand-in for Minecraft's ServerLevel (no game here): the overworld, only as the owner of the world's saved data.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(Path dataDir) {
        this.dataStorage = new DimensionDataStorage(dataDir);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
