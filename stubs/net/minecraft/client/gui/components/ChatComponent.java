// Stand-in for Minecraft's ChatComponent (no HUD here): keeps every chat line shown, in order.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }

    /** Host: every line shown so far, oldest first. */
    public List<Component> getMessages() {
        return messages;
    }
}
