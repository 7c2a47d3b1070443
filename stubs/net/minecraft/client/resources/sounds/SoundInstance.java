// Stand-in for Minecraft's SoundInstance (no audio here): a sound to play, by its location.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();
}
