// Stand-in for Minecraft's HolderLookup (no game here): the registry access handed to saved data; nothing is looked up through it.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
