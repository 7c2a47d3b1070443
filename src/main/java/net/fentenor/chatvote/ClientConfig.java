/*
 * Defines the client-only settings: chat display, sound, pause-menu button, offline-poll links,
 * and the sort and filter choices for the poll list. The static initializer builds the spec once,
 * when the class loads, and nests the sort keys under client.sorting. Each setter writes one value
 * and saves the spec at once, so a change persists without a separate save call.
 */
package net.fentenor.chatvote;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ClientConfig {
    /**
     * Assigned last in the static block, after every value has been defined through the same
     * builder, because build() freezes the definitions.
     */
    public static final ModConfigSpec SPEC;

    // Client settings
    public static final ModConfigSpec.BooleanValue SHOW_POLL_IN_CHAT;
    public static final ModConfigSpec.ConfigValue<String> POLL_SOUND;
    public static final ModConfigSpec.BooleanValue SHOW_PAUSE_BUTTON;
    public static final ModConfigSpec.BooleanValue COMPACT_POLL_MESSAGES;
    public static final ModConfigSpec.BooleanValue OFFLINE_POLLS;

    // Sorting and filtering settings
    public static final ModConfigSpec.EnumValue<SortMode> SORT_MODE;
    public static final ModConfigSpec.BooleanValue SORT_ASCENDING;
    public static final ModConfigSpec.EnumValue<FilterType> FILTER_TYPE;
    public static final ModConfigSpec.ConfigValue<String> FILTER_AUTHOR;

    /**
     * getTranslationKey lower-cases the constant name, so END_TIME yields
     * gui.chatvote.sort.end_time.
     */
    public enum SortMode {
        CREATION_DATE, ALPHABETICAL, END_TIME, AUTHOR, TYPE;
        public String getTranslationKey() {
            return "gui.chatvote.sort." + name().toLowerCase();
        }
    }

    /**
     * Built the same way as the sort keys, so PLAYER_VOTE yields gui.chatvote.filter.player_vote.
     */
    public enum FilterType {
        ALL, OPTION_VOTE, PLAYER_VOTE;
        public String getTranslationKey() {
            return "gui.chatvote.filter." + name().toLowerCase();
        }
    }

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Each push opens a nested section that must be closed by a matching pop before build().
        builder.comment("Client settings for ChatVote").push("client");

        SHOW_POLL_IN_CHAT = builder
                .comment("If true, poll announcements will appear in chat")
                .define("showPollInChat", true);

        POLL_SOUND = builder
                .comment("Sound to play when a poll is created (use Minecraft sound IDs, e.g., block.note_block.pling)")
                .define("pollSound", "block.note_block.pling");

        SHOW_PAUSE_BUTTON = builder
                .comment("If true, show the 'Voting' button in the pause menu")
                .define("showPauseButton", true);

        COMPACT_POLL_MESSAGES = builder
                .comment("If true, full poll announcements are replaced with a compact link")
                .define("compactPollMessages", false);

        OFFLINE_POLLS = builder
                .comment("If true, show offline polls as links when joining the server")
                .define("offlinePolls", true);

        // The keys below land one level deeper; for example, sortMode is stored at
        // client.sorting.sortMode.
        builder.push("sorting");

        SORT_MODE = builder
                .comment("Sort mode: CREATION_DATE, ALPHABETICAL, END_TIME, AUTHOR, TYPE")
                .defineEnum("sortMode", SortMode.CREATION_DATE);

        // The default of false gives a descending sort order.
        SORT_ASCENDING = builder
                .comment("If true, sort ascending; if false, descending")
                .define("sortAscending", false);

        FILTER_TYPE = builder
                .comment("Filter by poll type: ALL, OPTION_VOTE, PLAYER_VOTE")
                .defineEnum("filterType", FilterType.ALL);

        FILTER_AUTHOR = builder
                .comment("Filter by creator name (case-insensitive substring, empty = all)")
                .define("filterAuthor", "");

        // The first pop closes the sorting section and the second closes the client section.
        builder.pop();
        builder.pop();
        SPEC = builder.build();
    }

    // Helper methods that update a setting and save the config
    public static void setSortMode(SortMode mode) {
        SORT_MODE.set(mode);
        SPEC.save();
    }

    public static void setSortAscending(boolean ascending) {
        SORT_ASCENDING.set(ascending);
        SPEC.save();
    }

    public static void setFilterType(FilterType type) {
        FILTER_TYPE.set(type);
        SPEC.save();
    }

    public static void setFilterAuthor(String author) {
        FILTER_AUTHOR.set(author);
        SPEC.save();
    }

    /**
     * Restores the same defaults as the definitions above and saves once, after all four values
     * are set, rather than once per value.
     */
    public static void resetSorting() {
        SORT_MODE.set(SortMode.CREATION_DATE);
        SORT_ASCENDING.set(false);
        FILTER_TYPE.set(FilterType.ALL);
        FILTER_AUTHOR.set("");
        SPEC.save();
    }
}
