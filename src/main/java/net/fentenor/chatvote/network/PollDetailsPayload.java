/*
 * Carries the full state of one poll from server to client: ids, question, options, creator,
 * per-voter votes, end time and, for player votes, whom each voter picked. The codec writes the
 * fields in a fixed order and decode reads them back in the same order. The player-vote map is
 * present on the wire only when isPlayerVote is true. handle refreshes PollLinkHandler's cache for
 * this poll's short id and then opens PollDetailsScreen with the decoded payload.
 */
package net.fentenor.chatvote.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fentenor.chatvote.client.gui.PollDetailsScreen;
import net.fentenor.chatvote.client.link.PollLinkHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PollDetailsPayload(UUID pollId, String shortId, String question, List<String> options,
                                 UUID creatorUUID, String creatorName, Map<UUID, Integer> votes,
                                 long endTime, boolean isPlayerVote, Map<UUID, String> playerVotes) implements CustomPacketPayload {
    public static final Type<PollDetailsPayload> ID = new Type<>(ResourceLocation.parse("chatvote:poll_details"));
    public static final StreamCodec<FriendlyByteBuf, PollDetailsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, PollDetailsPayload payload) {
            buf.writeUUID(payload.pollId());
            buf.writeUtf(payload.shortId(), 16);
            buf.writeUtf(payload.question(), 256);
            buf.writeVarInt(payload.options().size());
            for (String opt : payload.options()) {
                buf.writeUtf(opt, 64);
            }
            buf.writeUUID(payload.creatorUUID());
            buf.writeUtf(payload.creatorName(), 32);
            
            // Votes are sent as a count followed by UUID and integer pairs. The map's iteration
            // order is not fixed, which does not matter because decode rebuilds a map.
            buf.writeVarInt(payload.votes().size());
            for (Map.Entry<UUID, Integer> entry : payload.votes().entrySet()) {
                buf.writeUUID(entry.getKey());
                buf.writeVarInt(entry.getValue());
            }
            
            buf.writeLong(payload.endTime());
            buf.writeBoolean(payload.isPlayerVote());
            
            // When isPlayerVote is true, playerVotes must be non-null, since its size is read
            // here. When it is false, the map is not written at all, whatever it holds.
            if (payload.isPlayerVote()) {
                Map<UUID, String> pv = payload.playerVotes();
                buf.writeVarInt(pv.size());
                for (Map.Entry<UUID, String> entry : pv.entrySet()) {
                    buf.writeUUID(entry.getKey());
                    buf.writeUtf(entry.getValue(), 64);
                }
            }
        }

        @Override
        public PollDetailsPayload decode(FriendlyByteBuf buf) {
            UUID pollId = buf.readUUID();
            String shortId = buf.readUtf(16);
            String question = buf.readUtf(256);
            
            int optSize = buf.readVarInt();
            List<String> options = new ArrayList<>();
            for (int i = 0; i < optSize; i++) {
                options.add(buf.readUtf(64));
            }
            
            UUID creatorUUID = buf.readUUID();
            String creatorName = buf.readUtf(32);
            
            // A voter UUID repeated on the wire overwrites the earlier value, so the decoded map
            // can end up smaller than voteSize.
            int voteSize = buf.readVarInt();
            Map<UUID, Integer> votes = new HashMap<>();
            for (int i = 0; i < voteSize; i++) {
                UUID player = buf.readUUID();
                int option = buf.readVarInt();
                votes.put(player, option);
            }
            
            long endTime = buf.readLong();
            boolean isPlayerVote = buf.readBoolean();
            
            // For a poll that is not a player vote, this stays null in the decoded record. Code
            // reading playerVotes on the client gets null, not an empty map.
            Map<UUID, String> playerVotes = null;
            if (isPlayerVote) {
                int pvSize = buf.readVarInt();
                playerVotes = new HashMap<>();
                for (int i = 0; i < pvSize; i++) {
                    UUID player = buf.readUUID();
                    String target = buf.readUtf(64);
                    playerVotes.put(player, target);
                }
            }
            
            return new PollDetailsPayload(pollId, shortId, question, options, creatorUUID, creatorName, votes, endTime, isPlayerVote, playerVotes);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(PollDetailsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Single-entry maps let the same updateCache used for whole poll lists refresh just
            // this one poll. The cache then holds this poll's latest question, end time and flag
            // before the screen opens.
            Map<String, String> questions = new HashMap<>();
            Map<String, Long> endTimes = new HashMap<>();
            Map<String, Boolean> playerVoteMap = new HashMap<>();
            questions.put(payload.shortId(), payload.question());
            endTimes.put(payload.shortId(), payload.endTime());
            playerVoteMap.put(payload.shortId(), payload.isPlayerVote());
            
            PollLinkHandler.updateCache(questions, endTimes, playerVoteMap);
            PollDetailsScreen.open(payload);
        });
    }
}
