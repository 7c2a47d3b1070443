/*
 * Adds client-side entry points to the chat voting feature. A key binding is registered with key
 * code -1, so it starts unbound, and it is polled on every client tick. A button is also injected
 * into the pause menu. Both paths send the server a `vote` command while connected, so the server
 * decides what follows. `openCreatePollScreen` opens the poll form directly, with no round trip to
 * the server.
 */
package net.fentenor.chatvote.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.fentenor.chatvote.ClientConfig;
import net.fentenor.chatvote.client.gui.CreatePollScreen;
import net.fentenor.chatvote.client.gui.StyledButton;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "chatvote", value = Dist.CLIENT)
public class ClientEvents {

    public static KeyMapping openMenuKey;

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // The translation keys name the binding and its category in the controls menu.
        openMenuKey = new KeyMapping(
                "key.chatvote.open_menu",
                InputConstants.Type.KEYSYM,
                -1,
                "key.categories.chatvote"
        );
        event.register(openMenuKey);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // The null check covers ticks that arrive before registration has run. `consumeClick` uses
        // up one queued press per call, so several presses are handled over several ticks.
        if (openMenuKey != null && openMenuKey.consumeClick()) {
            openPollListScreen();
        }
    }

    public static void openPollListScreen() {
        Minecraft mc = Minecraft.getInstance();
        // The command goes out only with a live connection and no open screen, so the key does
        // nothing while another screen, such as chat, is showing.
        if (mc.getConnection() != null && mc.screen == null) {
            mc.getConnection().sendCommand("vote");
        }
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
    }

    /**
     * Replaces whatever screen is showing with a new form, so every field starts blank.
     */
    public static void openCreatePollScreen() {
        Minecraft.getInstance().setScreen(new CreatePollScreen());
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof PauseScreen)) {
            return;
        }

        if (!ClientConfig.SHOW_PAUSE_BUTTON.get()) return;

        Button statsButton = null;
        for (GuiEventListener listener : event.getListenersList()) {
            if (listener instanceof Button btn) {
                // The labels are compared after translation into the current language. A button
                // only matches if its text equals the game's own `menu.stats` string.
                if (btn.getMessage().getString().equals(Component.translatable("menu.stats").getString())) {
                    statsButton = btn;
                    break;
                }
            }
        }

        // Fall back to the second button from the top
        if (statsButton == null) {
            // The buttons are sorted by Y and the second from the top is taken. Buttons on the
            // same row keep their list order, so this only guesses where the stats button sits.
            List<Button> buttons = event.getListenersList().stream()
                    .filter(l -> l instanceof Button)
                    .map(l -> (Button) l)
                    .sorted(Comparator.comparingInt(AbstractWidget::getY))
                    .collect(Collectors.toList());
            if (buttons.size() >= 2) {
                statsButton = buttons.get(1);
            }
        }

        if (statsButton != null) {
            int spacing = 110;
            // The vote button goes 110 px to the right of the anchor's right edge, on the same
            // row. For example, an anchor at x=110 with width 98 gives x=110+98+110=318.
            int newX = statsButton.getX() + statsButton.getWidth() + spacing;
            int newY = statsButton.getY();
            int buttonWidth = 80;
            int buttonHeight = statsButton.getHeight();

            StyledButton voteButton = new StyledButton(newX, newY, buttonWidth, buttonHeight,
                    Component.translatable("gui.chatvote.pause_menu.button"),
                    (btn) -> {
                        if (Minecraft.getInstance().getConnection() != null) {
                            Minecraft.getInstance().getConnection().sendCommand("vote");
                        }
                    });

            // Registering through the event adds the button to the pause screen's widgets for this
            // init only. The next init repeats the search.
            event.addListener(voteButton);
        }
    }
}
