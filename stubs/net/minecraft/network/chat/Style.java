// Stand-in for Minecraft's Style (no game here): colour, formats and click/hover events of chat text; null = unset.
package net.minecraft.network.chat;


import net.minecraft.ChatFormatting;

/**
 * No equals or hashCode is defined here, so two styles with the same values are equal only when
 * they are the same object, unlike Minecraft's Style, which compares values; Minecraft's insertion
 * and font fields are also absent.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null);

    private final TextColor color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final Boolean strikethrough;
    private final Boolean obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public TextColor getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isItalic() { return italic == Boolean.TRUE; }
    public boolean isUnderlined() { return underlined == Boolean.TRUE; }
    public boolean isStrikethrough() { return strikethrough == Boolean.TRUE; }
    public boolean isObfuscated() { return obfuscated == Boolean.TRUE; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }

    public Style withColor(TextColor color) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(TextColor.fromLegacyFormat(format));
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean italic) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** This style with the given formats added: a colour replaces the colour, RESET clears everything. */
    Style applyFormats(ChatFormatting... formats) {
        // RESET swaps in EMPTY and the loop goes on, so formats listed after it still apply,
        // whereas Minecraft's applyFormats returns EMPTY at once and drops them; this method is
        // also package-private here, not public.
        Style s = this;
        for (ChatFormatting f : formats) {
            s = switch (f) {
                case BOLD -> new Style(s.color, true, s.italic, s.underlined, s.strikethrough, s.obfuscated, s.clickEvent, s.hoverEvent);
                case ITALIC -> new Style(s.color, s.bold, true, s.underlined, s.strikethrough, s.obfuscated, s.clickEvent, s.hoverEvent);
                case UNDERLINE -> new Style(s.color, s.bold, s.italic, true, s.strikethrough, s.obfuscated, s.clickEvent, s.hoverEvent);
                case STRIKETHROUGH -> new Style(s.color, s.bold, s.italic, s.underlined, true, s.obfuscated, s.clickEvent, s.hoverEvent);
                case OBFUSCATED -> new Style(s.color, s.bold, s.italic, s.underlined, s.strikethrough, true, s.clickEvent, s.hoverEvent);
                case RESET -> EMPTY;
                default -> s.withColor(f);
            };
        }
        return s;
    }

    /** A style with this style's set values, and the other style's values where this one has none. */
    public Style applyTo(Style other) {
        if (this == EMPTY) return other;
        if (other == EMPTY) return this;
        return new Style(
                color != null ? color : other.color,
                bold != null ? bold : other.bold,
                italic != null ? italic : other.italic,
                underlined != null ? underlined : other.underlined,
                strikethrough != null ? strikethrough : other.strikethrough,
                obfuscated != null ? obfuscated : other.obfuscated,
                clickEvent != null ? clickEvent : other.clickEvent,
                hoverEvent != null ? hoverEvent : other.hoverEvent);
    }
}
