/*
 * Tests the /vote command tree end to end in a running game. Each test makes polls with
 * createPoll, runs commands as the local player with run or as another named player with runAs,
 * then checks the returned chat lines, the colour of the newest chat message, or the screen text
 * from ClientDriver.drawScreen. Bare /vote, /vote <n> and /vote results are expected to act on the
 * newest poll. Commands that take an id act on that poll whatever is newest.
 */
package net.fentenor.chatvote.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import host.ClientDriver;
import net.fentenor.chatvote.GameTest;
import net.fentenor.chatvote.network.VotePayload;
import net.fentenor.chatvote.server.ServerPollManager;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class VoteCommandTest extends GameTest {

    /**
     * Reads the last entry of the chat list, the newest message, and compares its style colour
     * with the TextColor for RED. On an empty chat, get(size - 1) becomes get(-1) and throws, so
     * call it only after a reply is expected.
     */
    static boolean lastChatIsRed() {
        List<Component> shown = Minecraft.getInstance().gui.getChat().getMessages();
        return TextColor.fromLegacyFormat(ChatFormatting.RED).equals(shown.get(shown.size() - 1).getStyle().getColor());
    }

    /**
     * The first line is the open screen's class name, as the matches below show, and the result is
     * "" when no screen is open.
     */
    static String screen() {
        return String.join("\n", ClientDriver.drawScreen());
    }

    @Test
    void voteOpensPollListOrFailsFromConsole() {
        createPoll("Best food?", 0, "Bread", "Cake");
        run("/vote");
        // (?s) lets .* cross newlines, so the question may sit on any line after the header. The
        // screen text doubles as the failure message.
        assertTrue(screen().matches("(?s)PollListScreen\n.*Best food\\?.*"), screen());

        MinecraftServer server = game.server();
        // The server's own command source is the console, not a player, so the reply lands in
        // consoleMessages rather than in chat.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "/vote");
        assertEquals("Only a player can use this command.", server.consoleMessages.get(0).getString());
    }

    @Test
    void createOpensFormOrRefuses() {
        run("/vote create");
        assertTrue(screen().startsWith("CreatePollScreen"), screen());

        // Closing the form first makes the later "" check prove that the refused command opened
        // nothing.
        Minecraft.getInstance().setScreen(null);
        // Dev is the local player that run speaks for, and level 0 strips the rights that let the
        // first /vote create open the form.
        game.setOp("Dev", 0);
        assertEquals(List.of("You may not create polls."), run("/vote create"));
        assertTrue(lastChatIsRed());
        assertEquals("", screen());
    }

    @Test
    void voteOnActivePoll() {
        createPoll("Best food?", 0, "Bread", "Cake");
        // Options are zero-based: 1 picks Cake and 0 picks Bread.
        assertEquals(List.of("You voted for: Cake"), run("/vote 1"));
        assertEquals(List.of("You voted for: Bread"), runAs("Alex", "/vote 0"));
        // containsAll is used because the results reply also holds a header line with the poll id.
        assertTrue(run("/vote results").containsAll(List.of("Bread: 1 vote(s)", "Cake: 1 vote(s)", "Total votes: 2")));

        // An option line of an older announcement still votes in its own poll.
        createPoll("Best drink?", 0, "Tea", "Milk");
        // reduce keeps the last match, so an older line with the same text can't be picked, and
        // the click event's value is the command text run below.
        String tea = Minecraft.getInstance().gui.getChat().getMessages().stream().filter(m -> m.getString().startsWith("[1] Tea"))
                .reduce((first, last) -> last).orElseThrow().getStyle().getClickEvent().getValue();
        createPoll("Best pie?", 0, "Apple", "Plum");
        assertEquals(List.of("You voted for: Tea"), run(tea));
    }

    @Test
    void resultsOfGivenOrActivePoll() {
        String food = createPoll("Best food?", 0, "Bread", "Cake");
        run("/vote 1");
        runAs("Alex", "/vote 1");
        String who = createPoll("Who builds best?", 0);
        // A player vote has no options, so the vote goes in as a VotePayload naming Alex. takeChat
        // then clears its reply so it can't mix into the next run output.
        PacketDistributor.sendToServer(new VotePayload(ServerPollManager.getInstance().getActivePoll().id, 0, "Alex"));
        ClientDriver.takeChat();

        // An option with no votes is still listed. The explicit id reaches the food poll although
        // the player vote is newer.
        assertEquals(List.of("Results: Best food? [ID: " + food + "]", "Bread: 0 vote(s)", "Cake: 2 vote(s)", "Total votes: 2"),
                run("/vote results " + food));
        assertEquals(List.of("Player vote results: Who builds best? [ID: " + who + "]", "Alex: 1 vote(s)", "Total votes: 1"),
                run("/vote results"));
        assertEquals(List.of("Poll not found."), run("/vote results nope-1"));
    }

    @Test
    void detailsOpensScreenOrFails() {
        String id = createPoll("Best food?", 0, "Bread", "Cake");
        run("/vote details " + id);
        assertTrue(screen().matches("(?s)PollDetailsScreen\n.*Best food\\?.*Bread.*Cake.*"), screen());

        Minecraft.getInstance().setScreen(null);
        assertEquals(List.of("Poll not found."), run("/vote details nope-1"));
        assertTrue(lastChatIsRed());
        assertEquals("", screen());
    }

    @Test
    void deletePoll() {
        String id = createPoll("Best food?", 0, "Bread", "Cake");
        // Deleting the only poll also leaves no active poll, and a second delete reports the id as
        // not found.
        assertEquals(List.of("Poll " + id + " deleted."), run("/vote delete " + id));
        assertEquals(List.of("Poll not found."), run("/vote details " + id));
        assertEquals(List.of("There is no active poll."), run("/vote 0"));
        assertEquals(List.of("Poll " + id + " not found."), run("/vote delete " + id));
    }

    @Test
    void deleteAllOnlyAtOpLevel4() {
        String first = createPoll("Best food?", 0, "Bread", "Cake");
        createPoll("Best drink?", 0, "Tea", "Milk");
        // Level 3 is one short of the level 4 that delete all needs.
        game.setOp("Alex", 3);
        assertEquals(List.of("Only operators of level 4 may delete all polls."), runAs("Alex", "/vote delete all"));
        // Only the header line is compared, to show the first poll survived the refused command.
        assertEquals(List.of("Results: Best food? [ID: " + first + "]"), run("/vote results " + first).subList(0, 1));

        // The regex accepts any count, so the check does not depend on how many polls exist.
        assertTrue(run("/vote delete all").get(0).matches("Deleted \\d+ polls\\."));
        assertEquals(List.of("Poll not found."), run("/vote results " + first));
        assertEquals(List.of("There is no active poll."), run("/vote 0"));
        assertEquals(List.of("There are no polls to delete."), run("/vote delete all"));
    }

    @Test
    void tabCompletesShortIds() {
        String first = createPoll("Best food?", 0, "Bread", "Cake");
        String second = createPoll("Best drink?", 0, "Tea", "Milk");
        CommandDispatcher<CommandSourceStack> dispatcher = game.server().getCommands().getDispatcher();
        CommandSourceStack source = game.localPlayer().createCommandSourceStack();
        for (String sub : List.of("results", "delete", "details")) {
            // Parsing with a trailing space asks for suggestions for an empty id argument. Both
            // short ids must be offered.
            List<String> offered = dispatcher.getCompletionSuggestions(dispatcher.parse("vote " + sub + " ", source)).join()
                    .getList().stream().map(s -> s.getText()).toList();
            assertTrue(offered.containsAll(List.of(first, second)), sub + ": " + offered);
            // With a full id typed, only that id is offered.
            offered = dispatcher.getCompletionSuggestions(dispatcher.parse("vote " + sub + " " + second, source)).join()
                    .getList().stream().map(s -> s.getText()).toList();
            assertEquals(List.of(second), offered);
        }
        run("/vote delete " + first);
        // A deleted poll's id must drop out of the suggestions.
        assertTrue(dispatcher.getCompletionSuggestions(dispatcher.parse("vote details ", source)).join()
                .getList().stream().noneMatch(s -> s.getText().equals(first)));
    }
}
