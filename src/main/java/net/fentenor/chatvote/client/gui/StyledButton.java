package net.fentenor.chatvote.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Button drawn in the screens' palette: the field background, an accent border that brightens on
 * hover, and the label centred. An inactive button is drawn dimmed.
 */
public class StyledButton extends Button {
    private static final int FIELD_BG = 0xAA2A2A3A;
    private static final int FIELD_BG_HOVER = 0xCC3A4A5A;
    private static final int FIELD_BORDER = 0x446B8CFF;
    private static final int FIELD_BORDER_HOVER = 0xFF6B8CFF;
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int TEXT_INACTIVE = 0x777777;

    public StyledButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = this.getX();
        int y = this.getY();
        int w = this.getWidth();
        int h = this.getHeight();
        // An inactive button never shows the hover highlight.
        boolean hovered = this.active && this.isHovered();

        guiGraphics.fill(x, y, x + w, y + h, hovered ? FIELD_BG_HOVER : FIELD_BG);
        int borderColor = hovered ? FIELD_BORDER_HOVER : FIELD_BORDER;
        guiGraphics.fill(x, y, x + w, y + 1, borderColor);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, borderColor);
        guiGraphics.fill(x, y, x + 1, y + h, borderColor);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, borderColor);

        // 8 is taken as the text height, as in the screens' own widgets.
        Font font = Minecraft.getInstance().font;
        guiGraphics.drawCenteredString(font, this.getMessage(), x + w / 2, y + (h - 8) / 2,
                this.active ? TEXT_COLOR : TEXT_INACTIVE);
    }
}
