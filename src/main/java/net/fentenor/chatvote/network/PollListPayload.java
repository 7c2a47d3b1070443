/*
 * Sends the client a list of polls, each with id, short id, question, creator, vote count, end
 * time, player-vote flag and creation time, followed by an openGui flag. decode reads the entries,
 * fills three maps keyed by short id and hands them to PollLinkHandler.updateCache before it
 * returns, so every received list refreshes the link cache. handle opens PollListScreen only when
 * openGui is true. When it is false, the packet's only effect is that cache refresh.
 */
package net.fentenor.chatvote.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fentenor.chatvote.client.gui.PollListScreen;
import net.fentenor.chatvote.client.link.PollLinkHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PollListPayload(List<PollEntry> polls, boolean openGui) implements CustomPacketPayload {
    public static final Type<PollListPayload> ID = new Type<>(ResourceLocation.parse("chatvote:poll_list"));
    public static final StreamCodec<FriendlyByteBuf, PollListPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, PollListPayload payload) {
            buf.writeVarInt(payload.polls().size());
            for (PollEntry entry : payload.polls()) {
                buf.writeUUID(entry.id());
                buf.writeUtf(entry.shortId(), 16);
                buf.writeUtf(entry.question(), 256);
                buf.writeUUID(entry.creatorUUID());
                buf.writeUtf(entry.creatorName(), 32);
                buf.writeVarInt(entry.voteCount());
                buf.writeLong(entry.endTime());
                buf.writeBoolean(entry.isPlayerVote());
                buf.writeLong(entry.createdAt());
            }
            // openGui comes after all entries, so decode must finish the entry loop before it can
            // read the flag.
            buf.writeBoolean(payload.openGui());
        }

        @Override
        public PollListPayload decode(FriendlyByteBuf buf) {
            int size = buf.readVarInt();
            List<PollEntry> entries = new ArrayList<>();
            // A short id that appears twice leaves the cache with the last entry's values, while
            // both entries stay in the list.
            Map<String, String> cacheQuestions = new HashMap<>();
            Map<String, Long> cacheEndTimes = new HashMap<>();
            Map<String, Boolean> cachePlayerVote = new HashMap<>();
            for (int i = 0; i < size; i++) {
                UUID id = buf.readUUID();
                String shortId = buf.readUtf(16);
                String question = buf.readUtf(256);
                UUID creatorUUID = buf.readUUID();
                String creatorName = buf.readUtf(32);
                int voteCount = buf.readVarInt();
                long endTime = buf.readLong();
                boolean isPlayerVote = buf.readBoolean();
                long createdAt = buf.readLong();

                entries.add(new PollEntry(id, shortId, question, creatorUUID, creatorName, voteCount, endTime, isPlayerVote, createdAt));
                cacheQuestions.put(shortId, question);
                cacheEndTimes.put(shortId, endTime);
                cachePlayerVote.put(shortId, isPlayerVote);
            }
            boolean openGui = buf.readBoolean();

            // This is called during decode rather than in handle. The cache update is therefore
            // not deferred by enqueueWork and happens whether or not a screen opens.
            PollLinkHandler.updateCache(cacheQuestions, cacheEndTimes, cachePlayerVote);
            return new PollListPayload(entries, openGui);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(PollListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (payload.openGui()) {
                PollListScreen.open(payload.polls());
            }
        });
    }

    /**
     * voteCount is a single number per poll, unlike the per-voter map in PollDetailsPayload. Each
     * list entry therefore has a fixed set of fields plus three strings.
     */
    public record PollEntry(UUID id, String shortId, String question, UUID creatorUUID, String creatorName,
                            int voteCount, long endTime, boolean isPlayerVote, long createdAt) {}
}
