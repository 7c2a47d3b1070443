/*
 * Tests the poll permission rules, vote errors and persistence through commands run in the game.
 * opLevel returns 0, so the local player Dev starts without operator rights. Each rule is changed
 * through ServerConfig values before the command under test runs. pollsSurviveRestart saves a full
 * dump of every poll, restarts on the same directory with the manager singleton cleared, and
 * compares the dump again.
 */
package net.fentenor.chatvote.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

import host.ClientDriver;
import host.GameHost;
import net.fentenor.chatvote.GameTest;
import net.fentenor.chatvote.ServerConfig;
import net.fentenor.chatvote.ServerConfig.PermissionLevel;
import net.fentenor.chatvote.network.VotePayload;
import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

class ServerPollManagerTest extends GameTest {

    @Override
    protected int opLevel() {
        return 0;
    }

    /**
     * Sets the rule and the trusted list, closes any screen, then runs /vote create. The result is
     * whether the form opened, judged by the first drawn line. An open form must come with no
     * chat, and a refusal with exactly the refusal line.
     */
    private boolean devMayCreate(PermissionLevel level, String trusted) {
        ServerConfig.POLL_CREATION_PERMISSION.set(level);
        ServerConfig.TRUSTED_PLAYERS.set(trusted);
        Minecraft.getInstance().setScreen(null);
        List<String> chat = run("/vote create");
        boolean opened = ClientDriver.drawScreen().stream().findFirst().orElse("").equals("CreatePollScreen");
        assertEquals(opened ? List.of() : List.of("You may not create polls."), chat);
        return opened;
    }

    @Test
    void creationRules() {
        // Trusted names are split on spaces, so the double space before Dev still matches. ADMINS
        // needs level 4, because level 3 is refused.
        assertEquals(false, devMayCreate(PermissionLevel.ADMINS, ""));
        assertEquals(true, devMayCreate(PermissionLevel.EVERYONE, ""));
        assertEquals(false, devMayCreate(PermissionLevel.TRUSTED, ""));
        assertEquals(false, devMayCreate(PermissionLevel.TRUSTED, "Alex Steve"));
        assertEquals(true, devMayCreate(PermissionLevel.TRUSTED, "Alex  Dev"));
        game.setOp("Dev", 3);
        assertEquals(false, devMayCreate(PermissionLevel.ADMINS, ""));
        game.setOp("Dev", 4);
        assertEquals(true, devMayCreate(PermissionLevel.ADMINS, ""));
    }

    @Test
    void deletionRules() {
        // Dev, at level 0, may create only because creation is open to everyone.
        ServerConfig.POLL_CREATION_PERMISSION.set(PermissionLevel.EVERYONE);
        String id = createPoll("Best food?", 0, "Bread", "Cake");
        String deleted = "Poll " + id + " deleted.";

        game.setOp("Alex", 3);
        // Under the starting deletion rule, level 3 is not enough.
        assertEquals(List.of("Only operators may delete polls."), runAs("Alex", "/vote delete " + id));
        ServerConfig.POLL_DELETION_PERMISSION.set(PermissionLevel.EVERYONE);
        assertEquals(List.of("You may only delete your own polls."), runAs("Alex", "/vote delete " + id));
        ServerConfig.POLL_DELETION_PERMISSION.set(PermissionLevel.TRUSTED);
        assertEquals(List.of("Only trusted players may delete polls."), runAs("Alex", "/vote delete " + id));
        ServerConfig.TRUSTED_PLAYERS.set("Dev Steve");
        assertEquals(List.of("Only trusted players may delete polls."), runAs("Alex", "/vote delete " + id));
        // An unknown id is reported even for a player who lacks the right, so the lookup comes
        // before the permission check.
        assertEquals(List.of("Poll nope-1 not found."), runAs("Alex", "/vote delete nope-1"));
        // Only the header is compared, to show the refused deletes left the poll in place.
        assertEquals(List.of("Results: Best food? [ID: " + id + "]"), run("/vote results " + id).subList(0, 1));

        ServerConfig.TRUSTED_PLAYERS.set("Steve Alex");
        assertEquals(List.of(deleted), runAs("Alex", "/vote delete " + id));

        id = createPoll("Best food?", 0, "Bread", "Cake");
        ServerConfig.POLL_DELETION_PERMISSION.set(PermissionLevel.EVERYONE);
        // Dev created this poll, so under EVERYONE the delete works at level 0.
        assertEquals(List.of("Poll " + id + " deleted."), run("/vote delete " + id));

        id = createPoll("Best food?", 0, "Bread", "Cake");
        ServerConfig.POLL_DELETION_PERMISSION.set(PermissionLevel.ADMINS);
        game.setOp("Alex", 4);
        // Under ADMINS, a level 4 player may delete a poll made by someone else.
        assertEquals(List.of("Poll " + id + " deleted."), runAs("Alex", "/vote delete " + id));
    }

    @Test
    void voteErrors() {
        ServerConfig.POLL_CREATION_PERMISSION.set(PermissionLevel.EVERYONE);
        ServerConfig.POLL_DELETION_PERMISSION.set(PermissionLevel.EVERYONE);
        String id = createPoll("Best food?", 0, "Bread", "Cake");
        // Options are 0 and 1 here, so 2 is out of range.
        assertEquals(List.of("There is no such option."), run("/vote 2"));
        assertEquals(List.of("You voted for: Bread"), run("/vote 0"));
        assertEquals(List.of("You have already voted in this poll."), run("/vote 1"));
        run("/vote delete " + id);
        assertEquals(List.of("There is no active poll."), run("/vote 0"));

        PollSavedData data = PollSavedData.get(game.server().overworld());
        // The poll is added straight to the saved data with an end one second in the past, so the
        // manager sees it as ended once it is made active.
        PollData ended = new PollData(UUID.randomUUID(), "100a-99", "Over?", List.of("Yes", "No"), UUID.randomUUID(), "Alex",
                System.currentTimeMillis() - 1000, false, System.currentTimeMillis() - 61000, null);
        data.polls.add(ended);
        ServerPollManager.getInstance().setActivePoll(ended.id);
        assertEquals(List.of("This poll has ended."), run("/vote 0"));

        createPoll("Who builds best?", 0);
        UUID who = ServerPollManager.getInstance().getActivePoll().id;
        assertEquals(List.of("This poll is a player vote: vote with a name in its details screen."), run("/vote 0"));
        PacketDistributor.sendToServer(new VotePayload(who, 0, "Nobody"));
        assertEquals(List.of("The server knows no player of that name."), ClientDriver.takeChat());
        game.player("Alex");
        // The name is matched without regard to case, and the reply echoes it as typed.
        PacketDistributor.sendToServer(new VotePayload(who, 0, "alex"));
        assertEquals(List.of("You voted for the player: alex"), ClientDriver.takeChat());
        // The refusal is about Dev having voted already, not about the name given.
        PacketDistributor.sendToServer(new VotePayload(who, 0, "Dev"));
        assertEquals(List.of("You have already voted in this poll."), ClientDriver.takeChat());
    }

    private static String dump(PollData p) {
        // TreeMap copies sort the vote maps, so the text doesn't depend on hash order. A null
        // playerVotes stays null.
        return Arrays.asList(p.id, p.shortId, p.question, p.options, p.creatorUUID, p.creatorName, new TreeMap<>(p.votes),
                p.endTime, p.isPlayerVote, p.playerVotes == null ? null : new TreeMap<>(p.playerVotes), p.createdAt,
                p.discordMessageId).toString();
    }

    private static List<String> dumpAll() {
        List<String> all = new ArrayList<>();
        for (var entry : ServerPollManager.getInstance().getPollList()) {
            all.add(dump(ServerPollManager.getInstance().getPollByShortId(entry.shortId())));
        }
        return all;
    }

    @Test
    void pollsSurviveRestart() throws Exception {
        // A new temp directory makes the saved poll data start empty.
        Path dir = Files.createTempDirectory(Path.of("target"), "restart");
        game.stop();
        game = GameHost.start(dir, 4);
        ClientDriver.takeChat();
        String food = createPoll("Best food?", 5, "Bread", "Cake");
        run("/vote 1");
        runAs("Alex", "/vote 0");
        // A message id is set by hand so the dump checks that this field is saved too.
        ServerPollManager.getInstance().getActivePoll().discordMessageId = "1234";
        String who = createPoll("Who builds best?", 0);
        PacketDistributor.sendToServer(new VotePayload(ServerPollManager.getInstance().getActivePoll().id, 0, "Alex"));
        List<String> before = dumpAll();

        game.stop();
        // A restarted server is a new process: nothing of the manager's memory is left.
        ServerPollManager.getInstance().updateUpdateInterval(0);
        Field instance = ServerPollManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        game = GameHost.start(dir, 4);
        ClientDriver.takeChat();
        assertEquals(before, dumpAll());
        assertEquals(List.of("Results: Best food? [ID: " + food + "]", "Bread: 1 vote(s)", "Cake: 1 vote(s)", "Total votes: 2"),
                run("/vote results " + food));
        assertEquals(List.of("Player vote results: Who builds best? [ID: " + who + "]", "Alex: 1 vote(s)", "Total votes: 1"),
                run("/vote results"));
        // The short id counter goes on from the saved polls: after two polls the next id ends in
        // -3.
        assertTrue(createPoll("Next?", 0, "A", "B").endsWith("-3"));
    }
}
