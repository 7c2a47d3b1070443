// Stand-in for Minecraft's LocalPlayer (no game here): the client's player, backed by its player on the integrated server.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(serverPlayer.getGameProfile());
        this.serverPlayer = serverPlayer;
    }

    @Override
    public boolean hasPermissions(int level) {
        return serverPlayer.hasPermissions(level);
    }

    /** A message shown in this client's chat only; an overlay (action bar) message is not kept. */
    public void displayClientMessage(Component message, boolean overlay) {
        if (!overlay) Minecraft.getInstance().gui.getChat().addMessage(message);
    }
}
