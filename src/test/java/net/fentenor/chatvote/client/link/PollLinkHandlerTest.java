package net.fentenor.chatvote.client.link;

import static host.ClientDriver.takeChat;
import static host.ClientDriver.takeSounds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import host.GameHost;
import net.fentenor.chatvote.ClientConfig;
import net.fentenor.chatvote.client.ClientGameTest;
import net.fentenor.chatvote.server.ServerPollManager;
import org.junit.jupiter.api.Test;

class PollLinkHandlerTest extends ClientGameTest {
    private static final String PLING = "minecraft:block.note_block.pling";

    private static String activeId() {
        return ServerPollManager.getInstance().getActivePoll().shortId;
    }

    private List<String> say(String text) {
        game.chat(game.player("Alice"), text);
        return takeChat();
    }

    @Test
    void announcementSoundAndChatLinks() {
        List<String> chat = announce("Best?", 5, "Red", "Blue");
        assertTrue(chat.size() == 5 && chat.get(0).endsWith("===== Best? ====="), chat.toString());
        assertEquals(List.of(PLING), takeSounds());
        String id = activeId();
        List<String> line = say("see url/" + id + " now");
        assertTrue(line.get(0).matches("<Alice> see \\[0[45]m \\d\\ds] Best\\? now"), line.toString());
        assertEquals("/vote details " + id, clickOf(chatLine("<Alice> see")));
        assertEquals(List.of(PLING), takeSounds());
    }

    @Test
    void hiddenAndCompactAnnouncements() {
        ClientConfig.SHOW_POLL_IN_CHAT.set(false);
        assertEquals(List.of(), announce("Hidden?", 5, "A", "B"));
        assertEquals(List.of(), takeSounds());
        ClientConfig.SHOW_POLL_IN_CHAT.set(true);
        ClientConfig.COMPACT_POLL_MESSAGES.set(true);
        ClientConfig.POLL_SOUND.set("entity.cat.ambient");
        List<String> chat = announce("Best?", 5, "Red", "Blue");
        assertTrue(chat.size() == 1 && chat.get(0).startsWith("New poll: "), chat.toString());
        assertEquals(List.of("minecraft:entity.cat.ambient"), takeSounds());
    }

    @Test
    void compactLineLinksToTheNewPoll() {
        ClientConfig.COMPACT_POLL_MESSAGES.set(true);
        List<String> chat = announce("Best?", 5, "Red", "Blue");
        assertTrue(chat.get(0).matches("New poll: \\[0[45]m \\d\\ds] Best\\?"), chat.toString());
        assertEquals("/vote details " + activeId(), clickOf(chatLine("New poll:")));
    }

    @Test
    void linkFlags() {
        String w = createPoll("Who?", 5);
        String t = "\\[0[45]m \\d\\ds] ";
        List<String> line = say("a url/" + w + " b url/icon/" + w + " c url/time/" + w + " d url/not/" + w + " e url/zz9-9 f url//");
        assertTrue(line.get(0).matches("<Alice> a " + t + "👤 Who\\? b " + t + "Who\\? c 👤 Who\\? d Who\\? e url/zz9-9 f url//"), line.toString());
    }

    @Test
    void offlinePollsAtLogin() {
        Path world = Path.of("target", "test-game", "offline-" + System.nanoTime());
        game.stop();
        game = GameHost.start(world, 4);
        String missed = createPoll("Missed?", 5, "A", "B");
        createPoll("Voted?", 5, "A", "B");
        run("vote 0");
        game.stop();
        game = GameHost.start(world, 4);
        List<String> chat = takeChat();
        assertTrue(chat.size() == 1 && chat.get(0).matches("Polls you have not voted in:\n• \\[0[45]m \\d\\ds] Missed\\?\nClick a poll to open it."), chat.toString());
        assertEquals("/vote details " + missed, clickOf(chatLine("Missed?")));
        ClientConfig.OFFLINE_POLLS.set(false);
        game.stop();
        game = GameHost.start(world, 4);
        assertEquals(List.of(), takeChat());
        ClientConfig.OFFLINE_POLLS.set(true);
        ClientConfig.SHOW_POLL_IN_CHAT.set(false);
        game.stop();
        game = GameHost.start(world, 4);
        assertEquals(List.of(), takeChat());
    }
}
