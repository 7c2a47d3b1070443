package net.fentenor.chatvote;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.electronwill.nightconfig.toml.TomlParser;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class ConfigTest extends GameTest {
    /** Where the spec is saved: the config folder of the JVM's first game folder. */
    public static Path file(ModConfigSpec spec) throws Exception {
        Field field = ModConfigSpec.class.getDeclaredField("file");
        field.setAccessible(true);
        return (Path) field.get(spec);
    }

    public static Object inFile(ModConfigSpec spec, String path) throws Exception {
        try (Reader reader = Files.newBufferedReader(file(spec))) {
            return new TomlParser().parse(reader).get(path);
        }
    }

    /** Defaults, in the file too, as a start without the file loads them. */
    public static void resetToDefaults(ModConfigSpec spec) throws Exception {
        Files.delete(file(spec));
        spec.load(file(spec));
    }

    @AfterEach
    void restoreConfigs() throws Exception {
        resetToDefaults(ServerConfig.SPEC);
        resetToDefaults(ClientConfig.SPEC);
    }

    @Test
    void configsRegisteredWrittenAndRead() throws Exception {
        Path common = file(ServerConfig.SPEC), client = file(ClientConfig.SPEC);
        assertTrue(common.endsWith(Path.of("config", "chatvote-common.toml")) && Files.exists(common));
        assertTrue(client.equals(common.resolveSibling("chatvote-client.toml")) && Files.exists(client));

        ServerConfig.TRUSTED_PLAYERS.set("Alex Bob");
        ServerConfig.SPEC.save();
        assertEquals("Alex Bob", inFile(ServerConfig.SPEC, "server.trustedPlayers"));
        ClientConfig.setFilterAuthor("Alex");
        assertEquals("Alex", inFile(ClientConfig.SPEC, "client.sorting.filterAuthor"));

        // Values edited in the files are what a start (the loader registering the configs) reads.
        Files.writeString(common, "[server]\ndiscordTitlePrefix = \"Vote:\"\n");
        Files.writeString(client, "[client]\nshowPauseButton = false\n");
        ModContainer container = new ModContainer(ChatVote.MODID, common.getParent().getParent());
        container.registerConfig(ModConfig.Type.COMMON, ServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        assertEquals(List.of("Title prefix: Vote:"), run("/vote discord title"));
        assertFalse(ClientConfig.SHOW_PAUSE_BUTTON.get());
    }
}
