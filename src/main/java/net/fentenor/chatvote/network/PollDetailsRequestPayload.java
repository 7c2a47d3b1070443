/*
 * Lets a client ask the server for one poll by its UUID, and the server answers with a
 * PollDetailsPayload built from that poll. The request carries only the UUID. handle runs on the
 * server's main thread, looks the poll up in ServerPollManager, and sends the answer to the
 * requesting player alone.
 */
package net.fentenor.chatvote.network;

import java.util.UUID;

import net.fentenor.chatvote.server.PollData;
import net.fentenor.chatvote.server.ServerPollManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PollDetailsRequestPayload(UUID pollId) implements CustomPacketPayload {
    public static final Type<PollDetailsRequestPayload> ID = new Type<>(ResourceLocation.parse("chatvote:poll_details_request"));
    public static final StreamCodec<FriendlyByteBuf, PollDetailsRequestPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, PollDetailsRequestPayload payload) {
            buf.writeUUID(payload.pollId());
        }

        @Override
        public PollDetailsRequestPayload decode(FriendlyByteBuf buf) {
            return new PollDetailsRequestPayload(buf.readUUID());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(PollDetailsRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player != null) {
                PollData poll = ServerPollManager.getInstance().getPoll(payload.pollId());
                // An unknown id or a missing player produces no reply at all. The client gets no
                // error, and no details screen is opened for it.
                if (poll != null) {
                    // Every field of the response is taken straight from the stored PollData. What
                    // the client receives therefore reflects the poll at the moment the request is
                    // handled.
                    PollDetailsPayload response = new PollDetailsPayload(
                            poll.id,
                            poll.shortId,
                            poll.question,
                            poll.options,
                            poll.creatorUUID,
                            poll.creatorName,
                            poll.votes,
                            poll.endTime,
                            poll.isPlayerVote,
                            poll.playerVotes
                    );
                    PacketDistributor.sendToPlayer(player, response);
                }
            }
        });
    }
}
