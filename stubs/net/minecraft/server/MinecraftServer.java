// Stand-in for Minecraft's integrated server (no game here): players, op levels, commands and the world's saved data.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final Map<String, Integer> opLevels = new HashMap<>();
    /** Failures reported to the console source, for tests to read (they are logged too). */
    public final List<Component> consoleMessages = new ArrayList<>();

    public MinecraftServer(Path gameDir) {
        this.overworld = new ServerLevel(gameDir.resolve("world").resolve("data"));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The op level of the player with this name (0 when not an op). */
    public int getOpLevel(String name) {
        return opLevels.getOrDefault(name, 0);
    }

    public void setOpLevel(String name, int level) {
        opLevels.put(name, level);
    }

    /** A command source for the server console: no player, op level 4. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null);
    }

    /** Writes every changed SavedData of the world. */
    public void stop() {
        overworld.getDataStorage().save();
    }
}
