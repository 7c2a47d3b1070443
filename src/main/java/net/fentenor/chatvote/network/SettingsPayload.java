/*
 * Carries the poll creation and deletion permission levels and the trusted-players text from a
 * client to the server, which stores them in ServerConfig. The codec writes the two enums and then
 * the string. The handler applies all three on the game thread, but only for a sender with
 * permission level 4, and then saves the config spec so the values persist.
 */
package net.fentenor.chatvote.network;

import net.fentenor.chatvote.ServerConfig;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SettingsPayload(ServerConfig.PermissionLevel pollCreationPermission, ServerConfig.PermissionLevel pollDeletionPermission, String trustedPlayers) implements CustomPacketPayload {

    public static final Type<SettingsPayload> ID = new Type<>(ResourceLocation.parse("chatvote:settings"));

    /**
     * Decode must read the fields in the same order that encode writes them: creation level, then
     * deletion level, then trusted players.
     */
    public static final StreamCodec<FriendlyByteBuf, SettingsPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override public void encode(FriendlyByteBuf buf, SettingsPayload payload) {
            buf.writeEnum(payload.pollCreationPermission());
            buf.writeEnum(payload.pollDeletionPermission());
            // Both sides cap the string at 256 characters, so a longer trusted-players text cannot
            // be sent in one payload.
            buf.writeUtf(payload.trustedPlayers(), 256);
        }
        @Override public SettingsPayload decode(FriendlyByteBuf buf) {
            return new SettingsPayload(buf.readEnum(ServerConfig.PermissionLevel.class), buf.readEnum(ServerConfig.PermissionLevel.class), buf.readUtf(256));
        }
    };

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    public static void handle(SettingsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only operators of level 4 may change these, as the settings screen shows them.
            if (context.player() == null || !context.player().hasPermissions(4)) return;
            ServerConfig.POLL_CREATION_PERMISSION.set(payload.pollCreationPermission());
            ServerConfig.POLL_DELETION_PERMISSION.set(payload.pollDeletionPermission());
            ServerConfig.TRUSTED_PLAYERS.set(payload.trustedPlayers());
            ServerConfig.SPEC.save();
        });
    }
}
