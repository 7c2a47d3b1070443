// Stand-in for Minecraft's GuiGraphics (no renderer here): draws nothing, records what is drawn and where.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Records each draw call as a Drawn entry instead of rendering it. Each entry is shifted by the
 * pose stack's offset and dropped if it lies wholly outside the scissor box. The host reads the
 * result through drawn() or lines().
 */
public class GuiGraphics {
    /** One drawn thing: kind is "text", "fill", "button", "field" or "tooltip"; position in screen pixels. */
    public record Drawn(String kind, String text, int x, int y, int width, int height, int color, boolean active) {
        /** The line ClientDriver.drawScreen prints, or null for fills. */
        public String line() {
            return switch (kind) {
                case "text" -> "text '" + text + "' at " + x + "," + y;
                case "tooltip" -> "tooltip '" + text + "' at " + x + "," + y;
                case "button", "field" -> kind + " '" + text + "' [" + x + "," + y + "," + width + "," + height + "]"
                        + (active ? "" : " inactive");
                default -> null;
            };
        }
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private int[] scissor;

    public PoseStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color, true);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        // Only colorFrom is used, so the fill is flat, unlike the game, which blends it towards
        // colorTo.
        fill(x1, y1, x2, y2, colorFrom);
    }

    /** Later drawing outside minX..maxX, minY..maxY (screen pixels) is clipped. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        // This keeps one box, not a stack: a later call replaces it and disableScissor clears it
        // outright, whereas the game nests scissor regions and pops them.
        scissor = new int[] {minX, minY, maxX, maxY};
    }

    public void disableScissor() {
        scissor = null;
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        record("text", text, x, y, font.width(text), font.lineHeight, color, true);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        record("tooltip", text.getString(), mouseX + 12, mouseY - 12, font.width(text), font.lineHeight, 0xFFFFFF, true);
    }

    /** Host: AbstractWidget.render notes buttons (with their label) and edit boxes (with their value). */
    public void widget(AbstractWidget widget) {
        String kind = widget instanceof Button ? "button" : widget instanceof EditBox ? "field" : null;
        if (kind == null) return;
        String text = widget instanceof EditBox box ? box.getValue() : widget.getMessage().getString();
        record(kind, text, widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), 0, widget.active);
    }

    /** Host: everything recorded, in draw order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** Host: the printable lines (texts, buttons, fields, tooltips) in draw order. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.line() != null) lines.add(d.line());
        }
        return lines;
    }

    private void record(String kind, String text, int x, int y, int width, int height, int color, boolean active) {
        x += pose.offsetX();
        y += pose.offsetY();
        if (scissor != null && (x + width <= scissor[0] || x >= scissor[2] || y + height <= scissor[1] || y >= scissor[3])) {
            return;
        }
        drawn.add(new Drawn(kind, text, x, y, width, height, color, active));
    }
}
