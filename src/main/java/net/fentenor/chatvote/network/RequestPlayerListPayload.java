/*
 * Lets a client ask the server for the player names it knows, and answers with a
 * PlayerListPayload. The request has no body. handle gathers the names of everyone online and,
 * where possible, every name in the server's profile cache. It merges them in a set and replies
 * through the same context.
 */
package net.fentenor.chatvote.network;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.GameProfileCache;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestPlayerListPayload() implements CustomPacketPayload {
    public static final Type<RequestPlayerListPayload> ID = new Type<>(ResourceLocation.parse("chatvote:request_player_list"));
    public static final StreamCodec<FriendlyByteBuf, RequestPlayerListPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public void encode(FriendlyByteBuf buf, RequestPlayerListPayload payload) {
        }

        @Override
        public RequestPlayerListPayload decode(FriendlyByteBuf buf) {
            return new RequestPlayerListPayload();
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    public static void handle(RequestPlayerListPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            MinecraftServer server = context.player().getServer();
            // Without a server, nothing is gathered and no reply is sent.
            if (server == null) return;

            // A HashSet drops exact duplicates, so a name that is both online and cached is sent
            // once.
            Set<String> names = new HashSet<>();
            
            server.getPlayerList().getPlayers().forEach(p -> names.add(p.getGameProfile().getName()));
            
            GameProfileCache profileCache = server.getProfileCache();
            if (profileCache != null) {
                // The cache has no public accessor for all known names, so its private map is read reflectively
                try {
                    Field field = profileCache.getClass().getDeclaredField("profilesByName");
                    field.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    Map<String, GameProfile> map = (Map<String, GameProfile>) field.get(profileCache);
                    // Only the keys of the cache map are taken, so the reply holds names in the
                    // form that map stores them.
                    names.addAll(map.keySet());
                } catch (Exception e) {
                    // Fall back to online players only
                }
            }

            // Copying the set into an ArrayList gives the list type PlayerListPayload expects. Its
            // order follows HashSet iteration, so the names are not sorted.
            PlayerListPayload response = new PlayerListPayload(new ArrayList<>(names));
            context.reply(response);
        });
    }
}
