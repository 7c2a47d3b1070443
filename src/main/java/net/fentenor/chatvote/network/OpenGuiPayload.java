/*
 * Tells the client to open the poll-creation screen. It carries no data, so the codec writes and
 * reads nothing and decode just builds a new empty instance. handle defers
 * ClientEvents.openCreatePollScreen through enqueueWork, so the screen opens on the client's main
 * thread rather than during packet handling.
 */
package net.fentenor.chatvote.network;

import net.fentenor.chatvote.client.ClientEvents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenGuiPayload() implements CustomPacketPayload {
    public static final Type<OpenGuiPayload> ID = new Type<>(ResourceLocation.parse("chatvote:open_gui"));
    public static final StreamCodec<FriendlyByteBuf, OpenGuiPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, OpenGuiPayload payload) {
        }

        @Override
        public OpenGuiPayload decode(FriendlyByteBuf buf) {
            return new OpenGuiPayload();
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(OpenGuiPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientEvents.openCreatePollScreen());
    }
}
