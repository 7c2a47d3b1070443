// Stand-in for NeoForge's RegisterKeyMappingsEvent (no controls menu here): collects the mods' key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        REGISTERED.add(key);
    }

    /** Host: every key mapping registered so far. */
    public static List<KeyMapping> registered() {
        return REGISTERED;
    }
}
