// Stand-in for Minecraft's LanguageManager (no language menu here): the client language is always en_us.
package net.minecraft.client.resources.language;

public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
