// Stand-in for Minecraft's GameProfileCache (no game here): the profiles of players who have joined, by name.
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import com.mojang.authlib.GameProfile;

public class GameProfileCache {
    // Read by the mod through reflection (RequestPlayerListPayload), so name and type stay as they are.
    private final Map<String, GameProfile> profilesByName = new HashMap<>();

    /** Host wiring: remembers a joining player's profile under its name as given. */
    public void add(GameProfile profile) {
        profilesByName.put(profile.getName(), profile);
    }

    /** The profile with exactly this name, if that player has joined. */
    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(profilesByName.get(name));
    }
}
