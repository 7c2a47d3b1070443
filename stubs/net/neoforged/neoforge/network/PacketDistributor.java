// Stand-in for NeoForge's PacketDistributor (no loader here): delivers payloads between the integrated server and the client in one process.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import com.mojang.logging.LogUtils;

import host.ClientLink;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

/**
 * Each payload is encoded with its registered codec, decoded from those bytes on the other side and
 * handed to that side's handler, all on the calling thread.
 */
public final class PacketDistributor {
    private static final Logger LOGGER = LogUtils.getLogger();

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClient(player, payload);
        for (CustomPacketPayload p : payloads) {
            toClient(player, p);
        }
    }

    /** Sent by the game's own client (host.ClientLink.local), as its server-side player. */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ClientLink link = ClientLink.local;
        if (link == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " to the server: not connected");
        }
        ServerPlayer sender = link.serverPlayer();
        toServer(sender, payload);
        for (CustomPacketPayload p : payloads) {
            toServer(sender, p);
        }
    }

    /** A player without a client (no clientLink) gets the payload encoded but nothing receives it. */
    private static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = registration(payload, false);
        FriendlyByteBuf buf = encode(registration, payload);
        ClientLink link = player.clientLink;
        if (link != null) {
            deliver(registration, buf, new Context(link.clientPlayer(), reply -> toServer(player, reply)));
        }
    }

    private static void toServer(ServerPlayer sender, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = registration(payload, true);
        FriendlyByteBuf buf = encode(registration, payload);
        // Delivery here is a direct handler call on the calling thread, with no connection or
        // protocol-phase check; in NeoForge the payload goes over the player's network connection
        // and is handled later on the receiving side's network thread.
        deliver(registration, buf, new Context(sender, reply -> toClient(sender, reply)));
    }

    private static PayloadRegistrar.Registration<?> registration(CustomPacketPayload payload, boolean toServer) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.registration(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered");
        }
        if (registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is registered "
                    + (registration.toServer() ? "serverbound" : "clientbound") + " and cannot be sent "
                    + (toServer ? "to the server" : "to a client"));
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> FriendlyByteBuf encode(PayloadRegistrar.Registration<T> registration,
            CustomPacketPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registration.codec().encode(buf, (T) payload);
        return buf;
    }

    private static <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> registration,
            FriendlyByteBuf buf, IPayloadContext context) {
        T decoded = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " was larger than its codec read ("
                    + buf.readableBytes() + " bytes extra)");
        }
        registration.handler().handle(decoded, context);
    }

    private record Context(Player player, Consumer<CustomPacketPayload> replies) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The task runs at once on the calling thread, whereas NeoForge queues it to run on
            // the receiving side's main thread; an exception here is logged and turned into a
            // failed future.
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Payload work failed", e);
                return CompletableFuture.failedFuture(e);
            }
        }

        @Override
        public void reply(CustomPacketPayload payload) {
            replies.accept(payload);
        }
    }
}
