// Stand-in for Minecraft's Player (no game here): a player's profile, name and permission check.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public abstract class Player {
    private final GameProfile gameProfile;

    protected Player(GameProfile profile) {
        this.gameProfile = profile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public abstract boolean hasPermissions(int level);

    /** The server this player is on; only server-side players have one. */
    public MinecraftServer getServer() {
        return null;
    }
}
