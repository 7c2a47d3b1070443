/*
 * Holds one poll's definition and its votes in memory, and PollSavedData writes these objects and
 * rebuilds them. The first constructor starts a poll with empty vote maps. The second rebuilds a
 * poll from stored vote maps and copies them, so later changes to the caller's maps do not reach
 * the poll.
 */
package net.fentenor.chatvote.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Data class representing a poll.
 */
public class PollData {
    public final UUID id;
    public final String shortId;
    public final String question;
    public final List<String> options;
    public final UUID creatorUUID;
    public final String creatorName;
    /**
     * Keyed by voter UUID, so the map holds at most one option index per voter.
     */
    public final Map<UUID, Integer> votes;
    public final long endTime;
    public final boolean isPlayerVote;
    public final Map<UUID, String> playerVotes; // player UUID -> voted player name
    public final long createdAt;
    /**
     * This is the only field that can be reassigned after construction, and it is null when no
     * message id is stored.
     */
    public String discordMessageId;

    public PollData(UUID id, String shortId, String question, List<String> options,
                    UUID creatorUUID, String creatorName, long endTime, boolean isPlayerVote,
                    long createdAt, String discordMessageId) {
        this.id = id;
        this.shortId = shortId;
        this.question = question;
        // List.copyOf gives an unmodifiable list and throws on null options, so the poll's options
        // cannot change later.
        this.options = List.copyOf(options);
        this.creatorUUID = creatorUUID;
        this.creatorName = creatorName;
        this.votes = new HashMap<>();
        this.endTime = endTime;
        this.isPlayerVote = isPlayerVote;
        // Only player-selection polls get a map; for other polls playerVotes stays null.
        this.playerVotes = isPlayerVote ? new HashMap<>() : null;
        this.createdAt = createdAt;
        this.discordMessageId = discordMessageId;
    }

    public PollData(UUID id, String shortId, String question, List<String> options,
                    UUID creatorUUID, String creatorName, Map<UUID, Integer> votes,
                    long endTime, boolean isPlayerVote, Map<UUID, String> playerVotes,
                    long createdAt, String discordMessageId) {
        this.id = id;
        this.shortId = shortId;
        this.question = question;
        this.options = List.copyOf(options);
        this.creatorUUID = creatorUUID;
        this.creatorName = creatorName;
        this.votes = new HashMap<>(votes);
        this.endTime = endTime;
        this.isPlayerVote = isPlayerVote;
        // A null map stays null even when isPlayerVote is true, so readers must check both.
        this.playerVotes = playerVotes != null ? new HashMap<>(playerVotes) : null;
        this.createdAt = createdAt;
        this.discordMessageId = discordMessageId;
    }
}
