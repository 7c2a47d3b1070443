/*
 * Declares the server rules: who may create and delete polls, the player names that count for the
 * TRUSTED level, and webhook settings for posting polls outside the game. These settings cover
 * embed colours, text layout, language, periodic time-remaining updates and request logging.
 * Everything is built once, in a static initializer, inside a single server section. The class has
 * no setters, so the values here change only through the config file.
 */
package net.fentenor.chatvote;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ServerConfig {
    public static final ModConfigSpec SPEC;

    /**
     * Both creation and deletion default to ADMINS, so by default only operators may create or
     * delete polls.
     */
    public static final ModConfigSpec.EnumValue<PermissionLevel> POLL_CREATION_PERMISSION;
    public static final ModConfigSpec.EnumValue<PermissionLevel> POLL_DELETION_PERMISSION;
    public static final ModConfigSpec.ConfigValue<String> TRUSTED_PLAYERS;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_WEBHOOK_URL;
    public static final ModConfigSpec.IntValue DISCORD_EMBED_COLOR_ACTIVE;
    public static final ModConfigSpec.IntValue DISCORD_EMBED_COLOR_EXPIRED;
    public static final ModConfigSpec.BooleanValue DISCORD_SHOW_PROGRESS_BAR;
    public static final ModConfigSpec.BooleanValue DISCORD_COMPACT_MODE;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_EMOJI_PREFIX;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_TITLE_PREFIX;
    public static final ModConfigSpec.ConfigValue<String> DISCORD_LANGUAGE;
    public static final ModConfigSpec.BooleanValue DISCORD_AUTO_UPDATE;
    public static final ModConfigSpec.IntValue DISCORD_UPDATE_INTERVAL_SECONDS;
    public static final ModConfigSpec.BooleanValue DISCORD_LOGGING_ENABLED;

    /**
     * The config comments give the meaning of each level: ADMINS means operators only, EVERYONE
     * means any player, and TRUSTED means the names listed in trustedPlayers.
     */
    public enum PermissionLevel {
        ADMINS, EVERYONE, TRUSTED
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.comment("Server settings for ChatVote").push("server");

        POLL_CREATION_PERMISSION = builder
                .comment("Who can create polls: ADMINS (OP only), EVERYONE, or TRUSTED (players listed in trustedPlayers)")
                .defineEnum("pollCreationPermission", PermissionLevel.ADMINS);

        POLL_DELETION_PERMISSION = builder
                .comment("Who can delete polls: ADMINS, EVERYONE, or TRUSTED")
                .defineEnum("pollDeletionPermission", PermissionLevel.ADMINS);

        // Stored as one string rather than a list, so all names share a single value separated by
        // spaces.
        TRUSTED_PLAYERS = builder
                .comment("Space-separated list of trusted player names (case-sensitive)")
                .define("trustedPlayers", "");

        // Discord webhook
        DISCORD_WEBHOOK_URL = builder
                .comment("Discord Webhook URL for sending polls. Leave empty to disable.")
                .define("discordWebhookUrl", "");
        // The range limits the value to a 24-bit RGB number from 0x000000 to 0xFFFFFF; the default
        // of 65280 is 0x00FF00.
        DISCORD_EMBED_COLOR_ACTIVE = builder
                .comment("Embed color for active polls (decimal number, e.g. 65280 for green)")
                .defineInRange("discordEmbedColorActive", 65280, 0, 16777215);
        // Uses the same 24-bit range as the active colour; the default of 16711680 is 0xFF0000.
        DISCORD_EMBED_COLOR_EXPIRED = builder
                .comment("Embed color for expired polls")
                .defineInRange("discordEmbedColorExpired", 16711680, 0, 16777215);
        DISCORD_SHOW_PROGRESS_BAR = builder
                .comment("Show progress bars in Discord")
                .define("discordShowProgressBar", true);
        DISCORD_COMPACT_MODE = builder
                .comment("Compact mode – less text, only votes and percentages")
                .define("discordCompactMode", false);
        // A single string whose space-separated tokens serve as per-option prefixes, so the number
        // of tokens bounds how many options get a distinct prefix.
        DISCORD_EMOJI_PREFIX = builder
                .comment("String with emojis separated by space for options (e.g. '1️⃣ 2️⃣ 3️⃣ 4️⃣')")
                .define("discordEmojiPrefix", "1️⃣ 2️⃣ 3️⃣ 4️⃣ 5️⃣ 6️⃣ 7️⃣ 8️⃣");
        DISCORD_TITLE_PREFIX = builder
                .comment("Title prefix for poll messages in Discord")
                .define("discordTitlePrefix", "📊");
        // A free string rather than an enum, so the spec accepts any text here, not only the two
        // language codes named in the comment.
        DISCORD_LANGUAGE = builder
                .comment("Language for Discord messages (en_us or ru_ru)")
                .define("discordLanguage", "en_us");
        DISCORD_AUTO_UPDATE = builder
                .comment("Enable automatic updating of Discord messages with time remaining")
                .define("discordAutoUpdate", true);
        // The bounds keep the update interval between 10 and 600 seconds, with a default of 60.
        DISCORD_UPDATE_INTERVAL_SECONDS = builder
                .comment("Interval in seconds between Discord updates (for time remaining)")
                .defineInRange("discordUpdateIntervalSeconds", 60, 10, 600);
        DISCORD_LOGGING_ENABLED = builder
                .comment("Enable detailed Discord logging (HTTP requests, responses, errors)")
                .define("discordLoggingEnabled", false);

        // Closes the server section opened by the push above, which must happen before build().
        builder.pop();
        SPEC = builder.build();
    }
}
