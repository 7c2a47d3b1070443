// Stand-in for Minecraft's ServerPlayer (no game here): a player on the server, linked to its client if it has one.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import host.ClientLink;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** The client this player plays on; null for a player without a client. */
    public ClientLink clientLink;
    /** System messages sent while the player had no client, for tests to read. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, GameProfile profile) {
        super(profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getOpLevel(getGameProfile().getName()) >= level;
    }

    public void sendSystemMessage(Component message) {
        if (clientLink != null) {
            clientLink.systemMessage(message);
        } else {
            messages.add(message);
        }
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }
}
