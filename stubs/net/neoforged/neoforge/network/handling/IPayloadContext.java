// Stand-in for NeoForge's IPayloadContext (no loader here): the receiving side of one payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task now (the host has one thread); the future is done, or failed if the task threw. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** On the server the ServerPlayer that sent the payload; on the client the client's own player. */
    Player player();

    /** Sends a payload back the other way: to the sending player's client, or to the server. */
    void reply(CustomPacketPayload payload);
}
