// Stand-in for Minecraft's ClientLevel (no world here): finds players through the integrated server's player list.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ClientLevel {
    private final MinecraftServer server;

    public ClientLevel(MinecraftServer server) {
        this.server = server;
    }

    public Player getPlayerByUUID(UUID id) {
        return server.getPlayerList().getPlayer(id);
    }
}
