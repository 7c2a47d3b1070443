/*
 * Holds the Discord webhook URL and forwards poll sends and edits to DiscordWebhookManager, and an
 * empty URL turns both into no-ops. loadFromConfig reads the URL from server config, while
 * setWebhookUrl also writes it back and saves the config. sendPoll stores the returned message id
 * on the poll, and updatePoll needs that id to edit the same Discord message, so a poll must be
 * sent successfully before it can be updated.
 */
package net.fentenor.chatvote.discord;

import net.fentenor.chatvote.ServerConfig;
import net.fentenor.chatvote.server.PollData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscordIntegrationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DiscordIntegrationManager.class);

    private static DiscordIntegrationManager instance;
    /**
     * Starts empty, so every send is skipped until loadFromConfig or setWebhookUrl provides a URL.
     */
    private String webhookUrl = "";

    private DiscordIntegrationManager() {}

    public static DiscordIntegrationManager getInstance() {
        if (instance == null) {
            instance = new DiscordIntegrationManager();
        }
        return instance;
    }

    public void loadFromConfig() {
        webhookUrl = ServerConfig.DISCORD_WEBHOOK_URL.get();

        LOGGER.info("Discord webhook URL loaded from config: {}",
                webhookUrl.isEmpty() ? "disabled" : "enabled");
    }

    public void setWebhookUrl(String url) {
        this.webhookUrl = url;

        // Saving the spec persists the URL, so loadFromConfig later returns the same value.
        ServerConfig.DISCORD_WEBHOOK_URL.set(url);
        ServerConfig.SPEC.save();

        LOGGER.info("Discord webhook URL updated to: {}",
                url.isEmpty() ? "disabled" : "enabled");
    }

    public void sendPoll(PollData poll) {
        if (webhookUrl.isEmpty()) {
            LOGGER.debug("Discord webhook not configured, skipping poll send");
            return;
        }

        // A null result means the send failed, and the poll then keeps no message id.
        String messageId = DiscordWebhookManager.sendPollMessage(poll, webhookUrl);

        if (messageId != null) {
            poll.discordMessageId = messageId;
            LOGGER.info("Poll {} sent to Discord with message ID {}",
                    poll.shortId, messageId);
        } else {
            LOGGER.warn("Failed to send poll {} to Discord", poll.shortId);
        }
    }

    public void updatePoll(PollData poll) {
        if (webhookUrl.isEmpty()) {
            LOGGER.debug("Discord webhook not configured, skipping poll update");
            return;
        }

        // A poll that was never sent, or whose send failed, has no id and cannot be edited.
        if (poll.discordMessageId == null || poll.discordMessageId.isEmpty()) {
            LOGGER.warn("Poll {} has no Discord message ID, cannot update", poll.shortId);
            return;
        }

        boolean success = DiscordWebhookManager.updatePollMessage(
                poll, webhookUrl, poll.discordMessageId);

        if (success) {
            LOGGER.debug("Poll {} updated in Discord", poll.shortId);
        } else {
            LOGGER.warn("Failed to update poll {} in Discord", poll.shortId);
        }
    }

    public boolean isEnabled() {
        return !webhookUrl.isEmpty();
    }
}
