// Stand-in for Minecraft's BuiltInRegistries (no game here): only the sound registry, holding the sounds the mod uses by default.
package net.minecraft.core.registries;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class BuiltInRegistries {
    private static final ResourceLocation PLING = ResourceLocation.parse("minecraft:block.note_block.pling");

    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>(Map.of(PLING, SoundEvent.createVariableRangeEvent(PLING)));

    private BuiltInRegistries() {
    }
}
