/*
 * Keeps the list of polls, the active poll id and a poll counter for a server level, and converts
 * them to and from NBT. get returns the instance held by the level's data storage under
 * "poll_data", and on first access it either creates an empty one or calls load. save writes each
 * PollData as a compound with its options, votes, player votes and optional message id. load reads
 * the same keys back into new PollData objects through the copying constructor.
 */
package net.fentenor.chatvote.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Persists polls across server restarts via NeoForge level SavedData (NBT).
 */
public class PollSavedData extends SavedData {

    /**
     * Callers change these fields directly. As with any SavedData, the changes reach disk only
     * after the instance is marked dirty.
     */
    public List<PollData> polls = new ArrayList<>();
    public UUID activePollId = null;
    public int pollCounter = 0;

    private static final String DATA_NAME = "poll_data";

    public static PollSavedData get(ServerLevel level) {
        DimensionDataStorage storage = level.getDataStorage();
        // The Factory supplies the empty constructor when nothing is stored and load when data
        // exists; later calls on the same storage return the same instance.
        return storage.computeIfAbsent(
                new Factory<>(PollSavedData::new, PollSavedData::load),
                DATA_NAME
        );
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Each poll becomes one compound in the polls list, and the list keeps its order.
        ListTag pollsTag = new ListTag();
        for (PollData poll : polls) {
            CompoundTag pollTag = new CompoundTag();
            pollTag.putUUID("id", poll.id);
            pollTag.putString("shortId", poll.shortId);
            pollTag.putString("question", poll.question);

            ListTag optionsTag = new ListTag();
            for (String opt : poll.options) {
                optionsTag.add(StringTag.valueOf(opt));
            }
            pollTag.putLong("endTime", poll.endTime);
            pollTag.put("options", optionsTag);
            pollTag.putUUID("creatorUUID", poll.creatorUUID);
            pollTag.putString("creatorName", poll.creatorName);
            pollTag.putBoolean("isPlayerVote", poll.isPlayerVote);
            pollTag.putLong("createdAt", poll.createdAt);

            // Each vote becomes a compound holding the voter's UUID and the option index, one
            // compound per map entry.
            ListTag votesTag = new ListTag();
            for (Map.Entry<UUID, Integer> entry : poll.votes.entrySet()) {
                CompoundTag voteEntry = new CompoundTag();
                voteEntry.putUUID("player", entry.getKey());
                voteEntry.putInt("option", entry.getValue());
                votesTag.add(voteEntry);
            }
            pollTag.put("votes", votesTag);

            // The playerVotes key is written only for player-selection polls with a non-null map,
            // and load treats a missing key as null.
            if (poll.isPlayerVote && poll.playerVotes != null) {
                ListTag playerVotesTag = new ListTag();
                for (Map.Entry<UUID, String> entry : poll.playerVotes.entrySet()) {
                    CompoundTag pv = new CompoundTag();
                    pv.putUUID("player", entry.getKey());
                    pv.putString("target", entry.getValue());
                    playerVotesTag.add(pv);
                }
                pollTag.put("playerVotes", playerVotesTag);
            }

            // A null id is written as no key at all, and load maps a missing key back to null.
            if (poll.discordMessageId != null) {
                pollTag.putString("discordMessageId", poll.discordMessageId);
            }

            pollsTag.add(pollTag);
        }
        tag.put("polls", pollsTag);

        // The active poll follows the same rule: no key means no active poll.
        if (activePollId != null) {
            tag.putUUID("activePoll", activePollId);
        }
        tag.putInt("pollCounter", pollCounter);
        return tag;
    }

    public static PollSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        PollSavedData data = new PollSavedData();

        // getList with a type returns an empty list when the key is missing or holds another tag
        // type, so in that case no polls load.
        ListTag pollsTag = tag.getList("polls", Tag.TAG_COMPOUND);
        for (int i = 0; i < pollsTag.size(); i++) {
            CompoundTag pollTag = pollsTag.getCompound(i);

            UUID id = pollTag.getUUID("id");
            String shortId = pollTag.getString("shortId");
            String question = pollTag.getString("question");
            ListTag optionsTag = pollTag.getList("options", Tag.TAG_STRING);
            List<String> options = new ArrayList<>();
            for (int j = 0; j < optionsTag.size(); j++) {
                options.add(optionsTag.getString(j));
            }
            UUID creatorUUID = pollTag.getUUID("creatorUUID");
            String creatorName = pollTag.getString("creatorName");
            long endTime = pollTag.getLong("endTime");
            boolean isPlayerVote = pollTag.getBoolean("isPlayerVote");
            // Data without createdAt loads with 0 rather than failing.
            long createdAt = pollTag.contains("createdAt") ? pollTag.getLong("createdAt") : 0;

            Map<UUID, Integer> votes = new HashMap<>();
            ListTag votesTag = pollTag.getList("votes", Tag.TAG_COMPOUND);
            for (int j = 0; j < votesTag.size(); j++) {
                CompoundTag voteEntry = votesTag.getCompound(j);
                UUID player = voteEntry.getUUID("player");
                int option = voteEntry.getInt("option");
                votes.put(player, option);
            }

            Map<UUID, String> playerVotes = null;
            // A player-selection poll without the key loads with playerVotes null, and so does any
            // non-player poll.
            if (isPlayerVote && pollTag.contains("playerVotes")) {
                ListTag pvTag = pollTag.getList("playerVotes", Tag.TAG_COMPOUND);
                playerVotes = new HashMap<>();
                for (int j = 0; j < pvTag.size(); j++) {
                    CompoundTag pv = pvTag.getCompound(j);
                    UUID player = pv.getUUID("player");
                    String target = pv.getString("target");
                    playerVotes.put(player, target);
                }
            }

            String discordMessageId = pollTag.contains("discordMessageId") ?
                    pollTag.getString("discordMessageId") : null;

            data.polls.add(new PollData(id, shortId, question, options, creatorUUID, creatorName,
                    votes, endTime, isPlayerVote, playerVotes, createdAt, discordMessageId));
        }

        // hasUUID checks that the key holds a UUID, so a missing active poll leaves activePollId
        // null.
        if (tag.hasUUID("activePoll")) {
            data.activePollId = tag.getUUID("activePoll");
        }
        // getInt gives 0 when the key is absent, which matches a fresh counter.
        data.pollCounter = tag.getInt("pollCounter");
        return data;
    }
}
