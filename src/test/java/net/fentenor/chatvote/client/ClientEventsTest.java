package net.fentenor.chatvote.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import host.ClientDriver;
import net.fentenor.chatvote.ClientConfig;
import net.fentenor.chatvote.client.gui.PollListScreen;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;

class ClientEventsTest extends ClientGameTest {
    @Test
    void openMenuKeyOpensPollList() {
        ClientDriver.pressKey("open_menu");
        game.tickClient();
        Object list = assertInstanceOf(PollListScreen.class, Minecraft.getInstance().screen);
        ClientDriver.pressKey("open_menu");
        game.tickClient();
        assertSame(list, Minecraft.getInstance().screen);
    }

    @Test
    void pauseMenuVotingButton() {
        ClientDriver.esc();
        tap("Voting");
        assertInstanceOf(PollListScreen.class, Minecraft.getInstance().screen);
        ClientDriver.esc();
        ClientConfig.SHOW_PAUSE_BUTTON.set(false);
        ClientDriver.esc();
        assertFalse(screen().contains("Voting"), screen());
    }
}
