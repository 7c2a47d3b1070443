// Stand-in for the loader and the integrated server (no Minecraft or NeoForge here): loads the mod once, starts servers, joins players.
package host;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class GameHost {
    private static final String MOD_ID = "chatvote";
    private static final String MOD_PACKAGE = "net/fentenor/chatvote";
    private static final String LOCAL_NAME = "Dev";

    private static boolean modLoaded;
    private static GameHost running;

    private final MinecraftServer server;
    private final ServerPlayer localPlayer;
    private boolean stopped;

    /** Loads the mod (first call in the JVM only), stops a host still running, then starts a server on gameDir with "Dev" logged in. */
    public static GameHost start(Path gameDir, int localOpLevel) {
        if (running != null) running.stop();
        if (!modLoaded) {
            loadMod(gameDir);
            modLoaded = true;
        }
        running = new GameHost(gameDir, localOpLevel);
        return running;
    }

    private GameHost(Path gameDir, int localOpLevel) {
        server = new MinecraftServer(gameDir);
        server.setOpLevel(LOCAL_NAME, localOpLevel);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        localPlayer = join(LOCAL_NAME, true);
        tickClient();
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer localPlayer() {
        return localPlayer;
    }

    /** The online player with this name; a player without a client joins the first time he is named. */
    public ServerPlayer player(String name) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.getGameProfile().getName().equals(name)) return player;
        }
        return join(name, false);
    }

    public void setOp(String name, int level) {
        server.setOpLevel(name, level);
    }

    public void command(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public void chat(ServerPlayer sender, String message) {
        Component line = Component.literal("<" + sender.getGameProfile().getName() + "> " + message);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.clientLink != null) player.clientLink.playerChat(line, sender);
        }
    }

    public void tickClient() {
        // One Post event per call and no Pre, whereas the game posts ClientTickEvent.Pre and Post
        // around every client tick, twenty ticks a second.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Saves the world's changed data and takes the client off the server. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.stop();
        Minecraft.getInstance().leaveServer();
        if (running == this) running = null;
    }

    private ServerPlayer join(String name, boolean withClient) {
        // Offline-mode UUID from the name, so a player keeps his UUID across restarts.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, new GameProfile(id, name));
        server.getPlayerList().addPlayer(player);
        server.getProfileCache().add(player.getGameProfile());
        if (withClient) Minecraft.getInstance().joinServer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** What the loader does once: builds the mod bus, constructs the mod, registers its subscribers, posts setup. */
    private static void loadMod(Path gameDir) {
        ModContainer container = new ModContainer(MOD_ID, gameDir);
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> classes = modClasses();
        try {
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(Mod.class)) {
                    // Only a public constructor taking (IEventBus, ModContainer) is looked up,
                    // whereas NeoForge also accepts other parameter sets, such as none or one with
                    // Dist; a mod class without this one fails with "Could not construct the mod".
                    type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
                }
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("The mod's constructor failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct the mod", e);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                // Each event is posted on one bus only, so registering on both is safe.
                modBus.register(type);
                NeoForge.EVENT_BUS.register(type);
            }
        }
        modBus.post(new FMLCommonSetupEvent());
        // Both setup events are posted whatever the side, whereas the loader posts
        // FMLClientSetupEvent only on a physical client.
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
    }

    /** The mod's classes, from each classpath directory or jar that holds its package. */
    private static List<Class<?>> modClasses() {
        ClassLoader loader = GameHost.class.getClassLoader();
        Set<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(MOD_PACKAGE))) {
                if (url.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(MOD_PACKAGE + "/")) addClassName(names, entry.getName());
                        }
                    }
                } else {
                    Path root = Path.of(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.forEach(file -> addClassName(names, MOD_PACKAGE + "/" + root.relativize(file).toString().replace('\\', '/')));
                    }
                }
            }
            List<Class<?>> classes = new ArrayList<>();
            for (String name : names) classes.add(Class.forName(name, false, loader));
            return classes;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not scan the mod's classes", e);
        }
    }

    private static void addClassName(Set<String> names, String path) {
        if (path.endsWith(".class")) names.add(path.substring(0, path.length() - ".class".length()).replace('/', '.'));
    }
}
