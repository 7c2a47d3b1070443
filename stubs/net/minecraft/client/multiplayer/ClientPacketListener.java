// Stand-in for Minecraft's ClientPacketListener (no network here): the client's connection to the integrated server.
package net.minecraft.client.multiplayer;

import host.ClientLink;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Runs commands directly on the integrated server as its player. Each incoming message is posted
 * as ClientChatReceivedEvent, and the possibly changed message is added to chat unless the event
 * is cancelled.
 */
public class ClientPacketListener extends ClientLink {
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, ServerPlayer serverPlayer) {
        this.minecraft = minecraft;
        this.serverPlayer = serverPlayer;
    }

    /** Runs the command (without "/") on the server as this client's player. */
    public void sendCommand(String command) {
        serverPlayer.getServer().getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    @Override
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    @Override
    public Player clientPlayer() {
        return minecraft.player;
    }

    @Override
    public void systemMessage(Component message) {
        receive(message, true);
    }

    @Override
    public void playerChat(Component message, ServerPlayer sender) {
        receive(message, false);
    }

    private void receive(Component message, boolean system) {
        ClientChatReceivedEvent event = NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(message, system));
        if (!event.isCanceled()) minecraft.gui.getChat().addMessage(event.getMessage());
    }
}
