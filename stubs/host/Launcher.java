/*
 * Stand-in for the game's launcher (no Minecraft here): loads the mod as the loader would, starts
 * the integrated server on the game folder run/, and drives the client from standard input.
 */
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public final class Launcher {
    public static void main(String[] args) throws IOException {
        int opLevel = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        GameHost game = GameHost.start(Path.of("run"), opLevel);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            try {
                handle(game, line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // The client ticks once after each input line rather than twenty times a second as in
            // the game.
            game.tickClient();
            print();
        }
        game.stop();
        // The mod's Discord update scheduler thread never ends on its own.
        System.exit(0);
    }

    private static void handle(GameHost game, String line) {
        String[] words = line.split(" ", 4);
        if (line.startsWith("/")) {
            Minecraft.getInstance().getConnection().sendCommand(line.substring(1));
        } else if (words[0].equals("as") && words.length >= 3) {
            game.command(game.player(words[1]), line.substring(line.indexOf(' ', 3) + 1));
        } else if (words[0].equals("op") && words.length == 3) {
            game.setOp(words[1], Integer.parseInt(words[2]));
        } else if (words[0].equals("click") && words.length == 3) {
            ClientDriver.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
        } else if (words[0].equals("type") && words.length >= 2) {
            ClientDriver.type(line.substring(5));
        } else if (words[0].equals("scroll") && words.length == 4) {
            ClientDriver.scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
        } else if (line.equals("esc")) {
            ClientDriver.esc();
        } else if (words[0].equals("key") && words.length == 2) {
            ClientDriver.pressKey(words[1]);
        } else {
            game.chat(game.localPlayer(), line);
        }
    }

    private static void print() {
        ClientDriver.takeChat().forEach(l -> System.out.println("[chat] " + l));
        ClientDriver.takeSounds().forEach(s -> System.out.println("[sound] " + s));
        ClientDriver.drawScreen().forEach(l -> System.out.println("  " + l));
    }
}
