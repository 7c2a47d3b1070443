/*
 * Shows a client-side detail view of one poll from a PollDetailsPayload and lets the viewer vote
 * on it. A poll works in one of two modes. In an option poll, votes() maps each voter UUID to an
 * option index. In a player poll, playerVotes() maps each voter UUID to a chosen player name. init
 * sizes the cards and builds displayOptions; for a player poll the viewer has not voted on, it
 * also adds a name field and button and requests the player list, which setPlayerSuggestions later
 * takes in. render draws the scrollable cards by hand and records the ID label bounds that
 * mouseClicked hit-tests, and mouseClicked repeats render's geometry, so a layout change must be
 * made in both.
 */
package net.fentenor.chatvote.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.fentenor.chatvote.network.PollDetailsPayload;
import net.fentenor.chatvote.network.PollDetailsRequestPayload;
import net.fentenor.chatvote.network.RequestPlayerListPayload;
import net.fentenor.chatvote.network.VotePayload;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Everything except the name field and its vote button is drawn and hit-tested by hand rather than
 * built from widgets. The scroll offset must therefore be applied the same way in render,
 * mouseClicked and mouseScrolled.
 */
public class PollDetailsScreen extends Screen {

    private final PollDetailsPayload payload;
    private final UUID viewer;
    /**
     * hasVoted, votedOption and votedPlayerName do not change while the screen is open; open
     * builds a new instance for each payload.
     */
    private final boolean hasVoted;
    /**
     * -1 when the viewer has not voted or the poll is a player poll; otherwise an index into
     * options().
     */
    private final int votedOption;
    private final String votedPlayerName;
    /**
     * Pixels the card list is shifted up, kept within 0..maxScroll by init and mouseScrolled.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    /**
     * Reset at the start of every render and set when the mouse is over a vote count; it is drawn
     * after the scissor is lifted so it is not clipped.
     */
    private Component hoveredTooltip = null;
    /**
     * Screen-space bounds of the ID label from the last render; all four are zero until the first
     * frame is drawn.
     */
    private int idX, idY, idWidth, idHeight;

    private EditBox playerNameField;
    private StyledButton votePlayerButton;
    /**
     * Until setPlayerSuggestions fills this list it is empty, so every typed name fails
     * validateName.
     */
    private List<String> allPlayerNames = new ArrayList<>();
    /**
     * At most five names from allPlayerNames whose lowercase form starts with the typed text.
     */
    private List<String> suggestions = new ArrayList<>();
    /**
     * Written together by validateName; once it has run, nameError is null only when the name is
     * valid.
     */
    private boolean isNameValid = false;
    private String nameError = null;

    private static final int BG_GRADIENT_TOP = 0xCC0A0A1A;
    private static final int BG_GRADIENT_BOTTOM = 0xCC1A1A3A;
    private static final int ACCENT_COLOR = 0xFF6B8CFF;
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int TEXT_SECONDARY = 0xAAAAAA;
    private static final int CARD_COLOR = 0xAA2A2A3A;
    private static final int CARD_HOVER_COLOR = 0xCC3A4A5A;
    private static final int SHADOW_COLOR = 0x33000000;
    private static final int VOTED_COLOR = 0x55FF55;
    private static final int SCROLLBAR_COLOR = 0x66FFFFFF;
    private static final int SCROLLBAR_BG = 0x33FFFFFF;
    private static final int BUTTON_BG = 0xAA2A2A3A;
    private static final int BUTTON_HOVER = 0xCC3A4A5A;
    private static final int EXPIRED_COLOR = 0xFFAA00;
    private static final int ID_COLOR = 0x66FFAA;
    private static final int TIME_WARNING_COLOR = 0xFF6600;
    private static final int ERROR_COLOR = 0xFF5555;
    private static final int SUGGESTION_BG = 0xCC2A2A3A;
    private static final int SUGGESTION_HOVER = 0xCC4A4A5A;

    private int infoCardWidth;
    private int optCardWidth;
    /**
     * Card sizes in pixels; init lowers optCardHeight to 26 and optCardGap to 4 when there are
     * more than six options.
     */
    private int infoCardHeight = 90;
    private int optCardHeight = 28;
    private int optCardGap = 6;
    /**
     * Half the card width, so centerX - cardXOffset places every card centered on the screen.
     */
    private int cardXOffset;

    private static final int MIN_CARD_WIDTH = 320;
    private static final int MAX_CARD_WIDTH = 480;

    /**
     * Labels of the option cards: options() in an option poll, or in a player poll the distinct
     * names already voted for, sorted.
     */
    private List<String> displayOptions;

    /**
     * Reads the viewer's own vote from whichever map the poll mode uses. In a player poll a null
     * playerVotes() counts as not voted; in an option poll votes() is read without a null check.
     */
    public PollDetailsScreen(PollDetailsPayload payload) {
        super(Component.translatable("gui.chatvote.details.title"));
        this.payload = payload;
        this.viewer = Minecraft.getInstance().player.getUUID();

        if (payload.isPlayerVote()) {
            this.hasVoted = payload.playerVotes() != null && payload.playerVotes().containsKey(viewer);
            this.votedOption = -1;
            this.votedPlayerName = hasVoted ? payload.playerVotes().get(viewer) : null;
        } else {
            this.hasVoted = payload.votes().containsKey(viewer);
            this.votedOption = hasVoted ? payload.votes().get(viewer) : -1;
            this.votedPlayerName = null;
        }
    }

    /**
     * Builds a new screen for the payload and shows it, replacing whatever screen is current.
     */
    public static void open(PollDetailsPayload payload) {
        Minecraft.getInstance().setScreen(new PollDetailsScreen(payload));
    }

    /**
     * An endTime of 0 means the poll has no deadline and never expires; otherwise the poll counts
     * as expired from the moment the local clock reaches endTime.
     */
    private boolean isExpired() {
        long endTime = payload.endTime();
        return endTime != 0 && System.currentTimeMillis() >= endTime;
    }

    @Override
    protected void init() {
        super.init();

        // Cards take three quarters of the width minus 40, clamped to 320..480. On a 600-pixel
        // screen: (600 - 40) * 0.75 = 420. On a 300-pixel screen: 195, which is raised to 320.
        int availableWidth = this.width - 40;
        int cardWidth = Math.max(MIN_CARD_WIDTH, Math.min(MAX_CARD_WIDTH, (int)(availableWidth * 0.75)));
        this.infoCardWidth = cardWidth;
        this.optCardWidth = cardWidth;
        this.cardXOffset = cardWidth / 2;

        // A player poll has no fixed option list, so its cards show only names that already have
        // votes; a name nobody has picked yet can be entered only through the name field.
        if (payload.isPlayerVote()) {
            if (payload.playerVotes() != null) {
                displayOptions = payload.playerVotes().values().stream()
                        .distinct()
                        .sorted()
                        .collect(Collectors.toList());
            } else {
                displayOptions = new ArrayList<>();
            }
        } else {
            displayOptions = payload.options();
        }

        // More than six options shrink each card slot from 34 to 30 pixels so more of them fit.
        if (displayOptions.size() > 6) {
            optCardHeight = 26;
            optCardGap = 4;
        }

        // Total scrolled height is the info card, a 15-pixel gap, one slot per option, and 40 more
        // when the name row is shown. The visible band runs from y 30 to height - 40. Example:
        // eight options with no field on a 300-pixel screen give 105 + 8 * 30 = 345 against 230
        // visible, so maxScroll is 115.
        int contentHeight = infoCardHeight + 15;
        contentHeight += displayOptions.size() * (optCardHeight + optCardGap);

        if (payload.isPlayerVote() && !hasVoted) {
            contentHeight += 40;
        }

        int visibleHeight = this.height - 30 - 40;
        maxScroll = Math.max(0, contentHeight - visibleHeight);
        // init runs again when the window is resized, so the kept offset is clamped to the new
        // maximum.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // The name row sits 60 pixels above the bottom edge, centered as a 150-pixel field, a
        // 10-pixel gap and an 80-pixel button.
        if (payload.isPlayerVote() && !hasVoted) {
            int centerX = this.width / 2;
            int fieldWidth = 150;
            int buttonWidth = 80;
            int totalWidth = fieldWidth + 10 + buttonWidth;
            int startX = centerX - totalWidth / 2;
            int y = this.height - 60;

            playerNameField = new StyledEditBox(
                    this.font, startX, y, fieldWidth, 20,
                    Component.translatable("gui.chatvote.details.enter_player_name"),
                    Component.translatable("gui.chatvote.details.enter_player_name")
            );
            playerNameField.setMaxLength(64);
            // On every edit validateName must run before updateVoteButtonState, because the latter
            // reads isNameValid; suggestions are refreshed last.
            playerNameField.setResponder(text -> {
                validateName(text);
                updateVoteButtonState();
                updateSuggestions(text);
            });
            this.addRenderableWidget(playerNameField);

            votePlayerButton = new StyledButton(
                    startX + fieldWidth + 10, y, buttonWidth, 20,
                    Component.translatable("gui.chatvote.details.vote_player"),
                    btn -> {
                        // Checks the trimmed text and isNameValid once more before sending. The
                        // vote carries -1 as the option index with the name in its place, and a
                        // details request follows. The field is then cleared and the screen
                        // closed.
                        String name = playerNameField.getValue().trim();
                        if (!name.isEmpty() && isNameValid) {
                            PacketDistributor.sendToServer(new VotePayload(payload.pollId(), -1, name));
                            PacketDistributor.sendToServer(new PollDetailsRequestPayload(payload.pollId()));
                            playerNameField.setValue("");
                            onClose();
                        }
                    }
            );
            // Stays disabled until a typed name matches the player list.
            votePlayerButton.active = false;
            this.addRenderableWidget(votePlayerButton);

            // Requested only when the name row exists; setPlayerSuggestions is where a received
            // name list replaces allPlayerNames.
            PacketDistributor.sendToServer(new RequestPlayerListPayload());
        }
    }

    /**
     * Copies the given names. If the field exists, it re-runs the responder's three steps on the
     * current text, so a name typed before the list arrived becomes valid without another edit.
     * With no field it only stores the list.
     */
    public void setPlayerSuggestions(List<String> names) {
        this.allPlayerNames = new ArrayList<>(names);
        if (playerNameField != null) {
            String current = playerNameField.getValue();
            validateName(current);
            updateVoteButtonState();
            updateSuggestions(current);
        }
    }

    /**
     * Compares the trimmed text with allPlayerNames ignoring case. A name typed in a different
     * case is valid, and the vote button then sends it in the typed case. Blank input gets the
     * name_empty error.
     */
    private void validateName(String text) {
        String trimmed = text.trim();
        if (trimmed.isEmpty()) {
            isNameValid = false;
            nameError = Component.translatable("gui.chatvote.error.name_empty").getString();
            return;
        }
        boolean exists = allPlayerNames.stream().anyMatch(name -> name.equalsIgnoreCase(trimmed));
        if (!exists) {
            isNameValid = false;
            nameError = Component.translatable("gui.chatvote.error.player_not_found", trimmed).getString();
        } else {
            isNameValid = true;
            nameError = null;
        }
    }

    /**
     * Active only when the name is valid and non-blank; it does nothing before the button has been
     * created.
     */
    private void updateVoteButtonState() {
        if (votePlayerButton != null) {
            votePlayerButton.active = isNameValid && playerNameField != null && !playerNameField.getValue().trim().isEmpty();
        }
    }

    /**
     * A case-insensitive prefix match, capped at five results; null, empty or blank input clears
     * the list. Example: "ab" against Abc, abd, Xab yields Abc and abd, in list order.
     */
    private void updateSuggestions(String input) {
        if (input == null || input.trim().isEmpty()) {
            suggestions.clear();
            return;
        }
        String lower = input.toLowerCase().trim();
        suggestions = allPlayerNames.stream()
                .filter(name -> name.toLowerCase().startsWith(lower))
                .limit(5)
                .collect(Collectors.toList());
    }

    /**
     * Left empty because render paints its own gradient first and ends by calling super.render,
     * which invokes renderBackground before drawing widgets; the default background there would
     * cover the cards.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Draws in a fixed order. First come the background and title, then the scrolled info and
     * option cards inside a scissor. The scrollbar, tooltip, name-field popup and close button
     * follow in screen space, and the widgets come last through super.render.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fillGradient(0, 0, this.width, this.height, BG_GRADIENT_TOP, BG_GRADIENT_BOTTOM);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 8, ACCENT_COLOR);

        int scrollY = 30;
        int scrollHeight = this.height - 30 - 40;

        hoveredTooltip = null;

        // Clips drawing to the scroll band and shifts it up by scrollOffset. From here on, cards
        // are laid out at unscrolled y values. The pose and scissor are popped before anything
        // fixed is drawn.
        guiGraphics.enableScissor(0, scrollY, this.width, scrollY + scrollHeight);
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(0, -scrollOffset, 0);

        int centerX = this.width / 2;
        int y = scrollY;

        int infoCardX = centerX - cardXOffset;
        guiGraphics.fill(infoCardX + 2, y + 2, infoCardX + infoCardWidth + 2, y + infoCardHeight + 2, SHADOW_COLOR);
        guiGraphics.fill(infoCardX, y, infoCardX + infoCardWidth, y + infoCardHeight, CARD_COLOR);
        guiGraphics.fill(infoCardX, y, infoCardX + infoCardWidth, y + 4, ACCENT_COLOR);

        String prefix = payload.isPlayerVote() ? "👤 " : "❓ ";
        String question = payload.question();
        // The question may use the card width less 60. It is cut 6 pixels shorter still to leave
        // room for the ellipsis, and the prefix is added back after cutting.
        int maxQWidth = infoCardWidth - 60;
        String displayQuestion = prefix + question;
        if (this.font.width(displayQuestion) > maxQWidth) {
            String truncatedQuestion = this.font.plainSubstrByWidth(question, maxQWidth - 6);
            displayQuestion = prefix + truncatedQuestion + "…";
        }
        guiGraphics.drawString(this.font, displayQuestion, infoCardX + 10, y + 10, TEXT_COLOR, false);

        // creatorName may be null; the fallback is a literal, not a translated string.
        String creator = payload.creatorName() != null ? payload.creatorName() : "Unknown";
        guiGraphics.drawString(this.font, "✎ " + creator, infoCardX + 10, y + 30, TEXT_SECONDARY, false);

        String shortId = payload.shortId() != null ? payload.shortId() : "";
        String idLabel = "ID: " + shortId;
        int idTextX = infoCardX + infoCardWidth - 10 - this.font.width(idLabel);
        int idTextY = y + 10;
        // These bounds are recorded every frame so mouseClicked can hit-test the ID label, in
        // screen space like the mouse.
        this.idX = idTextX;
        this.idY = idTextY - scrollOffset;
        this.idWidth = this.font.width(idLabel);
        this.idHeight = this.font.lineHeight;

        guiGraphics.drawString(this.font, idLabel, idTextX, idTextY, ID_COLOR, false);
        // A one-pixel underline on the label's last row.
        guiGraphics.fill(idTextX, idTextY + idHeight - 1, idTextX + idWidth, idTextY + idHeight, ID_COLOR);

        // The time line is drawn only when the poll has a deadline.
        long endTime = payload.endTime();
        boolean expired = isExpired();
        if (endTime != 0) {
            String timeStr = "";
            int timeColor = EXPIRED_COLOR;
            if (expired) {
                timeStr = Component.translatable("gui.chatvote.details.expired").getString();
                timeColor = EXPIRED_COLOR;
            } else {
                // The clock is read again here, so diff can still reach 0 if the deadline passes
                // after isExpired was called; the branch below covers that.
                long diff = endTime - System.currentTimeMillis();
                if (diff <= 0) {
                    timeStr = Component.translatable("gui.chatvote.details.expired").getString();
                    timeColor = EXPIRED_COLOR;
                } else {
                    // Splits the remaining time into days, hours, minutes and seconds, and drops
                    // leading zero units. Example: diff 90,061,000 ms is 90061 s, giving 1 day,
                    // 3661 / 3600 = 1 h, 61 / 60 = 1 m and 1 s, shown as 1d 01h 01m 01s.
                    long seconds = diff / 1000;
                    long days = seconds / 86400;
                    long hours = (seconds % 86400) / 3600;
                    long minutes = (seconds % 3600) / 60;
                    long secs = seconds % 60;

                    if (days > 0) {
                        timeStr = String.format("%dd %02dh %02dm %02ds", days, hours, minutes, secs);
                    } else if (hours > 0) {
                        timeStr = String.format("%02dh %02dm %02ds", hours, minutes, secs);
                    } else if (minutes > 0) {
                        timeStr = String.format("%02dm %02ds", minutes, secs);
                    } else {
                        timeStr = String.format("%02ds", secs);
                    }

                    // With under ten minutes left, the color switches between the warning and
                    // normal colors every 500 ms.
                    if (diff < 600000) {
                        long pulse = (System.currentTimeMillis() / 500) % 2;
                        timeColor = pulse == 0 ? TIME_WARNING_COLOR : EXPIRED_COLOR;
                    } else {
                        timeColor = EXPIRED_COLOR;
                    }
                }
            }
            String prefixTime = Component.translatable("gui.chatvote.details.time_left_prefix").getString();
            String fullTime = prefixTime + " " + timeStr;
            guiGraphics.drawString(this.font, fullTime, infoCardX + 10, y + 50, timeColor, false);
        }

        // Options begin below the info card and a 15-pixel gap, the same start mouseClicked
        // computes as 30 + infoCardHeight + 15.
        y += infoCardHeight + 15;

        int optCardX = centerX - cardXOffset;
        // Counts are shown once the viewer has voted or the poll is over, and vote buttons only
        // when neither holds, so each card shows one or the other.
        boolean showVotes = expired || hasVoted;

        for (int i = 0; i < displayOptions.size(); i++) {
            final int optionIndex = i;
            String opt = displayOptions.get(i);
            int optCardY = y + i * (optCardHeight + optCardGap);
            int cardTop = optCardY - scrollOffset;
            int cardBottom = cardTop + optCardHeight;

            // Cards whose screen span falls completely outside 0..scrollY + scrollHeight are
            // skipped. The scissor clips cards that are only partly outside.
            if (cardBottom < 0 || cardTop > scrollY + scrollHeight) continue;

            // Cards are drawn in scrolled space, so the mouse is shifted by the scroll offset
            boolean isHovered = mouseX >= optCardX && mouseX <= optCardX + optCardWidth
                    && mouseY + scrollOffset >= optCardY && mouseY + scrollOffset <= optCardY + optCardHeight;

            // Player polls match the viewer's vote by name, option polls by index.
            boolean isVoted = false;
            if (hasVoted) {
                if (payload.isPlayerVote()) {
                    isVoted = (votedPlayerName != null && votedPlayerName.equals(opt));
                } else {
                    isVoted = (votedOption == i);
                }
            }

            guiGraphics.fill(optCardX + 2, optCardY + 2, optCardX + optCardWidth + 2, optCardY + optCardHeight + 2, SHADOW_COLOR);
            int bgColor = isVoted ? 0xCC3A5A3A : (isHovered ? CARD_HOVER_COLOR : CARD_COLOR);
            guiGraphics.fill(optCardX, optCardY, optCardX + optCardWidth, optCardY + optCardHeight, bgColor);
            int accentColor = isVoted ? VOTED_COLOR : ACCENT_COLOR;
            if (isHovered && !isVoted) accentColor = 0xFF8AB4FF;
            guiGraphics.fill(optCardX, optCardY, optCardX + 4, optCardY + optCardHeight, accentColor);

            // Numbering is 1-based for display, while the index sent with a vote is 0-based.
            String optionText = (i + 1) + ". " + opt;
            // 80 pixels on the right are kept clear for the vote button or the count.
            int maxTextWidth = optCardWidth - 80;
            if (this.font.width(optionText) > maxTextWidth) {
                optionText = this.font.plainSubstrByWidth(optionText, maxTextWidth - 6) + "…";
            }
            int textX = optCardX + 10;
            // (optCardHeight - 8) / 2 centers an 8-pixel line of text; in a 28-pixel card the text
            // starts 10 pixels down.
            int textY = optCardY + (optCardHeight - 8) / 2;
            guiGraphics.drawString(this.font, optionText, textX, textY, TEXT_COLOR, false);

            if (showVotes) {
                int voteCount;
                if (payload.isPlayerVote()) {
                    // Recounted every frame from the payload map: voters who chose this name, or
                    // voters whose value equals this card's index.
                    voteCount = (int) payload.playerVotes().values().stream().filter(name -> name.equals(opt)).count();
                } else {
                    voteCount = (int) payload.votes().values().stream().filter(v -> v == optionIndex).count();
                }
                String voteStr = "[" + voteCount + "]";
                int voteWidth = this.font.width(voteStr);
                int voteX = optCardX + optCardWidth - 10 - voteWidth;
                int voteY = optCardY + (optCardHeight - 8) / 2;
                // The hover box is 12 pixels tall, a little taller than the text.
                boolean voteHovered = mouseX >= voteX && mouseX <= voteX + voteWidth && mouseY + scrollOffset >= voteY && mouseY + scrollOffset <= voteY + 12;
                if (voteHovered) {
                    // optionIndex is the card's position in displayOptions; buildTooltip maps it
                    // back to a name or an option index.
                    hoveredTooltip = buildTooltip(optionIndex);
                }
                guiGraphics.drawString(this.font, voteStr, voteX, voteY, TEXT_SECONDARY, false);
            }

            // These buttons are only drawn here. mouseClicked handles the clicks and recomputes
            // the same rectangles.
            if (!expired && !hasVoted) {
                int btnX = optCardX + optCardWidth - 70;
                int btnY = optCardY + (optCardHeight - 20) / 2;
                int btnWidth = 60;
                int btnHeight = 20;
                boolean btnHover = mouseX >= btnX && mouseX <= btnX + btnWidth && mouseY + scrollOffset >= btnY && mouseY + scrollOffset <= btnY + btnHeight;
                guiGraphics.fill(btnX + 2, btnY + 2, btnX + btnWidth + 2, btnY + btnHeight + 2, SHADOW_COLOR);
                int bgBtn = btnHover ? BUTTON_HOVER : BUTTON_BG;
                guiGraphics.fill(btnX, btnY, btnX + btnWidth, btnY + btnHeight, bgBtn);
                guiGraphics.fill(btnX, btnY, btnX + btnWidth, btnY + 1, ACCENT_COLOR);
                guiGraphics.fill(btnX, btnY + btnHeight - 1, btnX + btnWidth, btnY + btnHeight, ACCENT_COLOR);
                guiGraphics.fill(btnX, btnY, btnX + 1, btnY + btnHeight, ACCENT_COLOR);
                guiGraphics.fill(btnX + btnWidth - 1, btnY, btnX + btnWidth, btnY + btnHeight, ACCENT_COLOR);

                String btnText = Component.translatable("gui.chatvote.details.vote").getString();
                int tw = this.font.width(btnText);
                guiGraphics.drawString(this.font, btnText, btnX + (btnWidth - tw) / 2, btnY + (btnHeight - 8) / 2, TEXT_COLOR, true);
            }
        }

        guiGraphics.pose().popPose();
        guiGraphics.disableScissor();

        // Thumb length matches the visible share of the content, with a minimum of 20. With
        // scrollHeight 230 and maxScroll 115: 230 / 345 * 230 ≈ 153. At full scroll the thumb top
        // is 30 + 77 = 107, so its bottom meets the track's end at 260.
        if (maxScroll > 0) {
            int barHeight = Math.max(20, (int)((float)scrollHeight / (scrollHeight + maxScroll) * scrollHeight));
            int barY = scrollY + (int)((float)scrollOffset / maxScroll * (scrollHeight - barHeight));
            int barX = this.width - 8;
            guiGraphics.fill(barX, scrollY, barX + 4, scrollY + scrollHeight, SCROLLBAR_BG);
            guiGraphics.fill(barX, barY, barX + 4, barY + barHeight, SCROLLBAR_COLOR);
        }

        // Drawn after the pose and scissor are popped, so it appears at the real mouse position
        // above the cards.
        if (hoveredTooltip != null) {
            guiGraphics.renderTooltip(this.font, hoveredTooltip, mouseX, mouseY);
        }

        // While the field has focus, the error line and suggestion rows are stacked upward, ending
        // 2 pixels above it, error first. With an error and three suggestions the stack is 14 + 42
        // = 56 pixels: the error starts at fieldY - 58 and the first suggestion at fieldY - 44.
        // mouseClicked repeats this arithmetic.
        if (playerNameField != null && playerNameField.isFocused()) {
            int fieldX = playerNameField.getX();
            int fieldY = playerNameField.getY();
            int fieldW = playerNameField.getWidth();
            int lineHeight = 14;
            int totalHeight = 0;
            if (!suggestions.isEmpty()) totalHeight += suggestions.size() * lineHeight;
            if (nameError != null) totalHeight += lineHeight;
            int startY = fieldY - totalHeight - 2;

            if (nameError != null) {
                guiGraphics.drawString(this.font, nameError, fieldX, startY, ERROR_COLOR);
                startY += lineHeight;
            }
            if (!suggestions.isEmpty()) {
                int currentY = startY;
                for (String sugg : suggestions) {
                    boolean hover = mouseX >= fieldX && mouseX <= fieldX + fieldW &&
                            mouseY >= currentY && mouseY <= currentY + lineHeight;
                    int bg = hover ? SUGGESTION_HOVER : SUGGESTION_BG;
                    guiGraphics.fill(fieldX, currentY, fieldX + fieldW, currentY + lineHeight, bg);
                    guiGraphics.drawString(this.font, sugg, fieldX + 4, currentY + 2, TEXT_COLOR);
                    currentY += lineHeight;
                }
            }
        }

        // The close button is drawn by hand at a fixed place; mouseClicked tests the same
        // rectangle.
        int closeBtnX = this.width / 2 - 50;
        int closeBtnY = this.height - 30;
        int closeBtnW = 100;
        int closeBtnH = 20;
        boolean closeHover = mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW && mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH;
        guiGraphics.fill(closeBtnX + 2, closeBtnY + 2, closeBtnX + closeBtnW + 2, closeBtnY + closeBtnH + 2, SHADOW_COLOR);
        int bg = closeHover ? BUTTON_HOVER : BUTTON_BG;
        guiGraphics.fill(closeBtnX, closeBtnY, closeBtnX + closeBtnW, closeBtnY + closeBtnH, bg);
        guiGraphics.fill(closeBtnX, closeBtnY, closeBtnX + closeBtnW, closeBtnY + 1, ACCENT_COLOR);
        guiGraphics.fill(closeBtnX, closeBtnY + closeBtnH - 1, closeBtnX + closeBtnW, closeBtnY + closeBtnH, ACCENT_COLOR);
        guiGraphics.fill(closeBtnX, closeBtnY, closeBtnX + 1, closeBtnY + closeBtnH, ACCENT_COLOR);
        guiGraphics.fill(closeBtnX + closeBtnW - 1, closeBtnY, closeBtnX + closeBtnW, closeBtnY + closeBtnH, ACCENT_COLOR);

        String closeText = Component.translatable("gui.chatvote.details.close").getString();
        int tw = this.font.width(closeText);
        guiGraphics.drawString(this.font, closeText, closeBtnX + (closeBtnW - tw) / 2, closeBtnY + (closeBtnH - 8) / 2, TEXT_COLOR, true);

        // Draws the name field and its button on top of everything above.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Handles left clicks in priority order: ID label, close button, option vote buttons, then
     * suggestion rows. Anything unmatched, and every other mouse button, goes to the default
     * handler for the widgets.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int buttonId) {
        if (buttonId == 0) {
            // The bounds come from the last frame and are already in screen space, so no scroll
            // correction is applied.
            if (mouseX >= idX && mouseX <= idX + idWidth && mouseY >= idY && mouseY <= idY + idHeight) {
                String shortId = payload.shortId();
                if (shortId != null && !shortId.isEmpty()) {
                    // The copied text joins a fixed prefix and the short id, and it is also shown
                    // to the player in green. A click on the label is consumed even when there is
                    // no id.
                    String link = "url/" + shortId;
                    copyToClipboard(link);
                    Component message = Component.translatable("gui.chatvote.details.link_copied", link).withStyle(ChatFormatting.GREEN);
                    if (Minecraft.getInstance().player != null) {
                        Minecraft.getInstance().player.displayClientMessage(message, false);
                    }
                }
                return true;
            }

            int closeBtnX = this.width / 2 - 50;
            int closeBtnY = this.height - 30;
            int closeBtnW = 100;
            int closeBtnH = 20;
            if (mouseX >= closeBtnX && mouseX <= closeBtnX + closeBtnW &&
                    mouseY >= closeBtnY && mouseY <= closeBtnY + closeBtnH) {
                // Closes the screen, then sends the vote command through the connection when one
                // exists.
                this.onClose();

                if (Minecraft.getInstance().getConnection() != null) {
                    Minecraft.getInstance().getConnection().sendCommand("vote");
                }
                return true;
            }

            if (!isExpired() && !hasVoted) {
                int centerX = this.width / 2;
                int optCardX = centerX - cardXOffset;
                // Screen-space top of the first option card: render's layout with the scroll
                // already subtracted.
                int y = 30 + infoCardHeight + 15 - scrollOffset;
                for (int i = 0; i < displayOptions.size(); i++) {
                    int optCardY = y + i * (optCardHeight + optCardGap);
                    int btnX = optCardX + optCardWidth - 70;
                    int btnY = optCardY + (optCardHeight - 20) / 2;
                    int btnWidth = 60;
                    int btnHeight = 20;
                    // A button scrolled or clipped out of the scroll area (30..height - 40), or under
                    // a widget, is hidden and takes no click.
                    if (mouseX >= btnX && mouseX <= btnX + btnWidth &&
                            mouseY >= btnY && mouseY <= btnY + btnHeight && mouseY >= 30 && mouseY <= this.height - 40
                            && children().stream().noneMatch(child -> child.isMouseOver(mouseX, mouseY))) {
                        // A player poll votes for the card's name with option -1, and an option
                        // poll sends the index with no name. A details request follows in both
                        // cases, and the screen stays open.
                        if (payload.isPlayerVote()) {
                            String playerName = displayOptions.get(i);
                            PacketDistributor.sendToServer(new VotePayload(payload.pollId(), -1, playerName));
                        } else {
                            PacketDistributor.sendToServer(new VotePayload(payload.pollId(), i, null));
                        }
                        PacketDistributor.sendToServer(new PollDetailsRequestPayload(payload.pollId()));
                        return true;
                    }
                }
            }

            // Hit-tests the rows render drew. startY is moved past the error line when there is
            // one, so currentY begins at the first suggestion.
            if (playerNameField != null && playerNameField.isFocused() && !suggestions.isEmpty()) {
                int fieldX = playerNameField.getX();
                int fieldY = playerNameField.getY();
                int fieldW = playerNameField.getWidth();
                int lineHeight = 14;
                int totalHeight = suggestions.size() * lineHeight;
                if (nameError != null) totalHeight += lineHeight;
                int startY = fieldY - totalHeight - 2;
                if (nameError != null) startY += lineHeight;

                int currentY = startY;
                for (String sugg : suggestions) {
                    if (mouseX >= fieldX && mouseX <= fieldX + fieldW &&
                            mouseY >= currentY && mouseY <= currentY + lineHeight) {
                        // Fills the field with the chosen name. Because the list is cleared after
                        // setValue, it stays empty even if the field's change listener has just
                        // refilled it; validation and the button state are then updated directly.
                        playerNameField.setValue(sugg);
                        suggestions.clear();
                        validateName(sugg);
                        updateVoteButtonState();
                        return true;
                    }
                    currentY += lineHeight;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, buttonId);
    }

    /**
     * Writes to the clipboard through the current GLFW context; when there is no context (handle
     * 0), nothing is copied.
     */
    private void copyToClipboard(String text) {
        try {
            long window = GLFW.glfwGetCurrentContext();
            if (window != 0) {
                GLFW.glfwSetClipboardString(window, text);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves 10 pixels, and scrolling up (positive scrollY) lowers the offset.
        // The result is clamped to 0..maxScroll. With nothing to scroll, the event goes to the
        // default handler.
        if (maxScroll > 0) {
            scrollOffset = (int) Math.max(0, Math.min(scrollOffset - scrollY * 10, maxScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Lists who chose the hovered card. A voter UUID is shown as the player's name when that
     * player is in the loaded level, and otherwise as the first 8 characters of the UUID. Both
     * branches return the no_votes text for an empty list. In a player poll that cannot happen,
     * since every card name came from a vote.
     */
    private Component buildTooltip(int optionIndex) {
        if (payload.isPlayerVote()) {
            String name = displayOptions.get(optionIndex);
            List<String> voters = payload.playerVotes().entrySet().stream()
                    .filter(e -> e.getValue().equals(name))
                    .map(Map.Entry::getKey)
                    .map(id -> {
                        Player player = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getPlayerByUUID(id) : null;
                        return player != null ? player.getName().getString() : id.toString().substring(0, 8);
                    })
                    .collect(Collectors.toList());
            if (voters.isEmpty()) {
                return Component.translatable("gui.chatvote.details.no_votes");
            }
            String names = String.join(", ", voters);
            return Component.translatable("gui.chatvote.details.voters_list", names);
        } else {
            List<UUID> voters = payload.votes().entrySet().stream()
                    .filter(e -> e.getValue() == optionIndex)
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());
            if (voters.isEmpty()) {
                return Component.translatable("gui.chatvote.details.no_votes");
            }
            String names = voters.stream()
                    .map(id -> {
                        Player player = Minecraft.getInstance().level != null ? Minecraft.getInstance().level.getPlayerByUUID(id) : null;
                        return player != null ? player.getName().getString() : id.toString().substring(0, 8);
                    })
                    .collect(Collectors.joining(", "));
            return Component.translatable("gui.chatvote.details.voters_list", names);
        }
    }

    /**
     * Returning false keeps the game running in single player while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

// Стилизованный EditBox с центрированием текста, placeholder и границей
    private static class StyledEditBox extends EditBox {
        private final Font font;
        private final Component placeholder;
        private final int textColor = TEXT_COLOR;
        private final int placeholderColor = 0x66AAAAAA;
        private static final int FIELD_BG = CARD_COLOR;
        private static final int FIELD_BORDER = 0x446B8CFF; // полупрозрачный акцентный
        private static final int FIELD_BORDER_FOCUS = ACCENT_COLOR; // акцентный при фокусе

        public StyledEditBox(Font font, int x, int y, int width, int height, Component message, Component placeholder) {
            super(font, x, y, width, height, message);
            this.font = font;
            this.placeholder = placeholder;
            this.setBordered(false);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            int w = this.getWidth();
            int h = this.getHeight();

            // Фон с полупрозрачностью
            guiGraphics.fill(x, y, x + w, y + h, FIELD_BG);

            // Граница: акцентная при фокусе, иначе полупрозрачная
            int borderColor = this.isFocused() ? FIELD_BORDER_FOCUS : FIELD_BORDER;
            guiGraphics.fill(x, y, x + w, y + 1, borderColor);
            guiGraphics.fill(x, y + h - 1, x + w, y + h, borderColor);
            guiGraphics.fill(x, y, x + 1, y + h, borderColor);
            guiGraphics.fill(x + w - 1, y, x + w, y + h, borderColor);

            // Текст или placeholder – центрируем
            String text = this.getValue();
            // The placeholder appears only while the field is empty and unfocused, so an empty
            // focused field shows no text. Both strings are centered by their measured width, and
            // only the value is drawn with a shadow.
            if (text.isEmpty() && !this.isFocused() && placeholder != null) {
                String placeholderText = placeholder.getString();
                int textWidth = font.width(placeholderText);
                int drawX = x + (w - textWidth) / 2;
                int drawY = y + (h - 8) / 2;
                guiGraphics.drawString(font, placeholderText, drawX, drawY, placeholderColor, false);
            } else if (!text.isEmpty()) {
                int textWidth = font.width(text);
                int drawX = x + (w - textWidth) / 2;
                int drawY = y + (h - 8) / 2;
                guiGraphics.drawString(font, text, drawX, drawY, textColor, true);
            }
        }
    }
}
