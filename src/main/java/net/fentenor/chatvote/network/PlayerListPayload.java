/*
 * Delivers a list of player names to the client, where it is used only if the open screen is a
 * PollDetailsScreen. Otherwise the list is dropped. Names travel as a count followed by that many
 * strings of at most 64 characters.
 */
package net.fentenor.chatvote.network;

import java.util.ArrayList;
import java.util.List;

import net.fentenor.chatvote.client.gui.PollDetailsScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record PlayerListPayload(List<String> playerNames) implements CustomPacketPayload {
    public static final Type<PlayerListPayload> ID = new Type<>(ResourceLocation.parse("chatvote:player_list"));
    public static final StreamCodec<FriendlyByteBuf, PlayerListPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, PlayerListPayload payload) {
            buf.writeVarInt(payload.playerNames().size());
            for (String name : payload.playerNames()) {
                buf.writeUtf(name, 64);
            }
        }

        @Override
        public PlayerListPayload decode(FriendlyByteBuf buf) {
            int size = buf.readVarInt();
            // Each name costs at least one byte on the wire, its length prefix, so the list can
            // never hold more entries than there are bytes left. Capping the capacity at
            // readableBytes keeps a huge claimed count, such as 1000000 with 20 bytes left, from
            // preallocating more than 20 slots. Math.max turns a negative count into zero, and the
            // loop then reads nothing.
            List<String> list = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
            for (int i = 0; i < size; i++) {
                list.add(buf.readUtf(64));
            }
            return new PlayerListPayload(list);
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(PlayerListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Screen screen = Minecraft.getInstance().screen;
            if (screen instanceof PollDetailsScreen detailsScreen) {
                detailsScreen.setPlayerSuggestions(payload.playerNames());
            }
        });
    }
}
