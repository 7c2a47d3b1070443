// Stand-in for Minecraft's client (no game here): the local player, the open screen, chat, sounds and the connection to the integrated server.
package net.minecraft.client;

import java.net.URL;
import java.util.Optional;

import host.ClientLink;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;

public class Minecraft {
    /** The GUI size every screen is opened at. */
    public static final int GUI_WIDTH = 854;
    public static final int GUI_HEIGHT = 480;

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    private ClientPacketListener connection;
    private final ResourceManager resourceManager = new ResourceManager();
    private final LanguageManager languageManager = new LanguageManager();
    private final SoundManager soundManager = new SoundManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Closes the open screen (removed()), then opens the given one (null for none) at the GUI size. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Null while not connected to a server. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Host: this client plays as the given server player from now on. */
    public void joinServer(ServerPlayer serverPlayer) {
        connection = new ClientPacketListener(this, serverPlayer);
        player = new LocalPlayer(serverPlayer);
        level = new ClientLevel(serverPlayer.getServer());
        serverPlayer.clientLink = connection;
        ClientLink.local = connection;
    }

    /** Host: closes the screen and leaves the server. */
    public void leaveServer() {
        setScreen(null);
        if (connection != null && connection.serverPlayer().clientLink == connection) {
            connection.serverPlayer().clientLink = null;
        }
        if (ClientLink.local == connection) ClientLink.local = null;
        connection = null;
        player = null;
        level = null;
    }

    /** The game's resource manager (in the game: net.minecraft.server.packs.resources.ResourceManager); here it reads the classpath. */
    public static class ResourceManager {
        /** The file assets/<namespace>/<path> on the classpath, if there is one. */
        public Optional<Resource> getResource(ResourceLocation location) {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            URL url = Minecraft.class.getClassLoader().getResource(path);
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        }
    }
}
