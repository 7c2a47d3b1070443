/*
 * Runs chat polls on the server. A lazily built singleton holds the saved poll list, the active
 * poll and the Discord webhook settings, which init loads from the overworld's saved data and from
 * ServerConfig. Creating a poll, voting and deleting change that saved data and mark it dirty.
 * Each change is then mirrored to online players as chat messages and a poll-list packet, and,
 * when a webhook URL is set, to a Discord message whose id is stored on the poll. A single-thread
 * scheduler re-edits those Discord messages at a fixed interval, and init starts a background
 * resync of all of them. Most methods read savedData without a null check, so init must run first;
 * the mutating methods and the scheduled task are synchronized on the instance.
 */
package net.fentenor.chatvote.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import net.fentenor.chatvote.ServerConfig;
import net.fentenor.chatvote.discord.DiscordLocalization;
import net.fentenor.chatvote.discord.DiscordWebhookManager;
import net.fentenor.chatvote.network.OfflinePollsPayload;
import net.fentenor.chatvote.network.PollListPayload;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Single server-wide owner of poll state. It keeps the persisted polls, the active poll and the
 * Discord webhook settings, and sends chat messages and poll-list packets to online players.
 * Methods that change the polls or their votes are synchronized with the Discord tasks that walk
 * them on other threads.
 */
public class ServerPollManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServerPollManager.class);
    /**
     * Created on the first getInstance call and kept afterwards, so a later init reuses the same
     * scheduler field and updatedPolls set.
     */
    private static ServerPollManager instance;
    /**
     * Holds the persisted polls, pollCounter and activePollId. It is set only by init when the
     * server has an overworld, and is null before that.
     */
    private PollSavedData savedData;
    private MinecraftServer server;
    /**
     * Always the same object as the entry in savedData.polls whose id is savedData.activePollId;
     * every place in this class sets or clears the two together.
     */
    private PollData activePoll = null;
    /**
     * An empty string turns Discord off, since every Discord path in this class checks isEmpty
     * first. It must never be null.
     */
    private String webhookUrl = "";
    private boolean discordLogging = false;
    /**
     * Seconds between scheduler runs; a value of zero or less leaves no new scheduler started.
     */
    private int updateIntervalSeconds = 60;
    private ScheduledExecutorService scheduler;
    /**
     * Ids of expired polls whose Discord message has already had its one post-deadline edit, so
     * updateActivePolls skips them on later runs.
     */
    private final Set<UUID> updatedPolls = new HashSet<>();
    /**
     * Source of the random digits and letter in short ids.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Starts the scheduler at the default 60-second interval, before any config has been read.
     */
    private ServerPollManager() {
        startUpdateScheduler();
    }

    /**
     * The first call also starts the scheduler thread through the constructor.
     */
    public static ServerPollManager getInstance() {
        if (instance == null) instance = new ServerPollManager();
        return instance;
    }

    /**
     * Binds the manager to a running server. It loads the saved polls, restores the active poll by
     * its saved id, copies the Discord settings, starts a background sync, restarts the scheduler
     * and sends the poll list to every online player.
     */
    public static void init(MinecraftServer server) {
        getInstance().server = server;
        if (server != null) {
            var level = server.overworld();
            if (level != null) {
                getInstance().savedData = PollSavedData.get(level);
                getInstance().activePoll = null;
                // A saved activePollId can name a poll that is no longer in the list; in that case
                // findFirst yields nothing and activePoll stays null.
                if (getInstance().savedData.activePollId != null) {
                    getInstance().activePoll = getInstance().savedData.polls.stream()
                            .filter(p -> p.id.equals(getInstance().savedData.activePollId))
                            .findFirst().orElse(null);
                }
            }
        }
        // These three settings are copied into fields here; the update methods below change the
        // fields at runtime without writing back to ServerConfig.
        getInstance().webhookUrl = ServerConfig.DISCORD_WEBHOOK_URL.get();
        getInstance().discordLogging = ServerConfig.DISCORD_LOGGING_ENABLED.get();
        getInstance().updateIntervalSeconds = ServerConfig.DISCORD_UPDATE_INTERVAL_SECONDS.get();

        // Apply configured language for Discord messages
        DiscordLocalization.setLanguage(ServerConfig.DISCORD_LANGUAGE.get());

        // The sync makes one network call per poll, so it runs on the common async pool instead of
        // the server thread. It still has to wait for the instance lock, because syncDiscordPolls
        // is synchronized.
        CompletableFuture.runAsync(() -> {
            try {
                getInstance().syncDiscordPolls();
            } catch (Exception e) {
                LOGGER.error("Failed to sync Discord polls", e);
            }
        });

        // Restarting here replaces the constructor's 60-second scheduler with one at the
        // configured period.
        if (getInstance().updateIntervalSeconds > 0) {
            getInstance().startUpdateScheduler();
        }

        getInstance().broadcastPollList();
    }

    /**
     * Re-edits the Discord message of every saved poll that has a message id and logs how many
     * edits succeeded and how many failed. Polls never posted to Discord are skipped and are
     * counted in neither total.
     */
    public synchronized void syncDiscordPolls() {
        if (webhookUrl.isEmpty()) {
            if (discordLogging) LOGGER.info("Discord webhook not configured, skipping sync.");
            return;
        }

        // savedData is null when init ran without an overworld.
        if (savedData == null || savedData.polls.isEmpty()) {
            if (discordLogging) LOGGER.info("No polls to sync with Discord.");
            return;
        }

        int updated = 0;
        int failed = 0;
        // An exception on one poll is caught inside the loop and counted as failed, so the
        // remaining polls are still synced.
        for (PollData poll : savedData.polls) {
            if (poll.discordMessageId != null && !poll.discordMessageId.isEmpty()) {
                try {
                    boolean success = DiscordWebhookManager.updatePollMessage(poll, webhookUrl, poll.discordMessageId);
                    if (success) {
                        updated++;
                        if (discordLogging) LOGGER.info("Synced poll {} (ID: {}) with Discord.", poll.shortId, poll.id);
                    } else {
                        failed++;
                        if (discordLogging) LOGGER.warn("Failed to sync poll {} (ID: {}) with Discord.", poll.shortId, poll.id);
                    }
                } catch (Exception e) {
                    failed++;
                    LOGGER.error("Error syncing poll {} (ID: {}) with Discord: {}", poll.shortId, poll.id, e.getMessage());
                }
            }
        }
        if (discordLogging) LOGGER.info("Discord sync completed: {} polls updated, {} failed.", updated, failed);
    }

    /**
     * An empty string disables every Discord call. The log line reports only whether a URL is set,
     * never the URL itself.
     */
    public void updateWebhookUrl(String url) {
        this.webhookUrl = url;
        if (discordLogging) LOGGER.info("Discord webhook URL updated to: {}", url.isEmpty() ? "disabled" : "configured");
    }

    public void updateDiscordLogging(boolean enabled) {
        this.discordLogging = enabled;
    }

    /**
     * A positive value replaces the running scheduler with one at the new period, and its first
     * run comes one full period later; zero or a negative value stops it.
     */
    public void updateUpdateInterval(int seconds) {
        this.updateIntervalSeconds = seconds;
        if (seconds > 0) {
            startUpdateScheduler();
        } else {
            stopUpdateScheduler();
        }
    }

    /**
     * Always shuts down the previous executor first, so at most one periodic task exists. The
     * first run comes one full interval after start, for example 60 s at the default setting.
     */
    private void startUpdateScheduler() {
        stopUpdateScheduler();
        if (updateIntervalSeconds <= 0) return;
        
        // A daemon thread, so the task never keeps the game's process alive after it stops.
        scheduler = Executors.newSingleThreadScheduledExecutor(task -> { Thread thread = new Thread(task); thread.setDaemon(true); return thread; });
        // A run that throws would cancel every later run, so its errors are only logged.
        scheduler.scheduleAtFixedRate(() -> {
            try {
                updateActivePolls();
            } catch (Exception e) {
                LOGGER.error("Failed to update Discord polls", e);
            }
        }, updateIntervalSeconds, updateIntervalSeconds, TimeUnit.SECONDS);
        
        if (discordLogging) LOGGER.info("Discord update scheduler started with interval {} seconds", updateIntervalSeconds);
    }

    /**
     * Lets a run in progress finish for up to 5 seconds before interrupting it. Because of the
     * isShutdown check, calling this on an executor that is already stopped does nothing.
     */
    private void stopUpdateScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            try {
                if (!scheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                    scheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                // ignore
            }
            if (discordLogging) LOGGER.info("Discord update scheduler stopped");
        }
    }

    /**
     * Runs on the scheduler thread and walks every saved poll. Open timed polls may be re-edited
     * on each run, and each expired poll gets one final edit.
     */
    private synchronized void updateActivePolls() {
        if (webhookUrl.isEmpty()) return;
        
        // One timestamp serves the whole pass, so endTime > now and endTime <= now exclude each
        // other and no poll is edited twice in one run.
        long now = System.currentTimeMillis();
        for (PollData poll : savedData.polls) {
            // Timed polls still running are re-edited on every run while discordAutoUpdate is on.
            // Polls with endTime 0 have no deadline and are never auto-updated here.
            if (ServerConfig.DISCORD_AUTO_UPDATE.get() && poll.endTime != 0 && poll.endTime > now && poll.discordMessageId != null && !poll.discordMessageId.isEmpty()) {
                // DISCORD_AUTO_UPDATE is read from ServerConfig on every run, unlike the webhook
                // settings copied in init, so toggling it takes effect at the next run.
                boolean updated = DiscordWebhookManager.updatePollMessage(poll, webhookUrl, poll.discordMessageId);
                if (updated && discordLogging) {
                    LOGGER.info("Auto-updated Discord message for poll {}", poll.shortId);
                }
            }
            // The poll id is added to updatedPolls only when the edit succeeds, so a failed edit
            // is tried again on the next run.
            if (poll.endTime != 0 && poll.endTime <= now && poll.discordMessageId != null && !poll.discordMessageId.isEmpty() && !updatedPolls.contains(poll.id)) {
                boolean updated = DiscordWebhookManager.updatePollMessage(poll, webhookUrl, poll.discordMessageId);
                if (updated) {
                    updatedPolls.add(poll.id);
                    if (discordLogging) LOGGER.info("Updated expired poll {} with 'expired' status", poll.shortId);
                }
            }
        }
    }

    /**
     * Builds ids such as "457k-12": a random number from 100 to 999, a random lowercase letter, a
     * dash, then the saved counter. The counter is incremented before use, so a counter of 0
     * yields the suffix 1, and it only ever rises in this class. The caller must mark savedData
     * dirty, as startPoll does.
     */
    private String generateShortId() { savedData.pollCounter++; int numPart = 100 + RANDOM.nextInt(900); char letter = (char)('a' + RANDOM.nextInt(26)); return "" + numPart + letter + "-" + savedData.pollCounter; }

    /**
     * Creates a poll, makes it the active one, saves it, and posts it to Discord when a webhook is
     * set. It then refreshes every player's poll list and announces the poll in chat. Blank and
     * null options are dropped, and an option poll left with no options is ignored without any
     * message. A player vote ignores the options and stores an empty list.
     */
    public synchronized void startPoll(MinecraftServer server, String question, List<String> options, ServerPlayer creator, int days, int hours, int minutes, boolean isPlayerVote) {
        List<String> filtered = options.stream().filter(s -> s != null && !s.trim().isEmpty()).collect(Collectors.toList());
        if (!isPlayerVote && filtered.isEmpty()) return;
        if (isPlayerVote) filtered = new ArrayList<>();
        long endTime = 0;
        // If days, hours and minutes are all zero or less, endTime stays 0, which means the poll
        // has no deadline.
        if (days > 0 || hours > 0 || minutes > 0) {
            // For example, 1 day, 2 hours and 30 minutes gives (86400 + 7200 + 1800) × 1000 =
            // 95,400,000 ms.
            long durationMillis = (days * 24L * 3600L + hours * 3600 + minutes * 60) * 1000L;
            endTime = System.currentTimeMillis() + durationMillis;
        }
        UUID pollId = UUID.randomUUID();
        // Without a creator, a random UUID is stored, so no player can match it in the creator
        // check that deletion uses.
        UUID creatorUUID = (creator != null) ? creator.getUUID() : UUID.randomUUID();
        String creatorName = (creator != null) ? creator.getName().getString() : "Unknown";
        String shortId = generateShortId();
        long createdAt = System.currentTimeMillis();
        var poll = new PollData(pollId, shortId, question, filtered, creatorUUID, creatorName, endTime, isPlayerVote, createdAt, null);
        // The poll is saved before the Discord post, so it exists even if the webhook call fails.
        // The message id is stored and saved a second time only when one comes back.
        savedData.polls.add(poll);
        this.activePoll = poll;
        savedData.activePollId = pollId;
        savedData.setDirty();
        if (!webhookUrl.isEmpty()) {
            // The Discord post runs on the calling thread while it holds the instance lock.
            String messageId = DiscordWebhookManager.sendPollMessage(poll, webhookUrl);
            if (messageId != null && !messageId.isEmpty()) {
                poll.discordMessageId = messageId;
                savedData.setDirty();
                if (discordLogging) LOGGER.info("Poll {} sent to Discord with message ID {}", shortId, messageId);
            } else {
                if (discordLogging) LOGGER.warn("Could not get Discord message ID for poll {}, updates will not work.", shortId);
            }
        }
        broadcastPollList();
        broadcastPoll(poll);
    }

    /**
     * A player vote gets one compact line whose click runs /vote details with the short id. An
     * option poll gets a gold header, one clickable line per option and two hint lines.
     */
    private void broadcastPoll(PollData poll) {
        if (poll.isPlayerVote) {
            MutableComponent link = Component.literal("👤 " + poll.question).withStyle(style -> style.withColor(ChatFormatting.AQUA).withUnderlined(true).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/vote details " + poll.shortId)).withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("ID: " + poll.shortId))));
            MutableComponent message = Component.translatable("chat.vote.compact_prefix").append(" ").append(link);
            broadcastMessage(message);
        } else {
            // Header with timer if needed
            MutableComponent header;
            // Only a poll that is still open gets the remaining-time prefix, for example "[01h 05m
            // 00s] ===== question =====". An expired poll and a poll with no deadline share the
            // plain header.
            if (poll.endTime != 0) {
                long now = System.currentTimeMillis();
                if (now < poll.endTime) {
                    String timeStr = formatTimeLeft(poll.endTime);
                    MutableComponent timeComponent = Component.literal("[" + timeStr + "] ").withStyle(ChatFormatting.GOLD);
                    header = Component.empty().append(timeComponent).append(Component.literal("===== " + poll.question + " =====").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
                } else {
                    header = Component.literal("===== " + poll.question + " =====").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
                }
            } else {
                header = Component.literal("===== " + poll.question + " =====").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
            }
            // withStyle changes the built header itself, so whichever of the three headers was
            // chosen gets the hover that shows the short id.
            header.withStyle(style -> style.withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("ID: " + poll.shortId))));
            broadcastMessage(header);
            for (int i = 0; i < poll.options.size(); i++) {
                String optionText = poll.options.get(i);
                String index = String.valueOf(i + 1);
                // The command carries the zero-based index that castVote checks, while the label
                // shows i + 1, and the poll's short id, so a click on an older poll votes there.
                String cmd = "/vote " + i + " " + poll.shortId;
                // Click hint text comes from a translation key
                MutableComponent clickable = Component.literal("[" + index + "] " + optionText)
                        .withStyle(style -> style.withColor(ChatFormatting.AQUA)
                        .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd)));
                clickable.append(Component.translatable("gui.chatvote.chat.click_hint").withStyle(ChatFormatting.GRAY));
                broadcastMessage(clickable);
            }
            broadcastMessage(Component.translatable("chat.vote.click_to_vote").withStyle(ChatFormatting.YELLOW));
            broadcastMessage(Component.translatable("chat.vote.list_command_hint").withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Splits the remaining milliseconds into days, hours, minutes and seconds and drops the
     * leading units that are zero. For example, 3,725,000 ms gives "01h 02m 05s" and 90,061,000 ms
     * gives "1d 01h 01m 01s". A deadline now or in the past gives "0s".
     */
    private static String formatTimeLeft(long endTime) {
        long diff = endTime - System.currentTimeMillis();
        if (diff <= 0) return "0s";
        long seconds = diff / 1000;
        long days = seconds / (24 * 3600);
        long hours = (seconds % (24 * 3600)) / 3600;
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

    /**
     * Sends the message to each player online at the time of the call, and does nothing before
     * init has set the server.
     */
    private void broadcastMessage(Component message) { if (server == null) return; for (ServerPlayer player : server.getPlayerList().getPlayers()) { player.sendSystemMessage(message); } }

    /**
     * Sends one PollListPayload with every saved poll, open or expired, to each online player.
     */
    private void broadcastPollList() { if (server == null) return; List<PollListPayload.PollEntry> entries = getPollList(); PollListPayload payload = new PollListPayload(entries, false); for (ServerPlayer player : server.getPlayerList().getPlayers()) { PacketDistributor.sendToPlayer(player, payload); } }

    /**
     * Looks the name up in the profile cache as typed, then in capitalized form ("steve" becomes
     * "Steve"), then in the online player list. Without a profile cache, only online players
     * count.
     */
    private boolean playerExists(String name) { if (server == null) return false; GameProfileCache cache = server.getProfileCache(); if (cache == null) { return server.getPlayerList().getPlayerByName(name) != null; } if (cache.get(name).isPresent()) return true; if (!name.isEmpty()) { String capitalized = Character.toUpperCase(name.charAt(0)) + name.substring(1).toLowerCase(); if (!capitalized.equals(name) && cache.get(capitalized).isPresent()) return true; } if (server.getPlayerList().getPlayerByName(name) != null) return true; return false; }

    /**
     * The checks run in a fixed order, and the first one that fails sends its red message and
     * stops: unknown poll, wrong kind of poll, deadline reached (now >= endTime), blank name,
     * unknown player, already voted. Each player UUID gets one vote; a second vote is refused
     * rather than replacing the first.
     */
    public synchronized void castVote(ServerPlayer player, UUID pollId, String targetPlayerName) {
        PollData poll = findPoll(pollId);
        if (poll == null) { player.sendSystemMessage(Component.translatable("chat.vote.poll_not_found").withStyle(ChatFormatting.RED)); return; }
        if (!poll.isPlayerVote) { player.sendSystemMessage(Component.translatable("chat.vote.not_player_vote").withStyle(ChatFormatting.RED)); return; }
        if (poll.endTime != 0 && System.currentTimeMillis() >= poll.endTime) { player.sendSystemMessage(Component.translatable("chat.vote.poll_expired").withStyle(ChatFormatting.RED)); return; }
        if (targetPlayerName == null || targetPlayerName.trim().isEmpty()) { player.sendSystemMessage(Component.translatable("chat.vote.invalid_player_name").withStyle(ChatFormatting.RED)); return; }
        if (!playerExists(targetPlayerName.trim())) { player.sendSystemMessage(Component.translatable("chat.vote.player_not_found").withStyle(ChatFormatting.RED)); return; }
        UUID playerId = player.getUUID();
        if (poll.playerVotes.containsKey(playerId)) { player.sendSystemMessage(Component.translatable("chat.vote.already_voted").withStyle(ChatFormatting.RED)); return; }
        // The trimmed name is stored as typed, so "Steve" and "steve" are tallied as separate
        // entries in the results.
        poll.playerVotes.put(playerId, targetPlayerName.trim());
        savedData.setDirty();
        player.sendSystemMessage(Component.translatable("chat.vote.voted_for_player", targetPlayerName.trim()).withStyle(ChatFormatting.GREEN));
        updateDiscord(poll);
    }

    /**
     * Uses the same order of checks as the player-vote form. The index must lie in
     * 0..options.size()-1, and the zero-based index is what gets stored.
     */
    public synchronized void castVote(ServerPlayer player, UUID pollId, int optionIndex) {
        PollData poll = findPoll(pollId);
        if (poll == null) { player.sendSystemMessage(Component.translatable("chat.vote.poll_not_found").withStyle(ChatFormatting.RED)); return; }
        if (poll.isPlayerVote) { player.sendSystemMessage(Component.translatable("chat.vote.use_player_vote_command").withStyle(ChatFormatting.RED)); return; }
        if (poll.endTime != 0 && System.currentTimeMillis() >= poll.endTime) { player.sendSystemMessage(Component.translatable("chat.vote.poll_expired").withStyle(ChatFormatting.RED)); return; }
        if (optionIndex < 0 || optionIndex >= poll.options.size()) { player.sendSystemMessage(Component.translatable("chat.vote.invalid_option").withStyle(ChatFormatting.RED)); return; }
        UUID playerId = player.getUUID();
        if (poll.votes.containsKey(playerId)) { player.sendSystemMessage(Component.translatable("chat.vote.already_voted").withStyle(ChatFormatting.RED)); return; }
        poll.votes.put(playerId, optionIndex);
        savedData.setDirty();
        player.sendSystemMessage(Component.translatable("chat.vote.voted_for", poll.options.get(optionIndex)).withStyle(ChatFormatting.GREEN));
        updateDiscord(poll);
    }

    /**
     * A non-empty name selects the player-vote form; a null or empty name falls back to the option
     * index.
     */
    public void castVote(ServerPlayer player, UUID pollId, int optionIndex, String playerName) { if (playerName != null && !playerName.isEmpty()) { castVote(player, pollId, playerName); } else { castVote(player, pollId, optionIndex); } }

    /**
     * Votes in the poll currently marked active, or sends a red message when there is none.
     */
    public void castVote(ServerPlayer player, int optionIndex) { if (activePoll == null) { player.sendSystemMessage(Component.translatable("chat.vote.no_active_poll").withStyle(ChatFormatting.RED)); return; } castVote(player, activePoll.id, optionIndex); }

    /**
     * Short ids match without regard to case, so "457K-12" finds "457k-12".
     */
    public void castVote(ServerPlayer player, String shortId, int optionIndex) { PollData poll = findPollByShortId(shortId); if (poll == null) { player.sendSystemMessage(Component.translatable("chat.vote.poll_not_found").withStyle(ChatFormatting.RED)); return; } castVote(player, poll.id, optionIndex); }

    /**
     * Edits the Discord message on the caller's thread, and inside the caller's lock when castVote
     * calls it. Polls without a message id are skipped.
     */
    private void updateDiscord(PollData poll) { if (!webhookUrl.isEmpty() && poll.discordMessageId != null && !poll.discordMessageId.isEmpty()) { boolean updated = DiscordWebhookManager.updatePollMessage(poll, webhookUrl, poll.discordMessageId); if (discordLogging) { if (updated) LOGGER.info("Discord message updated for poll {}", poll.shortId); else LOGGER.warn("Failed to update Discord message for poll {}", poll.shortId); } } }

    /**
     * Linear scan of the saved polls; returns null when no id matches.
     */
    private PollData findPoll(UUID id) { return savedData.polls.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null); }

    /**
     * Returns the first match in saved order, or null when there is none.
     */
    private PollData findPollByShortId(String shortId) { return savedData.polls.stream().filter(p -> p.shortId.equalsIgnoreCase(shortId)).findFirst().orElse(null); }

    /**
     * Builds one entry per saved poll, in saved order. The count is the number of voters: the size
     * of playerVotes for a player vote (0 if that map is null), otherwise the size of votes.
     */
    public List<PollListPayload.PollEntry> getPollList() {
        List<PollListPayload.PollEntry> entries = new ArrayList<>();
        for (PollData poll : savedData.polls) {
            int voteCount;
            if (poll.isPlayerVote) voteCount = poll.playerVotes != null ? poll.playerVotes.size() : 0;
            else voteCount = poll.votes.size();
            entries.add(new PollListPayload.PollEntry(poll.id, poll.shortId, poll.question, poll.creatorUUID, poll.creatorName, voteCount, poll.endTime, poll.isPlayerVote, poll.createdAt));
        }
        return entries;
    }

    /**
     * Collects the polls this player has not voted in that are still open (no deadline, or a
     * deadline after now). It sends them as one packet, and sends nothing when the list is empty.
     */
    public void sendOfflinePolls(ServerPlayer player) {
        if (server == null) return;
        List<OfflinePollsPayload.PollEntry> offline = new ArrayList<>();
        UUID playerId = player.getUUID();
        long now = System.currentTimeMillis();
        for (PollData poll : savedData.polls) {
            boolean hasVoted = poll.isPlayerVote ? poll.playerVotes.containsKey(playerId) : poll.votes.containsKey(playerId);
            if (!hasVoted && (poll.endTime == 0 || poll.endTime > now)) {
                offline.add(new OfflinePollsPayload.PollEntry(poll.shortId, poll.question, poll.endTime, poll.isPlayerVote));
            }
        }
        if (!offline.isEmpty()) {
            PacketDistributor.sendToPlayer(player, new OfflinePollsPayload(offline));
        }
    }

    public PollData getPoll(UUID id) { return findPoll(id); }

    public PollData getPollByShortId(String shortId) { return findPollByShortId(shortId); }

    public PollData getActivePoll() { return activePoll; }

    /**
     * An unknown id is ignored and the current active poll is kept.
     */
    public void setActivePoll(UUID id) { PollData poll = findPoll(id); if (poll != null) { activePoll = poll; savedData.activePollId = id; savedData.setDirty(); } }

    /**
     * A null short id means the active poll. An unknown id and a missing active poll both produce
     * the not-found message.
     */
    public void printResults(ServerPlayer player, String shortId) { PollData poll = (shortId != null) ? findPollByShortId(shortId) : activePoll; if (poll == null) { player.sendSystemMessage(Component.translatable("chat.vote.poll_not_found").withStyle(ChatFormatting.RED)); return; } sendResultsToPlayer(player, poll); }

    public void printResults(ServerPlayer player) { printResults(player, null); }

    /**
     * For a player vote, votes are tallied by the stored name and listed from most to fewest; tied
     * names come out in HashMap order. For an option poll, one line per option is shown in list
     * order, and out-of-range stored indexes are skipped. For example, votes {0, 2, 2} on three
     * options give counts 1, 0 and 2.
     */
    private void sendResultsToPlayer(ServerPlayer player, PollData poll) {
        if (poll.isPlayerVote) {
            MutableComponent header = Component.translatable("chat.vote.results_header_player", poll.question + " [ID: " + poll.shortId + "]").withStyle(ChatFormatting.GOLD);
            player.sendSystemMessage(header);
            Map<String, Integer> counts = new HashMap<>();
            for (String name : poll.playerVotes.values()) counts.put(name, counts.getOrDefault(name, 0) + 1);
            if (counts.isEmpty()) {
                player.sendSystemMessage(Component.translatable("chat.vote.no_votes_yet").withStyle(ChatFormatting.GRAY));
            } else {
                counts.entrySet().stream().sorted((a,b) -> b.getValue().compareTo(a.getValue())).forEach(e -> {
                    player.sendSystemMessage(Component.literal(e.getKey() + ": ").append(Component.translatable("gui.chatvote.results.votes", e.getValue())).withStyle(ChatFormatting.WHITE));
                });
            }
            player.sendSystemMessage(Component.translatable("chat.vote.total_votes", poll.playerVotes.size()).withStyle(ChatFormatting.GRAY));
        } else {
            int[] counts = new int[poll.options.size()];
            for (int idx : poll.votes.values()) {
                if (idx >= 0 && idx < counts.length) counts[idx]++;
            }
            MutableComponent resultMsg = Component.translatable("chat.vote.results_header", poll.question + " [ID: " + poll.shortId + "]").withStyle(ChatFormatting.GOLD);
            player.sendSystemMessage(resultMsg);
            for (int i = 0; i < poll.options.size(); i++) {
                Component line = Component.literal(poll.options.get(i) + ": ").append(Component.translatable("gui.chatvote.results.votes", counts[i])).withStyle(ChatFormatting.WHITE);
                player.sendSystemMessage(line);
            }
            player.sendSystemMessage(Component.translatable("chat.vote.total_votes", poll.votes.size()).withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Uses the same tally and layout as sendResultsToPlayer, but sends each line to every online
     * player.
     */
    public void broadcastResults(PollData poll) {
        if (poll.isPlayerVote) {
            MutableComponent header = Component.translatable("chat.vote.results_header_player", poll.question + " [ID: " + poll.shortId + "]").withStyle(ChatFormatting.GOLD);
            broadcastMessage(header);
            Map<String, Integer> counts = new HashMap<>();
            for (String name : poll.playerVotes.values()) counts.put(name, counts.getOrDefault(name, 0) + 1);
            if (counts.isEmpty()) {
                broadcastMessage(Component.translatable("chat.vote.no_votes_yet").withStyle(ChatFormatting.GRAY));
            } else {
                counts.entrySet().stream().sorted((a,b) -> b.getValue().compareTo(a.getValue())).forEach(e -> {
                    broadcastMessage(Component.literal(e.getKey() + ": ").append(Component.translatable("gui.chatvote.results.votes", e.getValue())).withStyle(ChatFormatting.WHITE));
                });
            }
            broadcastMessage(Component.translatable("chat.vote.total_votes", poll.playerVotes.size()).withStyle(ChatFormatting.GRAY));
        } else {
            int[] counts = new int[poll.options.size()];
            for (int idx : poll.votes.values()) {
                if (idx >= 0 && idx < counts.length) counts[idx]++;
            }
            MutableComponent resultMsg = Component.translatable("chat.vote.results_header", poll.question + " [ID: " + poll.shortId + "]").withStyle(ChatFormatting.GOLD);
            broadcastMessage(resultMsg);
            for (int i = 0; i < poll.options.size(); i++) {
                Component line = Component.literal(poll.options.get(i) + ": ").append(Component.translatable("gui.chatvote.results.votes", counts[i])).withStyle(ChatFormatting.WHITE);
                broadcastMessage(line);
            }
            broadcastMessage(Component.translatable("chat.vote.total_votes", poll.votes.size()).withStyle(ChatFormatting.GRAY));
        }
    }

    /**
     * Operators at permission level 4 can always delete. For anyone else, POLL_DELETION_PERMISSION
     * decides: ADMINS refuses, EVERYONE allows only the poll's creator, and TRUSTED requires the
     * player's name in TRUSTED_PLAYERS. The method returns false after sending the reason, or true
     * after deleting.
     */
    public synchronized boolean deletePollByShortId(String shortId, ServerPlayer player) {
        PollData poll = findPollByShortId(shortId);
        if (poll == null) {
            player.sendSystemMessage(Component.translatable("command.vote.delete.not_found", shortId).withStyle(ChatFormatting.RED));
            return false;
        }
        ServerConfig.PermissionLevel deletionPermission = ServerConfig.POLL_DELETION_PERMISSION.get();
        boolean isOp = player.hasPermissions(4);
        if (!isOp) {
            switch (deletionPermission) {
                case ADMINS:
                    player.sendSystemMessage(Component.translatable("command.vote.delete.only_admins").withStyle(ChatFormatting.RED));
                    return false;
                case EVERYONE:
                    if (!poll.creatorUUID.equals(player.getUUID())) {
                        player.sendSystemMessage(Component.translatable("command.vote.delete.not_owner").withStyle(ChatFormatting.RED));
                        return false;
                    }
                    break;
                case TRUSTED:
                    String trustedList = ServerConfig.TRUSTED_PLAYERS.get();
                    String playerName = player.getName().getString();
                    boolean isTrusted = false;
                    if (!trustedList.isEmpty()) {
                        // The list is split on runs of whitespace and compared without regard to
                        // case, so "Alex  steve" lets both "alex" and "Steve" through.
                        for (String name : trustedList.split("\\s+")) {
                            if (name.equalsIgnoreCase(playerName)) { isTrusted = true; break; }
                        }
                    }
                    if (!isTrusted) {
                        player.sendSystemMessage(Component.translatable("command.vote.delete.not_trusted").withStyle(ChatFormatting.RED));
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        // The Discord message is deleted first; if that delete fails, only a warning is logged and
        // the poll is still removed.
        if (!webhookUrl.isEmpty() && poll.discordMessageId != null && !poll.discordMessageId.isEmpty()) {
            boolean deleted = DiscordWebhookManager.deletePollMessage(webhookUrl, poll.discordMessageId);
            if (discordLogging) {
                if (deleted) LOGGER.info("Deleted Discord message for poll {}", shortId);
                else LOGGER.warn("Failed to delete Discord message for poll {}", shortId);
            }
        }
        // Clears the active poll when it is the one being removed, so activePoll never refers to a
        // deleted poll.
        if (activePoll != null && activePoll.id.equals(poll.id)) { activePoll = null; savedData.activePollId = null; }
        savedData.polls.remove(poll);
        savedData.setDirty();
        broadcastPollList();
        player.sendSystemMessage(Component.translatable("command.vote.delete.success", shortId).withStyle(ChatFormatting.GREEN));
        return true;
    }

    /**
     * Removes every poll without a permission check of its own, deleting each Discord message
     * first, and replies with the number removed. pollCounter is left unchanged, so new short ids
     * keep counting up.
     */
    public synchronized void deleteAllPolls(ServerPlayer player) {
        if (server == null) return;
        if (savedData.polls.isEmpty()) {
            player.sendSystemMessage(Component.translatable("command.vote.delete.all.none").withStyle(ChatFormatting.YELLOW));
            return;
        }
        int count = savedData.polls.size();
        if (!webhookUrl.isEmpty()) {
            for (PollData poll : savedData.polls) {
                if (poll.discordMessageId != null && !poll.discordMessageId.isEmpty()) {
                    boolean deleted = DiscordWebhookManager.deletePollMessage(webhookUrl, poll.discordMessageId);
                    if (discordLogging && !deleted) LOGGER.warn("Failed to delete Discord message for poll {}", poll.shortId);
                }
            }
        }
        savedData.polls.clear();
        activePoll = null;
        savedData.activePollId = null;
        savedData.setDirty();
        player.sendSystemMessage(Component.translatable("command.vote.delete.all.success", count).withStyle(ChatFormatting.GREEN));
        broadcastPollList();
    }

    /**
     * Applies the same permission levels as deletion, except that EVERYONE lets any player create.
     * A null player is refused.
     */
    public boolean canCreatePoll(ServerPlayer player) {
        if (player == null) return false;
        ServerConfig.PermissionLevel permission = ServerConfig.POLL_CREATION_PERMISSION.get();
        boolean isOp = player.hasPermissions(4);
        if (isOp) return true;
        return switch (permission) {
            case ADMINS -> false;
            case EVERYONE -> true;
            case TRUSTED -> {
                String trustedList = ServerConfig.TRUSTED_PLAYERS.get();
                String playerName = player.getName().getString();
                // An empty trusted list refuses creation without splitting it.
                if (trustedList.isEmpty()) yield false;
                for (String name : trustedList.split("\\s+")) {
                    if (name.equalsIgnoreCase(playerName)) {
                        yield true;
                    }
                }
                yield false;
            }
            default -> false;
        };
    }
}
