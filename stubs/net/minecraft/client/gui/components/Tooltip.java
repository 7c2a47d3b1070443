// Stand-in for Minecraft's Tooltip (no renderer here): the text shown when hovering a widget.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    /** Host: the tooltip's text. */
    public Component getMessage() {
        return message;
    }
}
