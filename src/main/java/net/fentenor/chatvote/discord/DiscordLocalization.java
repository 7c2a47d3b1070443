/*
 * Loads translation strings whose keys start with "discord." from the mod's language JSON into a
 * static cache used for Discord-facing text. Only en_us and ru_ru are accepted, and any other
 * value falls back to en_us. A dedicated server reads the file from the classpath under
 * assets/chatvote, while the client goes through the game's resource manager. The cache is filled
 * at class load and again whenever the language actually changes. A missing key returns the key
 * itself.
 */
package net.fentenor.chatvote.discord;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

public class DiscordLocalization {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static String currentLang = "en_us";
    private static final Map<String, String> cache = new HashMap<>();

    static {
        reload();
    }

    /**
     * Input is lowercased and then restricted. For example, "RU_RU" becomes ru_ru and triggers a
     * reload, while "de_de" becomes en_us and triggers no reload if en_us is already current.
     */
    public static void setLanguage(String lang) {
        if (lang == null || lang.isEmpty()) {
            lang = "en_us";
        }
        lang = lang.toLowerCase();

        if (!lang.equals("en_us") && !lang.equals("ru_ru")) {
            lang = "en_us";
        }

        if (!lang.equals(currentLang)) {
            currentLang = lang;
            reload();
        }
    }

    public static String get(String key) {
        return cache.getOrDefault(key, key);
    }
    /**
     * A missing key is used as its own template. String.format throws when the template's
     * specifiers do not fit the arguments.
     */
    public static String get(String key, Object... args) {
        String template = cache.getOrDefault(key, key);
        return String.format(template, args);
    }

    public static void reload() {
        // Clearing first means that any failure below leaves the cache empty or partial, so
        // lookups return keys.
        cache.clear();
        String path = "lang/" + currentLang + ".json";
        ResourceLocation location = ResourceLocation.parse("chatvote:" + path);
        try {
            // The dedicated server has no resource manager, so read from the classpath
            if (!FMLEnvironment.dist.isClient()) {
                InputStream stream = DiscordLocalization.class.getClassLoader().getResourceAsStream("assets/chatvote/" + path);
                if (stream == null) {
                    LOGGER.error("Failed to load localization file: {}", path);
                    return;
                }

                try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                        String key = entry.getKey();
                        // A non-string value makes getAsString throw. The outer catch then stops
                        // loading and keeps only the keys read so far.
                        String value = entry.getValue().getAsString();
                        // The same files also hold in-game keys, which are skipped here.
                        if (key.startsWith("discord.")) {
                            cache.put(key, value);
                        }
                    }
                    LOGGER.info("Loaded {} discord localization keys from {}", cache.size(), path);
                }
            } else {
                // On the client, the file is resolved as "chatvote:lang/<lang>.json" through the
                // resource manager.
                Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(location);
                if (resource.isPresent()) {
                    try (InputStreamReader reader = new InputStreamReader(resource.get().open(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue().getAsString();
                            if (key.startsWith("discord.")) {
                                cache.put(key, value);
                            }
                        }
                        LOGGER.info("Loaded {} discord localization keys from {}", cache.size(), path);
                    }
                } else {
                    LOGGER.error("Localization file not found: {}", path);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed to load localization for language: " + currentLang, e);
        }
    }
}
