/*
 * Sends one vote from a client to the server for the poll named by its UUID. The codec writes the
 * poll id, the option index as a VarInt and a flag, and it writes the player name only when the
 * flag is set. The handler then runs on the game thread and passes the vote to the
 * ServerPollManager singleton. It calls the name overload of castVote when a name is present and
 * the index overload otherwise.
 */
package net.fentenor.chatvote.network;

import java.util.UUID;

import net.fentenor.chatvote.server.ServerPollManager;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Network payload for casting a vote.
 * Supports both regular polls (with optionIndex) and player-selection polls (with playerName).
 */
public record VotePayload(UUID pollId, int optionIndex, String playerName) implements CustomPacketPayload {

    public static final Type<VotePayload> ID = new Type<>(
            ResourceLocation.parse("chatvote:vote")
    );

    public static final StreamCodec<FriendlyByteBuf, VotePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, VotePayload payload) {
            buf.writeUUID(payload.pollId());
            buf.writeVarInt(payload.optionIndex());
            // A null name and an empty name both travel as absent, so a payload built with an
            // empty name decodes with null. The flag keeps the reader in step with the writer.
            boolean hasName = payload.playerName() != null && !payload.playerName().isEmpty();
            buf.writeBoolean(hasName);
            if (hasName) {
                buf.writeUtf(payload.playerName(), 64);
            }
        }

        @Override
        public VotePayload decode(FriendlyByteBuf buf) {
            UUID pollId = buf.readUUID();
            int optionIndex = buf.readVarInt();
            boolean hasName = buf.readBoolean();
            String playerName = hasName ? buf.readUtf(64) : null;
            return new VotePayload(pollId, optionIndex, playerName);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(VotePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player != null) {
                // A name wins over the index: a payload with index 2 and a non-empty name votes
                // for that player, and index 2 is ignored.
                if (payload.playerName() != null && !payload.playerName().isEmpty()) {
                    ServerPollManager.getInstance().castVote(player, payload.pollId(), payload.playerName());
                } else {
                    ServerPollManager.getInstance().castVote(player, payload.pollId(), payload.optionIndex());
                }
            }
        });
    }
}
