package net.fentenor.chatvote.client.gui;

import static host.ClientDriver.takeChat;
import static host.ClientDriver.type;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import host.ClientDriver;
import net.fentenor.chatvote.ClientConfig;
import net.fentenor.chatvote.ServerConfig;
import net.fentenor.chatvote.client.ClientGameTest;
import net.fentenor.chatvote.client.util.ClipboardHelper;
import net.fentenor.chatvote.network.VotePayload;
import net.fentenor.chatvote.server.PollData;
import net.fentenor.chatvote.server.ServerPollManager;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ScreensTest extends ClientGameTest {
    private static Object open() {
        return Minecraft.getInstance().screen;
    }

    @Test
    void createPollFromForm() {
        run("vote create");
        type("Best?");
        tap("Option 1");
        type("Red");
        tap("Option 2");
        type("Blue");
        tap("+");
        tap("Option 5");
        type("Green");
        tap("0", 2); // the minutes field
        type("5");
        tap("Create");
        assertNull(open());
        List<String> chat = takeChat();
        assertTrue(chat.get(0).matches("\\[0[45]m \\d\\ds] ===== Best\\? ====="), chat.get(0));
        assertEquals(List.of("[1] Red (click to vote)", "[2] Blue (click to vote)", "[3] Green (click to vote)"), chat.subList(1, 4));
        assertEquals(List.of("You voted for: Green"), run(clickOf(chatLine("[3] Green")).substring(1)));

        run("vote create");
        type("Who?");
        tap(""); // the player-vote checkbox
        assertFalse(screen().contains("Option 1"));
        tap("Create");
        assertEquals(List.of("New poll: 👤 Who?"), takeChat());
        assertEquals("/vote details " + ServerPollManager.getInstance().getActivePoll().shortId, clickOf(chatLine("Who?")));
    }

    @Test
    void formValidation() {
        run("vote create");
        tap("Create");
        assertEquals(List.of("Enter a question first."), takeChat());
        tap("Your question");
        type("  Q  ");
        tap("Option 1");
        type("Only");
        tap("Option 2");
        type("   ");
        tap("Create");
        assertEquals(List.of("A poll needs at least 2 options."), takeChat());
        assertInstanceOf(CreatePollScreen.class, open());
        tap("0", 2);
        type("a7b99");
        for (int i = 0; i < 4; i++) tap("+");
        String form = screen();
        assertTrue(form.contains("field 'Only'") && form.contains("field '79'") && form.contains("Option 8"), form);
        assertFalse(form.contains("button '+'"));
        tap("Option 4");
        type("Two");
        tap("Create");
        List<String> chat = takeChat();
        assertTrue(chat.get(0).matches("\\[01h 1[89]m \\d\\ds] ===== Q ====="), chat.get(0));
        assertEquals(List.of("[1] Only (click to vote)", "[2] Two (click to vote)", "Click an option above to vote!"), chat.subList(1, 4));
    }

    @Test
    void helpScreenShowsMarkdownAndAnchorsScroll() {
        run("vote help");
        String help = screen();
        for (String part : List.of("text 'Polls in chat' at 15,", "text '• ' at 25,", "text 'Open the poll list with ' at 25,",
                "text '/vote create' at 20,", "text 'Opens the poll list' at", "text '/vote discord webhook https"))
            assertTrue(help.contains(part), part + "\n" + help);
        assertFalse(help.contains("text 'Poll links' at 15,"));
        tap("• ", 3); // beside the link, on its row
        assertEquals(help, screen());
        tap("Poll links");
        help = screen();
        assertTrue(help.contains("text 'Poll links' at 15,") && !help.contains("Polls in chat"), help);
    }

    @Test
    void voteFromDetails() {
        String id = createPoll("Best?", 5, "Red", "Blue");
        run("vote details " + id);
        tap("Vote", 1);
        assertTrue(takeChat().contains("You voted for: Blue"));
        assertTrue(screen().contains("text '[1]'") && !screen().contains("text 'Vote'"), screen());

        game.player("Alice");
        String who = createPoll("Who?", 5);
        PacketDistributor.sendToServer(new VotePayload(ServerPollManager.getInstance().getPollByShortId(who).id, -1, "Nobody"));
        assertEquals(List.of("The server knows no player of that name."), takeChat());
        run("vote details " + who);
        tap("Player name");
        type("Bob");
        assertTrue(screen().contains("Unknown player: Bob") && screen().contains("button 'Vote' [467,420,80,20] inactive"), screen());
        for (int i = 0; i < 3; i++) ClientDriver.key(259);
        type("al");
        tap("Alice");
        assertFalse(screen().contains("inactive"), screen());
        tap("Vote");
        assertEquals(List.of("You voted for the player: Alice"), takeChat());

        // Twelve names: the tenth card ends the scroll area, the twelfth lies hidden below it.
        PollData many = ServerPollManager.getInstance().getPollByShortId(createPoll("Who else?", 5));
        for (char c = 'a'; c < 'm'; c++) ServerPollManager.getInstance().castVote(game.player("P" + c), many.id, "P" + c);
        run("vote details " + many.shortId);
        assertTrue(screen().contains("text '10. Pj'"), screen());
        ClientDriver.click(627, 450);
        assertFalse(many.playerVotes.containsKey(game.localPlayer().getUUID()));
    }

    @Test
    void cardOpensDetails() {
        createPoll("First?", 5, "A", "B");
        createPoll("Second?", 5, "C", "D");
        run("vote");
        tap("❓ First?");
        assertInstanceOf(PollDetailsScreen.class, open());
        assertTrue(screen().contains("text '1. A'"), screen());
    }

    private static List<String> cards() {
        return ClientDriver.drawScreen().stream().filter(l -> l.matches("text '(❓|👤) .*")).map(l -> l.replaceAll("text '\\S+ (.*)' at .*", "$1")).toList();
    }

    @Test
    void listSortFilterSearch() throws Exception {
        for (String q : List.of("Bravo", "Alpha", "Delta", "Charlie", "Echo")) {
            if (q.equals("Alpha")) createPoll(q, 5); else createPoll(q, 5, "a", "b");
            Thread.sleep(3);
        }
        run("vote");
        assertEquals(List.of("Echo", "Charlie", "Delta", "Alpha"), cards());
        ClientDriver.scroll(400, 200, -1);
        assertEquals(List.of("Charlie", "Delta", "Alpha", "Bravo"), cards());
        tap("Created");
        assertEquals(List.of("Echo", "Delta", "Charlie", "Bravo"), cards());
        tap("▼");
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), cards());
        tap("All");
        assertEquals(List.of("Bravo", "Charlie", "Delta", "Echo"), cards());
        tap("Search...");
        type("HA");
        assertEquals(List.of("Charlie"), cards());
        String file = configFile(ClientConfig.SPEC);
        for (String v : List.of("sortMode = \"ALPHABETICAL\"", "sortAscending = true", "filterType = \"OPTION_VOTE\"", "filterAuthor = \"HA\""))
            assertTrue(file.contains(v), file);
        run("vote");
        assertEquals(List.of("Charlie"), cards());
        tap("Reset");
        assertEquals(List.of("Echo", "Charlie", "Delta", "Alpha"), cards());
        assertTrue(screen().contains("button 'Created'") && configFile(ClientConfig.SPEC).contains("sortMode = \"CREATION_DATE\""));
        tap("Create");
        assertInstanceOf(CreatePollScreen.class, open());
        run("vote");
        tap("Settings");
        assertInstanceOf(SettingsScreen.class, open());
        run("vote");
        tap("Close");
        assertNull(open());
    }

    @Test
    void settingsSavedAndReset() throws Exception {
        run("vote");
        tap("Settings");
        tap("", 2); // Compact polls
        tap("block.note_block.pling");
        for (int i = 0; i < 22; i++) ClientDriver.key(259);
        type("entity.cat.ambient");
        tap("Admins");
        tap("Names, space-separated");
        type("Alice Bob");
        tap("Save");
        assertNull(open());
        String client = configFile(ClientConfig.SPEC), server = configFile(ServerConfig.SPEC);
        assertTrue(client.contains("compactPollMessages = true") && client.contains("pollSound = \"entity.cat.ambient\""), client);
        assertTrue(server.contains("pollCreationPermission = \"EVERYONE\"") && server.contains("trustedPlayers = \"Alice Bob\""), server);

        run("vote");
        tap("Settings");
        tap("Reset");
        assertTrue(screen().contains("field 'block.note_block.pling'"), screen());
        tap("Close");
        assertTrue(configFile(ServerConfig.SPEC).contains("pollCreationPermission = \"ADMINS\""));
        assertTrue(configFile(ClientConfig.SPEC).contains("compactPollMessages = true"));

        String trusted = "Alice Bob Carol Dave Erin Frank Grace";
        ServerConfig.TRUSTED_PLAYERS.set(trusted);
        run("vote");
        tap("Settings");
        tap("Save");
        assertTrue(configFile(ServerConfig.SPEC).contains("trustedPlayers = \"" + trusted + "\""));

        // Rights lost while the screen is open: the server keeps its settings.
        run("vote");
        tap("Settings");
        game.setOp("Dev", 0);
        tap("Admins");
        tap("Save");
        assertTrue(configFile(ServerConfig.SPEC).contains("pollCreationPermission = \"ADMINS\""));

        run("vote");
        tap("Settings");
        assertTrue(screen().contains("button 'Admins' [707,125,45,20] inactive"), screen());
    }

    @Test
    void copyPollLink() {
        String id = createPoll("Best?", 5, "Red", "Blue");
        run("vote details " + id);
        tap("ID: ");
        assertEquals(List.of("Poll link copied: url/" + id), takeChat());
        assertDoesNotThrow(() -> ClipboardHelper.copyToClipboard("url/" + id));
    }
}
