// Stand-in for FML's FMLCommonSetupEvent (no loader here): posted on the mod bus after the mods are built.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
    public FMLCommonSetupEvent() {
    }
}
