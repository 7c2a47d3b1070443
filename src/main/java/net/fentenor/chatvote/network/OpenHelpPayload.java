/*
 * Tells the client to show the help screen. With no fields, encode writes nothing and decode
 * returns a fresh instance, so the packet's type id is its whole message. handle queues
 * HelpScreen.open with enqueueWork, so the screen is opened on the client's main thread.
 */
package net.fentenor.chatvote.network;

import net.fentenor.chatvote.client.gui.HelpScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenHelpPayload() implements CustomPacketPayload {

    public static final Type<OpenHelpPayload> ID = new Type<>(ResourceLocation.parse("chatvote:open_help"));

    public static final StreamCodec<FriendlyByteBuf, OpenHelpPayload> STREAM_CODEC = new StreamCodec<>() {

        @Override
        public void encode(FriendlyByteBuf buf, OpenHelpPayload payload) {
        }

        @Override
        public OpenHelpPayload decode(FriendlyByteBuf buf) {
            return new OpenHelpPayload();
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(OpenHelpPayload payload, IPayloadContext context) {
        context.enqueueWork(HelpScreen::open);
    }
}
