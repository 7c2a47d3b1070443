/*
 * Carries a poll-creation request from client to server and turns it into a started poll on the
 * server. The codec writes the question, a count-prefixed list of options, the duration as
 * separate day, hour and minute counts, and the player-vote flag. decode reads them back in
 * exactly that order, so a field added on one side must be added at the same position on the
 * other. handle runs on the main thread through enqueueWork, checks the sender's permission with
 * ServerPollManager, and only then passes every field to startPoll.
 */
package net.fentenor.chatvote.network;

import java.util.ArrayList;
import java.util.List;

import net.fentenor.chatvote.server.ServerPollManager;
import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CreatePollPayload(String question, List<String> options, int days, int hours, int minutes, boolean isPlayerVote) implements CustomPacketPayload {
    public static final Type<CreatePollPayload> ID = new Type<>(ResourceLocation.parse("chatvote:create_poll"));
    public static final StreamCodec<FriendlyByteBuf, CreatePollPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, CreatePollPayload payload) {
            // The 256 and 64 caps must match the limits used in decode. writeUtf rejects longer
            // strings, so a question over 256 characters or an option over 64 cannot be encoded.
            buf.writeUtf(payload.question(), 256);
            buf.writeVarInt(payload.options().size());
            for (String opt : payload.options()) {
                buf.writeUtf(opt, 64);
            }
            buf.writeVarInt(payload.days);
            buf.writeVarInt(payload.hours);
            buf.writeVarInt(payload.minutes);
            buf.writeBoolean(payload.isPlayerVote);
        }

        @Override
        public CreatePollPayload decode(FriendlyByteBuf buf) {
            String q = buf.readUtf(256);
            // The count read here drives the loop, so a request with 3 options is followed by
            // exactly 3 strings before the duration fields.
            int size = buf.readVarInt();
            List<String> opts = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                opts.add(buf.readUtf(64));
            }
            int days = buf.readVarInt();
            int hours = buf.readVarInt();
            int minutes = buf.readVarInt();
            boolean isPlayerVote = buf.readBoolean();
            return new CreatePollPayload(q, opts, days, hours, minutes, isPlayerVote);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(CreatePollPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (player == null) return;
            
            // When the permission check fails, the player gets the red translatable message and
            // startPoll is skipped, so nothing is created.
            if (!ServerPollManager.getInstance().canCreatePoll(player)) {
                player.sendSystemMessage(Component.translatable("command.vote.create.no_permission")
                        .withStyle(ChatFormatting.RED));
                return;
            }
            
            ServerPollManager.getInstance().startPoll(
                    player.server,
                    payload.question,
                    payload.options,
                    player,
                    payload.days,
                    payload.hours,
                    payload.minutes,
                    payload.isPlayerVote
            );
        });
    }
}
