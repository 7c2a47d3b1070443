/*
 * Registers the /vote command tree with Brigadier. Each subcommand goes to the ServerPollManager
 * singleton, to a payload sent to the calling player's client, or to the Discord settings in
 * ServerConfig. Every handler first gets the source's ServerPlayer and returns 0 when the source
 * is not a player, so none of these commands run from the console. The poll branches (list,
 * create, results, help, delete, vote, details) pass the work to the manager or send a payload.
 * The discord branch reads and writes config values behind an operator level 4 check and saves the
 * spec after each write. Short poll ids tie the parts together: POLL_IDS offers them as
 * completions, and results, delete, details and the two-argument vote form pass them back to the
 * manager.
 */
package net.fentenor.chatvote.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

import net.fentenor.chatvote.ServerConfig;
import net.fentenor.chatvote.discord.DiscordLocalization;
import net.fentenor.chatvote.discord.DiscordWebhookManager;
import net.fentenor.chatvote.network.OpenGuiPayload;
import net.fentenor.chatvote.network.OpenHelpPayload;
import net.fentenor.chatvote.network.PollDetailsPayload;
import net.fentenor.chatvote.network.PollListPayload;
import net.fentenor.chatvote.server.PollData;
import net.fentenor.chatvote.server.ServerPollManager;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class VoteCommand {
    /**
     * Suggestion provider shared by results, delete and details. On each tab-completion request it
     * asks the manager for the current poll list, so suggestions match the polls that exist while
     * the player is typing. Nothing is cached between requests, and buildFuture() completes at
     * once with whatever was collected. An empty poll list simply yields no suggestions.
     */
    private static final SuggestionProvider<CommandSourceStack> POLL_IDS = (context, builder) -> {
        List<PollListPayload.PollEntry> polls = ServerPollManager.getInstance().getPollList();
        for (PollListPayload.PollEntry poll : polls) {
            // Only the short id is offered, which is the same string the id arguments below pass
            // to the manager.
            builder.suggest(poll.shortId());
        }
        return builder.buildFuture();
    };
    
    /**
     * Builds the whole tree under one literal root, vote, and registers it with a single
     * dispatcher.register call. Handlers call ServerPollManager.getInstance() and read
     * ServerConfig values when they execute, not when the tree is built, so later poll or config
     * changes are seen by later commands. Each handler returns 1 on success and 0 on failure, and
     * Brigadier reports that as the command's result.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands
            .literal("vote")
            .executes(ctx -> {
                // Bare /vote. getPlayer() returns null for non-player sources such as the console,
                // so the list is only sent to a real player.
                ServerPlayer player = ctx.getSource().getPlayer();
                if (player != null) {
                    List<PollListPayload.PollEntry> entries = ServerPollManager.getInstance().getPollList();
                    // The list is fetched fresh on every call and goes out whole in one
                    // PollListPayload, with its flag argument set to true on this path.
                    PacketDistributor.sendToPlayer(player, new PollListPayload(entries, true));
                } else {
                    // sendFailure shows the message to the source in red, and returning 0 marks
                    // the command as failed.
                    ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                    return 0;
                }
                return 1;
            })
            .then(Commands.literal("create")
                .executes(ctx -> {
                    // The create branch checks the player first and then the manager's permission
                    // rule. Only after both pass does it send a payload. This branch stores
                    // nothing on the server.
                    ServerPlayer player = ctx.getSource().getPlayer();
                    if (player == null) {
                        ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                        return 0;
                    }
                    
                    // Проверяем разрешение на создание опроса
                    if (!ServerPollManager.getInstance().canCreatePoll(player)) {
                        // A refusal returns 0 before any payload is sent, so the client gets
                        // nothing.
                        ctx.getSource().sendFailure(Component.translatable("command.vote.create.no_permission"));
                        return 0;
                    }
                    
                    // OpenGuiPayload is built with no arguments, so the packet itself is the whole
                    // request.
                    PacketDistributor.sendToPlayer(player, new OpenGuiPayload());
                    return 1;
                })
            )
            .then(Commands.literal("results")
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests(POLL_IDS)
                    .executes(ctx -> {
                        // Handles results followed by an id. When the id is omitted, the executes
                        // on the literal node below runs instead.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) {
                            ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                            return 0;
                        }
                        
                        // word() accepts one unquoted token of letters, digits and _ - . +, so a
                        // short id cannot contain spaces. The id is passed to printResults as
                        // typed, together with the player who gets the reply.
                        String id = StringArgumentType.getString(ctx, "id");
                        ServerPollManager.getInstance().printResults(player, id);
                        return 1;
                    })
                )
                .executes(ctx -> {
                    // Handles results with no id. It uses the one-argument printResults overload,
                    // so which poll is reported is decided inside the manager.
                    ServerPlayer player = ctx.getSource().getPlayer();
                    if (player == null) {
                        ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                        return 0;
                    }
                    ServerPollManager.getInstance().printResults(player);
                    return 1;
                })
            )
            .then(Commands.literal("help")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayer();
                    if (player != null) {
                        // OpenHelpPayload is built with no arguments, and the help content is not
                        // sent from here.
                        PacketDistributor.sendToPlayer(player, new OpenHelpPayload());
                    } else {
                        ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                        return 0;
                    }
                    return 1;
                })
            )
            .then(Commands.literal("delete")
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests(POLL_IDS)
                    .executes(ctx -> {
                        // Deletes a single poll by its short id.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) {
                            ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                            return 0;
                        }
                        
                        String id = StringArgumentType.getString(ctx, "id");
                        // deletePollByShortId receives both the id and the player, so any
                        // ownership or not-found handling for single deletes happens there. Its
                        // boolean becomes the command result, 1 for true and 0 for false. Unlike
                        // delete all, this branch makes no level-4 check of its own.
                        return ServerPollManager.getInstance().deletePollByShortId(id, player) ? 1 : 0;
                    })
                )
                .then(Commands.literal("all")
                    .executes(ctx -> {
                        // Brigadier picks a matching literal before trying an argument, so /vote
                        // delete all always reaches this handler and never the id handler with the
                        // id "all".
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) {
                            ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                            return 0;
                        }
                        
                        // Проверяем права администратора
                        if (!ctx.getSource().hasPermission(4)) {
                            // Level 4 is Minecraft's highest operator level. The refusal goes to
                            // the player as a red system message rather than through sendFailure,
                            // and it returns 0 before anything is deleted.
                            player.sendSystemMessage(Component.translatable("command.vote.delete.all.no_permission").withStyle(ChatFormatting.RED));
                            return 0;
                        }
                        
                        // The player is passed along, so any reply about the mass deletion comes
                        // from deleteAllPolls.
                        ServerPollManager.getInstance().deleteAllPolls(player);
                        return 1;
                    })
                )
            )
            .then(Commands.argument("option", IntegerArgumentType.integer(0))
                .executes(ctx -> {
                    // integer(0) rejects negative values at parse time but sets no upper bound.
                    // For example, /vote 7 on a three-option poll still calls castVote(player, 7).
                    // This argument sits beside the literal subcommands. Brigadier tries a
                    // matching literal first, and words such as create could not parse as integers
                    // anyway.
                    int optionIndex = IntegerArgumentType.getInteger(ctx, "option");
                    ServerPlayer player = ctx.getSource().getPlayer();
                    if (player == null) {
                        ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                        return 0;
                    }
                    // This overload names no poll, so the manager chooses the target poll itself.
                    ServerPollManager.getInstance().castVote(player, optionIndex);
                    return 1;
                })
                // The form the chat announcement's option lines run: the index, then the poll.
                .then(Commands.argument("id", StringArgumentType.word())
                    .executes(ctx -> {
                        // The two-argument vote form. Unlike results, delete and details, its id
                        // argument has no POLL_IDS suggestions.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) {
                            ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                            return 0;
                        }
                        // The arguments are reordered for the call. The command reads the index
                        // and then the id, but castVote takes player, id, index, so /vote 2 ab12
                        // becomes castVote(player, "ab12", 2).
                        ServerPollManager.getInstance().castVote(player, StringArgumentType.getString(ctx, "id"), IntegerArgumentType.getInteger(ctx, "option"));
                        return 1;
                    })
                )
            )
            .then(Commands.literal("details")
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests(POLL_IDS)
                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) {
                            ctx.getSource().sendFailure(Component.translatable("command.vote.error.only_player"));
                            return 0;
                        }
                        
                        // The short id is looked up here rather than in the manager, so the
                        // not-found case is handled by this handler.
                        String shortId = StringArgumentType.getString(ctx, "id");
                        PollData poll = ServerPollManager.getInstance().getPollByShortId(shortId);
                        
                        // A null result means no poll has this short id. That is reported with the
                        // chat.vote.poll_not_found key and result 0, and no payload is sent.
                        if (poll == null) {
                            ctx.getSource().sendFailure(Component.translatable("chat.vote.poll_not_found"));
                            return 0;
                        }
                        
                        // The arguments are positional and must match the PollDetailsPayload
                        // constructor's parameter order exactly. A swap between two fields of the
                        // same type would still compile but would carry the wrong data. The poll's
                        // public fields are passed as they are.
                        PollDetailsPayload response = new PollDetailsPayload(
                            poll.id,
                            poll.shortId,
                            poll.question,
                            poll.options,
                            poll.creatorUUID,
                            poll.creatorName,
                            poll.votes,
                            poll.endTime,
                            poll.isPlayerVote,
                            poll.playerVotes
                        );
                        PacketDistributor.sendToPlayer(player, response);
                        return 1;
                    })
                )
            )
            .then(Commands.literal("discord")
                .executes(ctx -> {
                    // Bare /vote discord prints every Discord setting.
                    ServerPlayer player = ctx.getSource().getPlayer();
                    // A non-player source gets result 0 with no message here, unlike the poll
                    // branches, which call sendFailure.
                    if (player == null) return 0;
                    
                    // Every discord handler repeats this level-4 check inside its own executes
                    // instead of putting requires() on the node. As a result the subcommands are
                    // still suggested to all players and only fail when run.
                    if (!ctx.getSource().hasPermission(4)) {
                        player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                        return 0;
                    }
                    
                    // A gold header line comes first, followed by one aqua line per setting.
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.header").withStyle(ChatFormatting.GOLD));
                    // When the stored URL is empty, the disabled label is shown instead of the
                    // URL. getString() resolves that label on the server into plain text before it
                    // is inserted into the outer translatable, so the client does not translate it
                    // again. A non-empty URL is shown in full.
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.webhook", 
                        ServerConfig.DISCORD_WEBHOOK_URL.get().isEmpty() ? 
                            Component.translatable("command.vote.discord.settings.disabled").getString() : 
                            ServerConfig.DISCORD_WEBHOOK_URL.get()).withStyle(ChatFormatting.AQUA));
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.language", 
                        ServerConfig.DISCORD_LANGUAGE.get()).withStyle(ChatFormatting.AQUA));
                    // Integer.toHexString prints lowercase hex without leading zeros. A stored
                    // 0x00AAFF is shown as #aaff, and 0 is shown as #0.
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.color_active", 
                        "#" + Integer.toHexString(ServerConfig.DISCORD_EMBED_COLOR_ACTIVE.get())).withStyle(ChatFormatting.AQUA));
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.color_expired", 
                        "#" + Integer.toHexString(ServerConfig.DISCORD_EMBED_COLOR_EXPIRED.get())).withStyle(ChatFormatting.AQUA));
                    // Booleans are mapped to the shared enabled and disabled labels, which are
                    // resolved to text on the server as with the webhook line.
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.bar", 
                        ServerConfig.DISCORD_SHOW_PROGRESS_BAR.get() ? 
                            Component.translatable("command.vote.discord.settings.enabled").getString() : 
                            Component.translatable("command.vote.discord.settings.disabled").getString()).withStyle(ChatFormatting.AQUA));
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.compact", 
                        ServerConfig.DISCORD_COMPACT_MODE.get() ? 
                            Component.translatable("command.vote.discord.settings.enabled").getString() : 
                            Component.translatable("command.vote.discord.settings.disabled").getString()).withStyle(ChatFormatting.AQUA));
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.emoji", 
                        ServerConfig.DISCORD_EMOJI_PREFIX.get()).withStyle(ChatFormatting.AQUA));
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.title", 
                        ServerConfig.DISCORD_TITLE_PREFIX.get()).withStyle(ChatFormatting.AQUA));
                    // The interval is shown as the raw number of seconds from the config.
                    player.sendSystemMessage(Component.translatable("command.vote.discord.settings.update_interval", 
                        ServerConfig.DISCORD_UPDATE_INTERVAL_SECONDS.get()).withStyle(ChatFormatting.AQUA));
                    
                    // Returns 1 after sending the header and nine setting lines. Nothing is
                    // changed.
                    return 1;
                })
                .then(Commands.literal("webhook")
                    .then(Commands.argument("url", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            // Sets or clears the webhook URL.
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // greedyString takes the rest of the input, spaces included, so the
                            // URL is stored exactly as typed after webhook.
                            String url = StringArgumentType.getString(ctx, "url");
                            
                            // The empty case clears the webhook without sending a test. It follows
                            // the same order as the set branch: config value, then SPEC.save(),
                            // then updateWebhookUrl.
                            if (url.isEmpty()) {
                                ServerConfig.DISCORD_WEBHOOK_URL.set("");
                                ServerConfig.SPEC.save();
                                ServerPollManager.getInstance().updateWebhookUrl("");
                                player.sendSystemMessage(Component.translatable("command.vote.discord.webhook.disabled").withStyle(ChatFormatting.GREEN));
                            } else {
                                // The test comes first. Only when sendTestMessage returns true are
                                // the config value, the saved file and the manager updated. When
                                // it returns false, nothing is written, the stored URL is left as
                                // it was, and the result is 0.
                                boolean success = DiscordWebhookManager.sendTestMessage(url);
                                if (success) {
                                    ServerConfig.DISCORD_WEBHOOK_URL.set(url);
                                    ServerConfig.SPEC.save();
                                    ServerPollManager.getInstance().updateWebhookUrl(url);
                                    // The confirmation echoes the new URL back to the player.
                                    player.sendSystemMessage(Component.translatable("command.vote.discord.webhook.set", url).withStyle(ChatFormatting.GREEN));
                                } else {
                                    player.sendSystemMessage(Component.translatable("command.vote.discord.webhook.test_failed").withStyle(ChatFormatting.RED));
                                    return 0;
                                }
                            }
                            
                            return 1;
                        })
                    )
                )
                .then(Commands.literal("color")
                    .then(Commands.literal("active")
                        .executes(ctx -> {
                            // Without a color argument, the active color is only read and printed.
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // The same unpadded hex formatting as the settings view, for example
                            // #ff00 for 0x00FF00.
                            player.sendSystemMessage(Component.translatable("command.vote.discord.color.active.current", "#" + Integer.toHexString(ServerConfig.DISCORD_EMBED_COLOR_ACTIVE.get())).withStyle(ChatFormatting.AQUA));
                            return 1;
                        })
                        .then(Commands.argument("color", IntegerArgumentType.integer(0, 0xFFFFFF))
                            .executes(ctx -> {
                                ServerPlayer player = ctx.getSource().getPlayer();
                                if (player == null) return 0;
                                
                                if (!ctx.getSource().hasPermission(4)) {
                                    player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                    return 0;
                                }
                                
                                int color = IntegerArgumentType.getInteger(ctx, "color");
                                // Only the config is written and saved. Unlike webhook and
                                // interval changes, no ServerPollManager method is called after
                                // this write.
                                ServerConfig.DISCORD_EMBED_COLOR_ACTIVE.set(color);
                                ServerConfig.SPEC.save();
                                player.sendSystemMessage(Component.translatable("command.vote.discord.color.active.set", "#" + Integer.toHexString(color)).withStyle(ChatFormatting.GREEN));
                                return 1;
                            })
                        )
                    )
                    .then(Commands.literal("expired")
                        .executes(ctx -> {
                            // The expired color follows the same read-only rule when no argument
                            // is given.
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            player.sendSystemMessage(Component.translatable("command.vote.discord.color.expired.current", "#" + Integer.toHexString(ServerConfig.DISCORD_EMBED_COLOR_EXPIRED.get())).withStyle(ChatFormatting.AQUA));
                            return 1;
                        })
                        .then(Commands.argument("color", IntegerArgumentType.integer(0, 0xFFFFFF))
                            .executes(ctx -> {
                                // The expired color has the same bounds and decimal-only input as
                                // the active one.
                                ServerPlayer player = ctx.getSource().getPlayer();
                                if (player == null) return 0;
                                
                                if (!ctx.getSource().hasPermission(4)) {
                                    player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                    return 0;
                                }
                                
                                // For example, 8421504 is stored as 0x808080 and echoed as
                                // #808080.
                                int color = IntegerArgumentType.getInteger(ctx, "color");
                                ServerConfig.DISCORD_EMBED_COLOR_EXPIRED.set(color);
                                ServerConfig.SPEC.save();
                                player.sendSystemMessage(Component.translatable("command.vote.discord.color.expired.set", "#" + Integer.toHexString(color)).withStyle(ChatFormatting.GREEN));
                                return 1;
                            })
                        )
                    )
                )
                .then(Commands.literal("bar")
                    .executes(ctx -> {
                        // Without on or off, bar only reports the current value.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) return 0;
                        
                        if (!ctx.getSource().hasPermission(4)) {
                            player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                            return 0;
                        }
                        
                        player.sendSystemMessage(Component.translatable("command.vote.discord.bar.current", 
                            ServerConfig.DISCORD_SHOW_PROGRESS_BAR.get() ? 
                                Component.translatable("command.vote.discord.settings.enabled").getString() : 
                                Component.translatable("command.vote.discord.settings.disabled").getString()).withStyle(ChatFormatting.AQUA));
                        return 1;
                    })
                    .then(Commands.literal("on")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // on and off are separate literal children. Each writes a fixed value
                            // rather than flipping the current one, so running on twice leaves the
                            // bar on.
                            ServerConfig.DISCORD_SHOW_PROGRESS_BAR.set(true);
                            ServerConfig.SPEC.save();
                            player.sendSystemMessage(Component.translatable("command.vote.discord.bar.enabled").withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                    .then(Commands.literal("off")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // The same write-then-save order as on. No manager call follows.
                            ServerConfig.DISCORD_SHOW_PROGRESS_BAR.set(false);
                            ServerConfig.SPEC.save();
                            player.sendSystemMessage(Component.translatable("command.vote.discord.bar.disabled").withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                )
                .then(Commands.literal("compact")
                    .executes(ctx -> {
                        // compact follows the same read, on and off pattern as bar.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) return 0;
                        
                        if (!ctx.getSource().hasPermission(4)) {
                            player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                            return 0;
                        }
                        
                        player.sendSystemMessage(Component.translatable("command.vote.discord.compact.current", 
                            ServerConfig.DISCORD_COMPACT_MODE.get() ? 
                                Component.translatable("command.vote.discord.settings.enabled").getString() : 
                                Component.translatable("command.vote.discord.settings.disabled").getString()).withStyle(ChatFormatting.AQUA));
                        return 1;
                    })
                    .then(Commands.literal("on")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // A fixed true is written, whatever the current value is.
                            ServerConfig.DISCORD_COMPACT_MODE.set(true);
                            ServerConfig.SPEC.save();
                            player.sendSystemMessage(Component.translatable("command.vote.discord.compact.enabled").withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                    .then(Commands.literal("off")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // A fixed false is written and saved. Nothing else is notified.
                            ServerConfig.DISCORD_COMPACT_MODE.set(false);
                            ServerConfig.SPEC.save();
                            player.sendSystemMessage(Component.translatable("command.vote.discord.compact.disabled").withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                )
                .then(Commands.literal("emoji")
                    .executes(ctx -> {
                        // Without an argument, emoji only prints the stored prefix.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) return 0;
                        
                        if (!ctx.getSource().hasPermission(4)) {
                            player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                            return 0;
                        }
                        
                        player.sendSystemMessage(Component.translatable("command.vote.discord.emoji.current", ServerConfig.DISCORD_EMOJI_PREFIX.get()).withStyle(ChatFormatting.AQUA));
                        return 1;
                    })
                    .then(Commands.argument("emojis", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // greedyString keeps spaces, so several emojis separated by spaces are
                            // stored as one string. The confirmation does not echo the value back.
                            String emojis = StringArgumentType.getString(ctx, "emojis");
                            ServerConfig.DISCORD_EMOJI_PREFIX.set(emojis);
                            ServerConfig.SPEC.save();
                            player.sendSystemMessage(Component.translatable("command.vote.discord.emoji.set").withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                )
                .then(Commands.literal("title")
                    .executes(ctx -> {
                        // Without an argument, title only prints the stored prefix.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) return 0;
                        
                        if (!ctx.getSource().hasPermission(4)) {
                            player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                            return 0;
                        }
                        
                        player.sendSystemMessage(Component.translatable("command.vote.discord.title.current", ServerConfig.DISCORD_TITLE_PREFIX.get()).withStyle(ChatFormatting.AQUA));
                        return 1;
                    })
                    .then(Commands.argument("prefix", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // The whole rest of the line, spaces included, becomes the prefix. It
                            // is stored as typed, with no length or content check here.
                            String prefix = StringArgumentType.getString(ctx, "prefix");
                            ServerConfig.DISCORD_TITLE_PREFIX.set(prefix);
                            ServerConfig.SPEC.save();
                            player.sendSystemMessage(Component.translatable("command.vote.discord.title.set").withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                )
                .then(Commands.literal("language")
                    .executes(ctx -> {
                        // Without an argument, language only prints the stored code.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) return 0;
                        
                        if (!ctx.getSource().hasPermission(4)) {
                            player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                            return 0;
                        }
                        
                        player.sendSystemMessage(Component.translatable("command.vote.discord.language.current", ServerConfig.DISCORD_LANGUAGE.get()).withStyle(ChatFormatting.AQUA));
                        return 1;
                    })
                    .then(Commands.argument("lang", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // The code is lowercased before the check, so EN_US is accepted and
                            // stored as en_us.
                            String lang = StringArgumentType.getString(ctx, "lang").toLowerCase();
                            
                            // Only en_us and ru_ru pass. Anything else is echoed back in lowercase
                            // with result 0, and nothing is written.
                            if (!lang.equals("en_us") && !lang.equals("ru_ru")) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.language.invalid", lang).withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            // The config is written and saved first, and then DiscordLocalization
                            // receives the same lowercased code.
                            ServerConfig.DISCORD_LANGUAGE.set(lang);
                            ServerConfig.SPEC.save();
                            DiscordLocalization.setLanguage(lang);
                            player.sendSystemMessage(Component.translatable("command.vote.discord.language.set", lang).withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                )
                .then(Commands.literal("updateinterval")
                    .executes(ctx -> {
                        // Without an argument, updateinterval only prints the stored value.
                        ServerPlayer player = ctx.getSource().getPlayer();
                        if (player == null) return 0;
                        
                        if (!ctx.getSource().hasPermission(4)) {
                            player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                            return 0;
                        }
                        
                        // Shows the stored value. Setting it also restarts the update task with
                        // it, so it is the interval in use.
                        int current = ServerConfig.DISCORD_UPDATE_INTERVAL_SECONDS.get();
                        player.sendSystemMessage(Component.translatable("command.vote.discord.updateinterval.current", current).withStyle(ChatFormatting.AQUA));
                        return 1;
                    })
                    .then(Commands.argument("seconds", IntegerArgumentType.integer(10, 600))
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayer();
                            if (player == null) return 0;
                            
                            if (!ctx.getSource().hasPermission(4)) {
                                player.sendSystemMessage(Component.translatable("command.vote.discord.no_permission").withStyle(ChatFormatting.RED));
                                return 0;
                            }
                            
                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                            ServerConfig.DISCORD_UPDATE_INTERVAL_SECONDS.set(seconds);
                            ServerConfig.SPEC.save();
                            // The config is written and saved before the manager is told, the same
                            // order as the webhook branch.
                            ServerPollManager.getInstance().updateUpdateInterval(seconds);
                            player.sendSystemMessage(Component.translatable("command.vote.discord.updateinterval.set", seconds).withStyle(ChatFormatting.GREEN));
                            return 1;
                        })
                    )
                )
            )
        );
    }
}
