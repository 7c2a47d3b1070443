/*
 * Sends the client a summary of polls, each as short id, question, end time and player-vote flag,
 * and shows them as a chat message of links. decode does more than parse: it collects the entries
 * into three maps keyed by short id and passes them to PollLinkHandler.updateCache before handle
 * runs. handle then builds a gold bold header, one bullet line per entry from createPollLink, and
 * a grey hint. It adds all of this to the chat as a single message.
 */
package net.fentenor.chatvote.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fentenor.chatvote.ClientConfig;
import net.fentenor.chatvote.client.link.PollLinkHandler;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OfflinePollsPayload(List<PollEntry> polls) implements CustomPacketPayload {
    public static final Type<OfflinePollsPayload> ID = new Type<>(ResourceLocation.parse("chatvote:offline_polls"));
    public static final StreamCodec<FriendlyByteBuf, OfflinePollsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, OfflinePollsPayload payload) {
            buf.writeVarInt(payload.polls().size());
            for (PollEntry entry : payload.polls()) {
                buf.writeUtf(entry.shortId(), 16);
                buf.writeUtf(entry.question(), 256);
                buf.writeLong(entry.endTime());
                buf.writeBoolean(entry.isPlayerVote());
            }
        }

        @Override
        public OfflinePollsPayload decode(FriendlyByteBuf buf) {
            int size = buf.readVarInt();
            List<PollEntry> entries = new ArrayList<>();
            // The three maps share the short id as key. A repeated short id keeps the values of
            // its last entry, while the entries list still holds both entries.
            Map<String, String> cacheQuestions = new HashMap<>();
            Map<String, Long> cacheEndTimes = new HashMap<>();
            Map<String, Boolean> cachePlayerVote = new HashMap<>();
            for (int i = 0; i < size; i++) {
                String shortId = buf.readUtf(16);
                String question = buf.readUtf(256);
                long endTime = buf.readLong();
                boolean isPlayerVote = buf.readBoolean();

                entries.add(new PollEntry(shortId, question, endTime, isPlayerVote));
                cacheQuestions.put(shortId, question);
                cacheEndTimes.put(shortId, endTime);
                cachePlayerVote.put(shortId, isPlayerVote);
            }

            // This runs while decoding rather than in handle. The cache update is therefore not
            // deferred by enqueueWork and is not gated by the ClientConfig checks in handle, so
            // the cache fills even when no message is shown.
            PollLinkHandler.updateCache(cacheQuestions, cacheEndTimes, cachePlayerVote);
            return new OfflinePollsPayload(entries);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(OfflinePollsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Both settings must be on and the list must be non-empty for anything to appear. Any
            // failed check returns without touching the chat.
            if (!ClientConfig.SHOW_POLL_IN_CHAT.get()) {
                return;
            }

            if (!ClientConfig.OFFLINE_POLLS.get()) {
                return;
            }

            if (payload.polls().isEmpty()) {
                return;
            }

            MutableComponent message = Component.translatable("chat.vote.offline_polls.header")
                    .withStyle(style -> style.withColor(ChatFormatting.GOLD).withBold(true));

            // Each entry gets its own bullet line, so two polls produce the header, two link lines
            // and the hint line in one chat message.
            for (PollEntry entry : payload.polls()) {
                Component link = PollLinkHandler.createPollLink(entry.shortId(), true, true);
                message.append("\n• ").append(link);
            }

            message.append("\n").append(
                    Component.translatable("chat.vote.offline_polls.hint")
                            .withStyle(ChatFormatting.GRAY)
            );

            Minecraft.getInstance().gui.getChat().addMessage(message);
        });
    }

    public record PollEntry(String shortId, String question, long endTime, boolean isPlayerVote) {}
}
