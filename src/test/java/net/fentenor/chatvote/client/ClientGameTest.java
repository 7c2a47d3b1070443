package net.fentenor.chatvote.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.ClientDriver;
import net.fentenor.chatvote.ClientConfig;
import net.fentenor.chatvote.GameTest;
import net.fentenor.chatvote.network.CreatePollPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;

/** GameTest plus what the player sees and does on the client: screen text, clicks by label, chat links. */
public abstract class ClientGameTest extends GameTest {
    private static final Pattern DRAWN = Pattern.compile("(\\w+) '(.*)' (?:at |\\[)(-?\\d+),(-?\\d+)(?:,(\\d+),(\\d+))?.*");

    @AfterEach
    void restoreClientConfig() {
        ClientConfig.POLL_SOUND.set(ClientConfig.POLL_SOUND.getDefault());
        ClientConfig.resetSorting();
    }

    protected static String screen() {
        return String.join("\n", ClientDriver.drawScreen());
    }

    /**
     * Clicks the middle of the n-th drawn text, button or field showing label (a label ending in a space: starting
     * with it; "": the n-th button without a label).
     */
    protected static void tap(String label, int n) {
        for (String line : ClientDriver.drawScreen()) {
            Matcher m = DRAWN.matcher(line);
            if (m.matches() && (label.isEmpty() ? line.startsWith("button '' ") : m.group(2).equals(label) || label.endsWith(" ") && m.group(2).startsWith(label)) && n-- == 0) {
                boolean box = m.group(5) != null;
                ClientDriver.click(Integer.parseInt(m.group(3)) + (box ? Integer.parseInt(m.group(5)) : Minecraft.getInstance().font.width(label)) / 2,
                        Integer.parseInt(m.group(4)) + (box ? Integer.parseInt(m.group(6)) / 2 : 4));
                return;
            }
        }
        fail("Nothing drawn as '" + label + "':\n" + screen());
    }

    protected static void tap(String label) {
        tap(label, 0);
    }

    /** Sends the create form's payload and returns the chat lines it brought. */
    protected static List<String> announce(String question, int minutes, String... options) {
        PacketDistributor.sendToServer(new CreatePollPayload(question, List.of(options), 0, 0, minutes, options.length == 0));
        return ClientDriver.takeChat();
    }

    /** The newest chat message containing part. */
    protected static Component chatLine(String part) {
        List<Component> all = Minecraft.getInstance().gui.getChat().getMessages();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getString().contains(part)) return all.get(i);
        }
        throw new AssertionError("No chat line with " + part);
    }

    /** The first click command in the component tree. */
    protected static String clickOf(Component c) {
        if (c.getStyle() != null && c.getStyle().getClickEvent() != null) return c.getStyle().getClickEvent().getValue();
        for (Component s : c.getSiblings()) {
            String v = clickOf(s);
            if (v != null) return v;
        }
        return null;
    }

    /** The text of the file a config is saved to. */
    protected static String configFile(ModConfigSpec spec) throws Exception {
        Field file = ModConfigSpec.class.getDeclaredField("file");
        file.setAccessible(true);
        return Files.readString((Path) file.get(spec));
    }
}
