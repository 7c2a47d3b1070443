// Stand-in for the player at the keyboard (no window here): drives the client's screens and reports what the client shows.
package host;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

public final class ClientDriver {
    private static final int KEY_ESCAPE = 256;

    private static int chatRead;
    private static int soundsRead;

    private ClientDriver() {
    }

    /** A left click at (x, y) on the open screen: press, then release (on the screen open by then). */
    public static void click(double x, double y) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) return;
        mc.screen.mouseClicked(x, y, 0);
        if (mc.screen != null) mc.screen.mouseReleased(x, y, 0);
    }

    /** Types the text into the open screen, one character at a time. */
    public static void type(String text) {
        Minecraft mc = Minecraft.getInstance();
        for (char c : text.toCharArray()) {
            if (mc.screen != null) mc.screen.charTyped(c, 0);
        }
    }

    /** A press of a key (a GLFW key code, e.g. 259 backspace) on the open screen. */
    public static void key(int keyCode) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.keyPressed(keyCode, 0, 0);
    }

    /** The mouse wheel at (x, y): a positive amount scrolls up. */
    public static void scroll(double x, double y, double amount) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) mc.screen.mouseScrolled(x, y, 0, amount);
    }

    /** ESC: closes the open screen as the screen decides, or opens the pause menu when none is open. */
    public static void esc() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            key(KEY_ESCAPE);
        } else {
            mc.setScreen(new PauseScreen(true));
        }
    }

    /** A press of the registered key mapping whose name ends with name; the next client tick sees it. */
    public static void pressKey(String name) {
        for (KeyMapping mapping : RegisterKeyMappingsEvent.registered()) {
            if (mapping.getName().endsWith(name)) {
                mapping.press();
                return;
            }
        }
        throw new IllegalArgumentException("No key mapping named " + name);
    }

    /** The chat lines shown since the last call, as plain text. */
    public static List<String> takeChat() {
        List<Component> messages = Minecraft.getInstance().gui.getChat().getMessages();
        List<String> lines = new ArrayList<>();
        for (; chatRead < messages.size(); chatRead++) lines.add(messages.get(chatRead).getString());
        return lines;
    }

    /** The sounds played since the last call, by location ("namespace:path"). */
    public static List<String> takeSounds() {
        List<SoundInstance> played = Minecraft.getInstance().getSoundManager().getPlayed();
        List<String> sounds = new ArrayList<>();
        for (; soundsRead < played.size(); soundsRead++) sounds.add(played.get(soundsRead).getLocation().toString());
        return sounds;
    }

    /** The open screen's class name, then what it draws (texts, buttons, fields) in draw order; empty when none is open. */
    public static List<String> drawScreen() {
        Screen screen = Minecraft.getInstance().screen;
        List<String> lines = new ArrayList<>();
        if (screen == null) return lines;
        GuiGraphics graphics = new GuiGraphics();
        // The mouse is outside the window, so nothing is hovered.
        screen.render(graphics, -1, -1, 0);
        lines.add(screen.getClass().getSimpleName());
        lines.addAll(graphics.lines());
        return lines;
    }
}
