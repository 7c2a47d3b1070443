/*
 * Bootstraps the mod under the chatvote ID by wiring listeners onto two buses. Lifecycle and
 * payload registration go on the mod event bus, and command registration plus the annotated
 * server-start and login handlers go on the game bus. The common and client config specs are
 * registered with the mod container. Payloads are registered in one pass as client-to-server or
 * server-to-client channels, each with its own stream codec and a static handle method. At server
 * start the poll manager is initialised with the server, and the same manager is then asked, on
 * each player login, to send that player's offline polls.
 */
package net.fentenor.chatvote;

import com.mojang.logging.LogUtils;

import net.fentenor.chatvote.command.VoteCommand;
import net.fentenor.chatvote.network.CreatePollPayload;
import net.fentenor.chatvote.network.OfflinePollsPayload;
import net.fentenor.chatvote.network.OpenGuiPayload;
import net.fentenor.chatvote.network.OpenHelpPayload;
import net.fentenor.chatvote.network.PlayerListPayload;
import net.fentenor.chatvote.network.PollDetailsPayload;
import net.fentenor.chatvote.network.PollDetailsRequestPayload;
import net.fentenor.chatvote.network.PollListPayload;
import net.fentenor.chatvote.network.RequestPlayerListPayload;
import net.fentenor.chatvote.network.SettingsPayload;
import net.fentenor.chatvote.network.VotePayload;
import net.fentenor.chatvote.server.ServerPollManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(ChatVote.MODID)
public class ChatVote {
    public static final String MODID = "chatvote";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Mod-bus listeners fire during loading, while NeoForge.EVENT_BUS carries game events such as
     * commands, server start and logins.
     */
    public ChatVote(IEventBus modEventBus, ModContainer modContainer) {
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerPayloads);

        // COMMON configs are loaded on both sides and hold the server rules, while the CLIENT
        // config is loaded only on the physical client.
        modContainer.registerConfig(ModConfig.Type.COMMON, ServerConfig.SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);

        // registerCommands has no @SubscribeEvent annotation, so it must be added by method
        // reference; register(this) on the next line only picks up the annotated instance methods.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        NeoForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("ChatVote common setup complete");
    }

    private void registerCommands(RegisterCommandsEvent event) {
        VoteCommand.register(event.getDispatcher());
    }

    /**
     * playToServer channels are sent by the client and handled on the server, and playToClient
     * channels go the other way. The details and player-list channels come in request/response
     * pairs across the two directions.
     */
    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(MODID);

        registrar.playToServer(CreatePollPayload.ID, CreatePollPayload.STREAM_CODEC,
                (payload, context) -> CreatePollPayload.handle(payload, context));

        registrar.playToServer(VotePayload.ID, VotePayload.STREAM_CODEC,
                (payload, context) -> VotePayload.handle(payload, context));

        registrar.playToClient(OpenGuiPayload.ID, OpenGuiPayload.STREAM_CODEC,
                (payload, context) -> OpenGuiPayload.handle(payload, context));

        registrar.playToClient(PollListPayload.ID, PollListPayload.STREAM_CODEC,
                (payload, context) -> PollListPayload.handle(payload, context));

        registrar.playToServer(PollDetailsRequestPayload.ID, PollDetailsRequestPayload.STREAM_CODEC,
                (payload, context) -> PollDetailsRequestPayload.handle(payload, context));

        registrar.playToClient(PollDetailsPayload.ID, PollDetailsPayload.STREAM_CODEC,
                (payload, context) -> PollDetailsPayload.handle(payload, context));

        registrar.playToServer(SettingsPayload.ID, SettingsPayload.STREAM_CODEC,
                (payload, context) -> SettingsPayload.handle(payload, context));

        registrar.playToClient(OfflinePollsPayload.ID, OfflinePollsPayload.STREAM_CODEC,
                (payload, context) -> OfflinePollsPayload.handle(payload, context));

        registrar.playToServer(RequestPlayerListPayload.ID, RequestPlayerListPayload.STREAM_CODEC,
                (payload, context) -> RequestPlayerListPayload.handle(payload, context));
        registrar.playToClient(PlayerListPayload.ID, PlayerListPayload.STREAM_CODEC,
                (payload, context) -> PlayerListPayload.handle(payload, context));
        registrar.playToClient(OpenHelpPayload.ID, OpenHelpPayload.STREAM_CODEC,
                (payload, context) -> OpenHelpPayload.handle(payload, context));
    }

    /**
     * Runs once per server start, before any player can log in, and hands the server instance to
     * the poll manager.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("Server starting – initializing poll manager");
        ServerPollManager.init(event.getServer());
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof guard narrows the logged-in player to ServerPlayer, which is the type
        // sendOfflinePolls takes, and skips any other player type.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerPollManager.getInstance().sendOfflinePolls(player);
        }
    }
}
