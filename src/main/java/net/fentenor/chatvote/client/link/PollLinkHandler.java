/*
 * Rewrites incoming client chat so poll references appear as clickable poll links. Player messages
 * are scanned for "url/<path>" tokens, and each token becomes a component built from the cached
 * question, an optional person icon and a remaining-time tag. System messages that match localized
 * poll strings are either hidden, collapsed into a one-line compact link, or just trigger a sound,
 * depending on client config. The three caches are replaced together by updateCache and read by
 * createPollLink, so a link shows its question only after an update has supplied that id. The
 * match strings are resolved on the first chat event.
 */
package net.fentenor.chatvote.client.link;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fentenor.chatvote.ClientConfig;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;

@EventBusSubscriber(modid = "chatvote", value = Dist.CLIENT)
public class PollLinkHandler {
    /**
     * Group 1 takes everything after "url/" up to whitespace, so further slashes and trailing
     * punctuation are included: "url/time/abc," captures "time/abc,".
     */
    private static final Pattern URL_PATTERN = Pattern.compile("url/([^\\s]+)");
    /**
     * Keyed by short poll id and holding the question text; the two maps below use the same keys
     * for the end time in epoch milliseconds and for whether the person icon applies.
     */
    private static final Map<String, String> pollCache = new HashMap<>();
    private static final Map<String, Long> pollEndTimes = new HashMap<>();
    private static final Map<String, Boolean> pollPlayerVoteCache = new HashMap<>();
    private static String getLocalizedString(String key) {
        return Component.translatable(key).getString();
    }
    /**
     * Resolved once, with HEADER_SEPARATOR as the guard for all five, and then kept as first
     * resolved for the rest of the session.
     */
    private static String HEADER_SEPARATOR = null;
    private static String OPTION_PREFIX_PATTERN = null;
    private static String CLICK_HINT = null;
    private static String CLICK_TO_VOTE = null;
    private static String HISTORY_HINT = null;
    private static void initLocalizedStrings() {
        if (HEADER_SEPARATOR == null) {
            HEADER_SEPARATOR = getLocalizedString("chat.vote.header_separator");
            OPTION_PREFIX_PATTERN = getLocalizedString("chat.vote.option_prefix");
            CLICK_HINT = getLocalizedString("chat.vote.click_hint");
            CLICK_TO_VOTE = getLocalizedString("chat.vote.click_to_vote");
            HISTORY_HINT = getLocalizedString("chat.vote.history_hint");
        }
    }

    /**
     * Replaces the cached contents rather than merging, so ids absent from the new maps revert to
     * plain text. A null playerVotes leaves the icon cache empty, but the other two maps must be
     * non-null for putAll.
     */
    public static void updateCache(Map<String, String> questions, Map<String, Long> endTimes, Map<String, Boolean> playerVotes) {
        pollCache.clear();
        pollCache.putAll(questions);
        pollEndTimes.clear();
        pollEndTimes.putAll(endTimes);
        pollPlayerVoteCache.clear();
        if (playerVotes != null) {
            pollPlayerVoteCache.putAll(playerVotes);
        }
    }
    public static void updateCache(Map<String, String> questions, Map<String, Long> endTimes) {
        updateCache(questions, endTimes, new HashMap<>());
    }
    /**
     * An id missing from the cache renders as plain "url/<id>", without any flag segments that
     * preceded the id.
     */
    public static Component createPollLink(String shortId, boolean showIcon, boolean showTime) {
        String question = pollCache.get(shortId);
        if (question == null) {
            return Component.literal("url/" + shortId);
        }
        Boolean isPlayerVote = pollPlayerVoteCache.get(shortId);
        String displayText = question;
        if (showIcon && isPlayerVote != null && isPlayerVote) {
            displayText = "\ud83d\udc64 " + displayText;
        }
        MutableComponent result = Component.empty();

        if (showTime) {
            Long endTime = pollEndTimes.get(shortId);
            // An end time of 0 means there is no deadline, and a poll past its end gets no time
            // tag.
            if (endTime != null && endTime != 0 && System.currentTimeMillis() < endTime) {
                String timeStr = formatTimeLeft(endTime);
                result.append(Component.literal("[" + timeStr + "] ")
                        .withStyle(style -> style.withColor(ChatFormatting.GOLD)));
            }
        }

        // Clicking the question runs "/vote details <id>" as a command.
        result.append(Component.literal(displayText)
                        .withStyle(style -> style
                                        .withColor(ChatFormatting.AQUA)
                                        .withUnderlined(true)
                                        .withItalic(true)
                                        .withClickEvent(new ClickEvent(
                                                ClickEvent.Action.RUN_COMMAND,
                                                "/vote details " + shortId))
                                        .withHoverEvent(new HoverEvent(
                                                HoverEvent.Action.SHOW_TEXT,
                                                Component.translatable("chat.vote.link_hover")
                                        ))
                        )
        );

        return result;
    }

    /**
     * Splits the remaining milliseconds into units and omits leading zero units. For example,
     * 90061000 ms is 90061 s, which gives 1 day, 1 h, 1 m and 1 s, so the result is "1d 01h 01m
     * 01s". For 45000 ms the result is "45s", and less than a second left gives "00s".
     */
    private static String formatTimeLeft(long endTime) {
        long diff = endTime - System.currentTimeMillis();
        if (diff <= 0) return "0s";
        long seconds = diff / 1000;
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        if (days > 0) {
            return String.format("%dd %02dh %02dm %02ds", days, hours, minutes, secs);
        } else if (hours > 0) {
            return String.format("%02dh %02dm %02ds", hours, minutes, secs);
        } else if (minutes > 0) {
            return String.format("%02dm %02ds", minutes, secs);
        } else {
            return String.format("%02ds", secs);
        }
    }
    @SubscribeEvent
    public static void onClientChat(ClientChatReceivedEvent event) {
        initLocalizedStrings();

        Component message = event.getMessage();
        String text = message.getString();
        // System messages carry the poll announcements, while player messages may carry typed url
        // tokens.
        if (event.isSystem()) {
            if (!ClientConfig.SHOW_POLL_IN_CHAT.get()) {
                // OPTION_PREFIX_PATTERN is used as a regex against the whole text, while the other
                // strings only need to occur somewhere in it.
                if (text.contains(HEADER_SEPARATOR) || text.matches(OPTION_PREFIX_PATTERN) || text.contains(CLICK_HINT) || text.contains(CLICK_TO_VOTE) || text.contains(HISTORY_HINT)) {
                    event.setCanceled(true);
                }
                return;
            }
            if (ClientConfig.COMPACT_POLL_MESSAGES.get()) {
                // The header line becomes a single compact link built from the cache. The
                // extracted question only needs to be found. If either the question or the id is
                // missing, the original message stays and no sound plays.
                if (text.contains(HEADER_SEPARATOR)) {
                    String question = extractQuestionFromHeader(text);
                    String shortId = extractShortIdFromHover(message);
                    if (question != null && shortId != null) {
                        Component compact = Component.empty()
                                .append(Component.translatable("chat.vote.compact_prefix"))
                                .append(" ")
                                .append(createPollLink(shortId, true, true));
                        event.setMessage(compact);
                        playSound(ClientConfig.POLL_SOUND.get());
                    }
                    return;
                }
                // In compact mode the remaining lines of the poll block are dropped.
                if (text.matches(OPTION_PREFIX_PATTERN) ||
                        text.contains(CLICK_HINT) ||
                        text.contains(CLICK_TO_VOTE) ||
                        text.contains(HISTORY_HINT)) {
                    event.setCanceled(true);
                    return;
                }
                return;
            }

            if (text.contains(HEADER_SEPARATOR)) {
                playSound(ClientConfig.POLL_SOUND.get());
            }
            return;
        }
        // processComponent returns the very same instance when it found no token, so the identity
        // check detects a rewrite.
        if (!event.isSystem()) {
            Component processed = processComponent(message);
            if (processed != message) {
                event.setMessage(processed);
                if (ClientConfig.SHOW_POLL_IN_CHAT.get()) {
                    playSound(ClientConfig.POLL_SOUND.get());
                }
            }
        }
    }
    /**
     * An id not in the sound registry is still played as a variable-range event. Any parse or
     * playback exception is swallowed so that a bad configured id cannot break chat handling.
     */
    private static void playSound(String soundId) {
        try {
            ResourceLocation location = ResourceLocation.parse(soundId);
            SoundEvent soundEvent = BuiltInRegistries.SOUND_EVENT.get(location);
            if (soundEvent == null) {
                soundEvent = SoundEvent.createVariableRangeEvent(location);
            }
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(soundEvent, 1.0f, 1.0f)
            );
        } catch (Exception e) {
        }
    }

    /**
     * Returns the text between the first two separators, trimmed. With a separator of "===", the
     * text "=== Best map? ===" yields "Best map?". Returns null when there are fewer than two
     * separators.
     */
    private static String extractQuestionFromHeader(String text) {
        int start = text.indexOf(HEADER_SEPARATOR);
        if (start == -1) return null;
        start += HEADER_SEPARATOR.length();

        int end = text.indexOf(HEADER_SEPARATOR, start);
        if (end == -1) return null;

        String question = text.substring(start, end).trim();
        if (question.startsWith(" ")) question = question.substring(1);
        if (question.endsWith(" ")) question = question.substring(0, question.length() - 1);
        return question;
    }

    /**
     * Searches depth-first, this component first and then its siblings in order. The first
     * SHOW_TEXT hover whose text contains the localized id label wins, and the rest of that text
     * after the label, trimmed, is taken as the id.
     */
    private static String extractShortIdFromHover(Component component) {
        if (component == null) return null;
        Style style = component.getStyle();
        if (style != null && style.getHoverEvent() != null) {
            HoverEvent hoverEvent = style.getHoverEvent();
            if (hoverEvent.getAction() == HoverEvent.Action.SHOW_TEXT) {
                Component hoverText = hoverEvent.getValue(HoverEvent.Action.SHOW_TEXT);
                if (hoverText != null) {
                    String text = hoverText.getString();
                    String idLabel = Component.translatable("chat.vote.id_label").getString();
                    int idx = text.indexOf(idLabel);
                    if (idx != -1) {
                        return text.substring(idx + idLabel.length()).trim();
                    }
                }
            }
        }
        if (component instanceof MutableComponent mutable) {
            for (Component sibling : mutable.getSiblings()) {
                String result = extractShortIdFromHover(sibling);
                if (result != null) return result;
            }
        }
        return null;
    }
    /**
     * Matching runs on the flattened text, which includes the siblings. When a token is found,
     * that whole subtree is rebuilt from plain literals, so child styles are lost and only this
     * component's own style is reapplied.
     */
    private static Component processComponent(Component component) {
        if (component == null) return null;
        String content = component.getString();
        Matcher matcher = URL_PATTERN.matcher(content);
        if (matcher.find()) {
            MutableComponent result = Component.empty();
            int lastEnd = 0;
            // The find in the if consumed the first match, so the matcher is reset before every
            // match is walked.
            matcher.reset();
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                String path = matcher.group(1);
                if (start > lastEnd) {
                    result.append(Component.literal(content.substring(lastEnd, start)));
                }
                // The last segment is the id and earlier segments are flags. For example,
                // "not/abc" hides both the icon and the time, and unknown flags are ignored. split
                // drops trailing empty strings, so "abc/" still yields "abc", and a path of
                // slashes alone yields none and stays as typed.
                String[] segments = path.split("/");
                String shortId = segments.length > 0 ? segments[segments.length - 1] : path;
                boolean showIcon = true;
                boolean showTime = true;

                // Leading path segments are flags that hide parts of the link
                for (int i = 0; i < segments.length - 1; i++) {
                    String flag = segments[i];
                    if (flag.equalsIgnoreCase("icon")) {
                        showIcon = false;
                    } else if (flag.equalsIgnoreCase("time")) {
                        showTime = false;
                    } else if (flag.equalsIgnoreCase("not")) {
                        showIcon = false;
                        showTime = false;
                    }
                }

                Component link = createPollLink(shortId, showIcon, showTime);
                result.append(link);
                lastEnd = end;
            }
            if (lastEnd < content.length()) {
                result.append(Component.literal(content.substring(lastEnd)));
            }
            result.setStyle(component.getStyle());
            return result;
        }
        if (component instanceof MutableComponent mutable) {
            boolean changed = false;
            for (int i = 0; i < mutable.getSiblings().size(); i++) {
                Component processed = processComponent(mutable.getSiblings().get(i));
                if (processed != mutable.getSiblings().get(i)) {
                    mutable.getSiblings().set(i, processed);
                    changed = true;
                }
            }
            if (changed) return mutable;
        }
        return component;
    }
}
