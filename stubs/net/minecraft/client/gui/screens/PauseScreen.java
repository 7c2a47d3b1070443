// Stand-in for Minecraft's PauseScreen (no game here): the game menu with its usual buttons; only "Back to Game" does something.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Button rows run 24 px apart, starting a quarter of the way down. Full rows are 204 wide; paired
 * buttons are 98 wide, one on each side of centre. Render draws the title at y 40 after the
 * widgets.
 */
public class PauseScreen extends Screen {
    public PauseScreen(boolean showPauseMenu) {
        super(Component.translatable(showPauseMenu ? "menu.game" : "menu.paused"));
    }

    @Override
    protected void init() {
        int left = width / 2 - 102;
        int right = width / 2 + 4;
        int top = height / 4 + 8;
        Button.OnPress nothing = button -> { };
        addRenderableWidget(new MenuButton(left, top, 204, "menu.returnToGame", button -> onClose()));
        addRenderableWidget(new MenuButton(left, top + 24, 98, "gui.advancements", nothing));
        addRenderableWidget(new MenuButton(right, top + 24, 98, "menu.stats", nothing));
        addRenderableWidget(new MenuButton(left, top + 48, 98, "menu.sendFeedback", nothing));
        addRenderableWidget(new MenuButton(right, top + 48, 98, "menu.reportBugs", nothing));
        addRenderableWidget(new MenuButton(left, top + 72, 98, "menu.options", nothing));
        addRenderableWidget(new MenuButton(right, top + 72, 98, "menu.shareToLan", nothing));
        addRenderableWidget(new MenuButton(left, top + 96, 204, "menu.returnToMenu", nothing));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 40, 0xFFFFFF);
    }

    private static class MenuButton extends Button {
        MenuButton(int x, int y, int width, String key, OnPress onPress) {
            super(x, y, width, 20, Component.translatable(key), onPress, DEFAULT_NARRATION);
        }
    }
}
