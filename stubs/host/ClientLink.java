/*
 * Stand-in for the game's client connection: the client end of one player's connection to the
 * integrated server. Not part of the mod; host wiring only.
 */
package host;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public abstract class ClientLink {
    /** The link of the game's own client (Minecraft.getInstance()), set when the local player joins. */
    public static ClientLink local;

    /** The server-side player this client plays as (the sender of its serverbound payloads). */
    public abstract ServerPlayer serverPlayer();

    /** The client-side player: IPayloadContext.player() for clientbound handlers. */
    public abstract Player clientPlayer();

    /** A system message from the server: posted as ClientChatReceivedEvent (system), then shown unless cancelled. */
    public abstract void systemMessage(Component message);

    /** A player's chat message: posted as ClientChatReceivedEvent (not system), then shown unless cancelled. */
    public abstract void playerChat(Component message, ServerPlayer sender);
}
