// Stand-in for Minecraft's CommandSourceStack (no game here): who runs a command, a player or the console.
package net.minecraft.commands;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger(CommandSourceStack.class);

    private final MinecraftServer server;
    private final ServerPlayer player;

    /** player is null for the console. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The console has every level; a player has its op level. */
    public boolean hasPermission(int level) {
        return player == null ? level <= 4 : player.hasPermissions(level);
    }

    public void sendFailure(Component message) {
        if (player != null) {
            player.sendSystemMessage(Component.literal("").append(message).withStyle(ChatFormatting.RED));
        } else {
            server.consoleMessages.add(message);
            LOGGER.warn("[console] {}", message.getString());
        }
    }
}
