package net.fentenor.chatvote;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import host.ClientDriver;
import net.fentenor.chatvote.network.CreatePollPayload;
import net.fentenor.chatvote.server.ServerPollManager;
import host.GameHost;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the mod on the stand-in host as the game does: a fresh world per test, the local player
 * "Dev" at the op level that {@link #opLevel()} gives. The configs live in the first game folder of
 * the JVM, so each test starts from their defaults.
 */
public abstract class GameTest {
    private static final Path GAMES = Path.of("target", "test-game", Long.toString(System.currentTimeMillis()));
    private static final AtomicInteger WORLDS = new AtomicInteger();
    protected GameHost game;

    protected int opLevel() {
        return 4;
    }

    @BeforeEach
    void startGame() {
        ServerConfig.POLL_CREATION_PERMISSION.set(ServerConfig.POLL_CREATION_PERMISSION.getDefault());
        ServerConfig.POLL_DELETION_PERMISSION.set(ServerConfig.POLL_DELETION_PERMISSION.getDefault());
        ServerConfig.TRUSTED_PLAYERS.set("");
        ServerConfig.DISCORD_WEBHOOK_URL.set("");
        ClientConfig.SHOW_POLL_IN_CHAT.set(true);
        ClientConfig.COMPACT_POLL_MESSAGES.set(false);
        ClientConfig.OFFLINE_POLLS.set(true);
        ClientConfig.SHOW_PAUSE_BUTTON.set(true);
        game = GameHost.start(GAMES.resolve("world" + WORLDS.incrementAndGet()), opLevel());
        ClientDriver.takeChat();
        ClientDriver.takeSounds();
    }

    @AfterEach
    void stopGame() {
        game.stop();
    }

    /** Runs a command as the local player through the client's connection, as the chat box does. */
    protected List<String> run(String command) {
        Minecraft.getInstance().getConnection().sendCommand(command);
        return ClientDriver.takeChat();
    }

    /** Runs a command as another player; returns the plain text of what that player was sent. */
    protected List<String> runAs(String name, String command) {
        ServerPlayer player = game.player(name);
        player.messages.clear();
        game.command(player, command);
        return player.messages.stream().map(m -> m.getString()).toList();
    }

    /** Sends a create payload as the create form does; returns the new poll's short id. */
    protected String createPoll(String question, int minutes, String... options) {
        PacketDistributor.sendToServer(new CreatePollPayload(question, List.of(options), 0, 0, minutes, options.length == 0));
        ClientDriver.takeChat();
        ClientDriver.takeSounds();
        return ServerPollManager.getInstance().getActivePoll().shortId;
    }
}
