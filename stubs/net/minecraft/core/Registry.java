// Stand-in for Minecraft's Registry (no game here): a fixed map from ids to the game's built-in objects.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> entries;

    public Registry(Map<ResourceLocation, T> entries) {
        this.entries = Map.copyOf(entries);
    }

    /** The entry with this id, or null. */
    public T get(ResourceLocation id) {
        return entries.get(id);
    }
}
