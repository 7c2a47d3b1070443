/*
 * Drives the Discord webhook integration against a local DiscordWebhookServer that is started
 * fresh before each test. The server records each request as a "METHOD path" string and keeps the
 * posted messages under sequential ids. Tests turn the webhook on through /vote discord or the
 * integration manager, make polls and votes, then read the stored embed JSON. The teardown stops
 * the hook and puts config, manager state and language back, so settings can't leak between tests.
 */
package net.fentenor.chatvote.discord;

import static net.fentenor.chatvote.ServerConfig.*;
import static net.fentenor.chatvote.discord.DiscordLocalization.*;
import static net.fentenor.chatvote.discord.DiscordWebhookManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;

import host.DiscordWebhookServer;
import host.GameHost;
import net.fentenor.chatvote.ConfigTest;
import net.fentenor.chatvote.GameTest;
import net.fentenor.chatvote.network.VotePayload;
import net.fentenor.chatvote.server.PollData;
import net.fentenor.chatvote.server.PollSavedData;
import net.fentenor.chatvote.server.ServerPollManager;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DiscordTest extends GameTest {
    /**
     * Message 2 is the first poll's message, because the connection test message takes id 1.
     */
    private static final String PATCH2 = "PATCH /api/webhooks/1/token/messages/2";
    private static final String REFUSED = "Only operators of level 4 may change the Discord settings.";
    private DiscordWebhookServer hook;

    @BeforeEach
    void startHook() throws Exception {
        // Port 0 lets the system choose a free port. url() then gives the address to configure.
        hook = new DiscordWebhookServer(0);
        hook.start();
    }

    @AfterEach
    void restore() throws Exception {
        hook.stop();
        // Config is reset before loadFromConfig runs, so the manager rereads the default, empty
        // webhook and turns itself off.
        ConfigTest.resetToDefaults(SPEC);
        ServerPollManager.getInstance().updateWebhookUrl("");
        ServerPollManager.getInstance().updateUpdateInterval(60);
        DiscordIntegrationManager.getInstance().loadFromConfig();
        setLanguage("en_us");
    }

    private JsonObject embed(String id) {
        // Takes the first embed of a stored message. An unknown id gives null from get and throws
        // here.
        return hook.messages().get(id).getAsJsonArray("embeds").get(0).getAsJsonObject();
    }

    private String text(String id) {
        return embed(id).get("description").getAsString();
    }

    /**
     * Builds a one-option poll with fresh ids. An endTime of 0 reads as no time limit and a past
     * time as ended, as embedFollowsDiscordSettings shows.
     */
    private static PollData poll(long endTime) {
        return new PollData(UUID.randomUUID(), "1a-1", "Q", List.of("x"), UUID.randomUUID(), "Dev", endTime, false, 0, null);
    }

    private static String deadUrl() throws Exception {
        // The socket closes on return, so nothing listens on that port and requests to the URL
        // fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/api/webhooks/1/token";
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks up to 100 times, 50 ms apart, so it waits at most about 5 s. On timeout it
        // returns quietly and the next assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(50);
    }

    private static Object saved(String key) throws Exception {
        // Reads the value written to the config file under "server.", which checks what was saved
        // and not only what the manager holds in memory.
        return ConfigTest.inFile(SPEC, "server." + key);
    }

    @Test
    void discordCommand() throws Exception {
        // The default active colour 65280 is 0xff00, shown in hex as #ff00.
        assertTrue(run("/vote discord").containsAll(List.of("Discord settings:", "Webhook: off",
                "Active color: #ff00", "Progress bars: on", "Update interval: 60 s")));
        // Alex is below level 4, so both reading and changing are refused, and the bar setting
        // stays on.
        assertEquals(List.of(REFUSED), runAs("Alex", "/vote discord"));
        assertEquals(List.of(REFUSED), runAs("Alex", "/vote discord bar off"));
        assertTrue(DISCORD_SHOW_PROGRESS_BAR.get());

        String url = hook.url();
        assertEquals(List.of("Discord webhook set: " + url), run("/vote discord webhook " + url));
        // Setting the webhook posts a test message first, which the hook stores as message 1.
        assertEquals("Webhook connected: polls will be posted here.", hook.messages().get("1").get("content").getAsString());
        // A failed test message leaves the earlier URL in place, as the saved value checks.
        assertEquals(List.of("The test message failed, so the webhook was not changed."), run("/vote discord webhook " + deadUrl()));
        assertEquals(url, saved("discordWebhookUrl"));

        // Columns: subcommand, argument with its leading space, reply, config key, saved value,
        // and a line shown when the subcommand runs with no argument. For example, 255 is saved as
        // 255 and shown as #ff. RU_RU is saved lower-cased.
        String[][] changes = {
            {"color active", " 255", "Active color set to #ff.", "discordEmbedColorActive", "255", "Active color: #ff"},
            {"color expired", " 16", "Ended color set to #10.", "discordEmbedColorExpired", "16", "Ended color: #10"},
            {"bar", " off", "Progress bars turned off.", "discordShowProgressBar", "false", "Progress bars: off"},
            {"compact", " on", "Compact mode turned on.", "discordCompactMode", "true", "Compact mode: on"},
            {"emoji", " A B", "Option emojis saved.", "discordEmojiPrefix", "A B", "Option emojis: A B"},
            {"title", " Poll:", "Title prefix saved.", "discordTitlePrefix", "Poll:", "Title prefix: Poll:"},
            {"language", " RU_RU", "Discord language set to ru_ru.", "discordLanguage", "ru_ru", "Discord language: ru_ru"},
            {"updateinterval", " 600", "Update interval set to 600 seconds.", "discordUpdateIntervalSeconds", "600", "Update interval: 600 seconds"},
        };
        for (String[] c : changes) {
            assertEquals(List.of(c[2]), run("/vote discord " + c[0] + c[1]));
            assertEquals(c[4], String.valueOf(saved(c[3])));
            assertTrue(run("/vote discord " + c[0]).contains(c[5]), c[0]);
        }
        // A trailing space with nothing after it is an empty URL, which turns the webhook off and
        // clears the saved value.
        assertEquals(List.of("Discord webhook turned off."), run("/vote discord webhook "));
        assertEquals("", saved("discordWebhookUrl"));
        assertTrue(run("/vote discord").contains("Webhook: off"));
        assertEquals(List.of("Unknown language de_de (en_us or ru_ru)."), run("/vote discord language de_de"));
        // The interval must lie between 10 and 600. Rejected values and the unknown language leave
        // the earlier 600 and ru_ru in place.
        assertTrue(run("/vote discord updateinterval 5").get(0).contains("must not be less than 10"));
        assertTrue(run("/vote discord updateinterval 601").get(0).contains("must not be more than 600"));
        assertEquals("ru_ru", saved("discordLanguage"));
        assertEquals(600, DISCORD_UPDATE_INTERVAL_SECONDS.get());
    }

    @Test
    void pollMessagePostedEditedDeleted() {
        run("/vote discord webhook " + hook.url());
        // The poll message is number 2 after the test message. Each option gets a ten-cell bar,
        // and zero votes gives 0%.
        String id = createPoll("Best?", 5, "Red", "Blue");
        assertEquals("📊 Best?", embed("2").get("title").getAsString());
        assertEquals("1️⃣ **Red**\n`░░░░░░░░░░` Votes: 0 (0%)\n\n2️⃣ **Blue**\n`░░░░░░░░░░` Votes: 0 (0%)\n\n"
                + "Total votes: 0\nTime left: 5m", text("2"));
        assertEquals(65280, embed("2").get("color").getAsInt());
        assertEquals("Poll ID: " + id, embed("2").getAsJsonObject("footer").get("text").getAsString());

        run("/vote 1");
        // One vote out of one total is 100%, so all ten cells are filled.
        assertTrue(text("2").contains("2️⃣ **Blue**\n`██████████` Votes: 1 (100%)\n\nTotal votes: 1"), text("2"));
        run("/vote delete " + id);
        // Deleting the poll sends DELETE for its message, and the hook drops the stored copy.
        assertEquals("DELETE /api/webhooks/1/token/messages/2", hook.requests().get(hook.requests().size() - 1));
        assertNull(hook.messages().get("2"));
    }

    @Test
    void embedFollowsDiscordSettings() {
        run("/vote discord webhook " + hook.url());
        // Settings are set straight on the config values here. With bars off there is no bar line,
        // and an empty title prefix leaves the bare question as the title.
        DISCORD_SHOW_PROGRESS_BAR.set(false);
        DISCORD_EMOJI_PREFIX.set("A");
        DISCORD_TITLE_PREFIX.set("");
        DISCORD_EMBED_COLOR_EXPIRED.set(1234);
        setLanguage("RU_RU");
        PollData who = ServerPollManager.getInstance().getPollByShortId(createPoll("Who?", 0));
        PacketDistributor.sendToServer(new VotePayload(who.id, 0, "Dev"));
        assertEquals("Who?", embed("2").get("title").getAsString());
        // With a single emoji entry only the first line gets a prefix: the player line here and "A
        // x" but plain "y" below.
        assertEquals("Голосование за игрока\n\nA **Dev**\nГолосов: 1 (100%)\n\nВсего голосов: 1\nБез ограничения по времени", text("2"));

        DISCORD_COMPACT_MODE.set(true);
        // The compact poll becomes message 3.
        createPoll("Q", 5, "x", "y");
        run("/vote 0");
        assertEquals("A x: 1 (100%)\ny: 0 (0%)\nОсталось: 5м", text("3"));

        // A poll that ended a second ago is sent directly. It takes the expired colour and the
        // ended text, and the returned id names the stored message.
        String sent = sendPollMessage(poll(System.currentTimeMillis() - 1000), hook.url());
        assertEquals(1234, embed(sent).get("color").getAsInt());
        assertTrue(text(sent).endsWith("Опрос завершён"));
        // An unknown language falls back to the English texts.
        setLanguage("de_de");
        assertTrue(text(sendPollMessage(poll(0), hook.url())).endsWith("No time limit"));
    }

    @Test
    void editedAtRestartAndPeriodically() throws Exception {
        Path dir = Path.of("target", "test-game", "discord-" + System.nanoTime());
        // Both starts use the same directory, so the second start reloads the poll saved by the
        // first.
        game = GameHost.start(dir, 4);
        run("/vote discord webhook " + hook.url());
        createPoll("Q", 5, "a", "b");
        game = GameHost.start(dir, 4);
        waitFor(() -> hook.requests().size() > 2);
        // The third request, after the test message and the poll post, must be an edit of the
        // poll's message at startup.
        assertEquals(PATCH2, hook.requests().get(2));

        // The periodic edit, faster than the command allows.
        int before = hook.requests().size();
        // With auto update off, an interval of 1 s and a 2.5 s wait would have sent at least one
        // edit had the task run.
        DISCORD_AUTO_UPDATE.set(false);
        ServerPollManager.getInstance().updateUpdateInterval(1);
        Thread.sleep(2500);
        assertEquals(before, hook.requests().size(), "discordAutoUpdate off");
        DISCORD_AUTO_UPDATE.set(true);
        waitFor(() -> hook.requests().size() > before);
        assertEquals(PATCH2, hook.requests().get(before));

        // A poll that has ended gets one last edit, in the expired colour. The task is stopped
        // while the poll is added, since it walks the same list.
        PollData ended = poll(1L);
        // The message is built from a poll with no end, so it starts in the active colour. The
        // wait below ends once a later edit changes that colour.
        ended.discordMessageId = sendPollMessage(poll(0L), hook.url());
        ServerPollManager.getInstance().updateUpdateInterval(0);
        PollSavedData.get(game.server().overworld()).polls.add(ended);
        ServerPollManager.getInstance().updateUpdateInterval(1);
        waitFor(() -> embed(ended.discordMessageId).get("color").getAsInt() != DISCORD_EMBED_COLOR_ACTIVE.get());
        assertEquals(DISCORD_EMBED_COLOR_EXPIRED.get(), embed(ended.discordMessageId).get("color").getAsInt());
    }

    @Test
    void integrationManager() throws Exception {
        DiscordIntegrationManager manager = DiscordIntegrationManager.getInstance();
        // Setting the URL on the manager saves it and turns the integration on. Unlike the
        // command, it sends no test message, so the poll becomes message 1.
        manager.setWebhookUrl(hook.url());
        assertTrue(manager.isEnabled());
        assertEquals(hook.url(), saved("discordWebhookUrl"));
        PollData poll = ServerPollManager.getInstance().getPollByShortId(createPoll("Q", 5, "a", "b"));
        manager.sendPoll(poll);
        assertEquals("1", poll.discordMessageId);
        run("/vote 0");
        // The vote only reaches Discord through this explicit edit.
        manager.updatePoll(poll);
        assertTrue(text("1").contains("Votes: 1 (100%)"), text("1"));

        DISCORD_WEBHOOK_URL.set("");
        // Reloading after the URL is cleared turns the integration off.
        manager.loadFromConfig();
        assertFalse(manager.isEnabled());
    }

    @Test
    void webhookFailuresGiveNullOrFalse() throws Exception {
        PollData poll = poll(0);
        // Unreachable URLs give null or false, and edits or deletes of an unknown message id on a
        // live hook give false. The hook ends with nothing stored.
        assertNull(sendPollMessage(poll, deadUrl()));
        assertFalse(sendTestMessage(deadUrl()));
        assertFalse(updatePollMessage(poll, hook.url(), "99"));
        assertFalse(deletePollMessage(hook.url(), "99"));
        assertTrue(hook.messages().isEmpty());
    }
}
