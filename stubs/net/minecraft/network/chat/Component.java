// Stand-in for Minecraft's Component (no game here): chat text with styles; translatable keys resolve from the lang files.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }

    /** Text shown from the en_us lang files; %s and %1$s take the arguments (a Component argument by its getString()). */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text: this component's own text, then its siblings' text. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
