/*
 * Shows a scrollable list of poll cards that the player can filter, search and sort, and that asks
 * the server for a poll's details when a card is clicked. The constructor copies the given polls
 * and reads the sort mode, direction, filter type and search text from ClientConfig. Each
 * control's handler writes its change back to ClientConfig and calls applyFiltersAndSort, which
 * rebuilds displayedPolls and resets scrolling. render and mouseClicked both lay out cards from
 * the same first row at y 71 with the same height and gap, so clicks land on the card that is
 * drawn.
 */
package net.fentenor.chatvote.client.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import net.fentenor.chatvote.ClientConfig;
import net.fentenor.chatvote.ClientConfig.FilterType;
import net.fentenor.chatvote.ClientConfig.SortMode;
import net.fentenor.chatvote.network.PollDetailsRequestPayload;
import net.fentenor.chatvote.network.PollListPayload.PollEntry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class PollListScreen extends Screen {

    /**
     * Every poll received when the screen was opened, copied into a new list; filtering and
     * sorting never change it.
     */
    private List<PollEntry> allPolls;
    /**
     * The filtered and sorted view that render, mouseScrolled and mouseClicked index into; it is
     * replaced on each applyFiltersAndSort call.
     */
    private List<PollEntry> displayedPolls;
    /**
     * Index into displayedPolls of the first card drawn, kept between 0 and size minus maxVisible
     * by mouseScrolled.
     */
    private int scrollOffset = 0;
    /**
     * How many cards fit vertically; applyFiltersAndSort keeps it at least 1.
     */
    private int maxVisible;
    private int hoveredIndex = -1;

    private DropdownWidget sortDropdown;
    private StyledButton sortDirectionButton;
    private DropdownWidget filterTypeDropdown;
    private EditBox searchField;
    private StyledButton resetButton;

    private static final int BG_GRADIENT_TOP      = 0xCC0A0A1A;
    private static final int BG_GRADIENT_BOTTOM   = 0xCC1A1A3A;
    private static final int CARD_COLOR           = 0xAA2A2A3A;
    private static final int CARD_HOVER_COLOR     = 0xCC3A4A5A;
    private static final int TEXT_COLOR           = 0xFFFFFF;
    private static final int TEXT_SECONDARY       = 0xAAAAAA;
    private static final int ACCENT_COLOR         = 0xFF6B8CFF;
    private static final int SCROLLBAR_COLOR      = 0x66FFFFFF;
    private static final int SHADOW_COLOR         = 0x33000000;
    private static final int EXPIRED_COLOR        = 0xFFAA00;
    private static final int ACTIVE_COLOR         = 0x55FF55;
    private static final int INACTIVE_COLOR       = 0xFF5555;
    private static final int PANEL_BG             = 0xAA1A1A2A;
    private static final int PANEL_BORDER         = 0x336B8CFF;

    // Card layout (width is recalculated in init)
    private int cardWidth = 380;
    private int cardHeight = 62;
    private int cardGap = 8;
    /**
     * Half of cardWidth, subtracted from the screen centre so the cards are horizontally centred.
     */
    private int cardXOffset;

    // Responsive card width limits
    private static final int MIN_CARD_WIDTH = 300;
    private static final int MAX_CARD_WIDTH = 440;

    /**
     * These four fields hold the current choices; init builds the controls from them, so a re-init
     * after a resize keeps the selection.
     */
    private SortMode sortMode;
    private boolean sortAscending;
    private FilterType filterType;
    private String searchQuery;

    /**
     * Formats a poll's creation time as day.month.year; the single instance is shared by all
     * screens.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Filters and sorts once before init runs, so displayedPolls is never null. At this point the
     * height is still 0, so maxVisible is clamped to 1 until init sets it from the real height.
     */
    public PollListScreen(List<PollEntry> polls) {
        super(Component.translatable("gui.chatvote.poll_list.title"));
        this.allPolls = new ArrayList<>(polls);
        this.sortMode = ClientConfig.SORT_MODE.get();
        this.sortAscending = ClientConfig.SORT_ASCENDING.get();
        this.filterType = ClientConfig.FILTER_TYPE.get();
        this.searchQuery = ClientConfig.FILTER_AUTHOR.get();
        applyFiltersAndSort();
    }

    /**
     * Replaces whatever screen is currently shown with a new list built from the given polls.
     */
    public static void open(List<PollEntry> polls) {
        Minecraft.getInstance().setScreen(new PollListScreen(polls));
    }

    @Override
    protected void init() {
        super.init();

        // Calculate card width based on screen size
        int availableWidth = width - 40;
        // Card width is 70 percent of the width minus a 40 px margin, clamped to 300 to 440. For
        // example, a width of 640 gives 600 × 0.7 = 420, and a width of 400 gives 252, which is
        // raised to 300.
        this.cardWidth = Math.max(MIN_CARD_WIDTH, Math.min(MAX_CARD_WIDTH, (int)(availableWidth * 0.7)));
        this.cardXOffset = cardWidth / 2;
        
        // Fixed card height
        this.cardHeight = 62;
        
        // Each row takes the card height plus the gap, 70 px. For example, a height of 480 gives
        // (480 − 160) / 70 = 4 cards.
        this.maxVisible = (height - 160) / (cardHeight + cardGap);

        // Panel background (the dark box behind widgets)
        int panelY = 35;
        int panelHeight = 30;
        int panelX = 10;

        // Dropdowns and search field
        int dropdownWidth = 110;
        int dropdownX = panelX + 10;
        int dropdownY = panelY + 5;

        // Sort mode dropdown
        SortMode[] sortModes = SortMode.values();
        // Display names are looked up by translation keys built from the lower-cased enum names,
        // in the same order as values(), because DropdownWidget pairs the two arrays by index.
        Component[] sortNames = Arrays.stream(sortModes)
                .map(m -> Component.translatable("gui.chatvote.sort." + m.name().toLowerCase()))
                .toArray(Component[]::new);
        // Each click moves to the next mode, saves it in the config and re-sorts the list.
        sortDropdown = new DropdownWidget(dropdownX, dropdownY, dropdownWidth, 20,
                sortModes, sortNames, sortMode, mode -> {
                    sortMode = (SortMode) mode;
                    ClientConfig.setSortMode(sortMode);
                    applyFiltersAndSort();
                });
        addRenderableWidget(sortDropdown);

        // Sort direction button (arrow)
        int dirButtonX = dropdownX + dropdownWidth + 4;
        int dirButtonWidth = 24;
        // Flips the direction, saves it, and updates the arrow label: ▲ for ascending and ▼ for
        // descending.
        sortDirectionButton = new StyledButton(dirButtonX, dropdownY, dirButtonWidth, 20,
                Component.literal(sortAscending ? "▲" : "▼"),
                btn -> {
                    sortAscending = !sortAscending;
                    ClientConfig.setSortAscending(sortAscending);
                    sortDirectionButton.setMessage(Component.literal(sortAscending ? "▲" : "▼"));
                    applyFiltersAndSort();
                });
        addRenderableWidget(sortDirectionButton);

        // Filter type dropdown
        int filterTypeX = dirButtonX + dirButtonWidth + 10;
        int filterTypeWidth = 90;
        FilterType[] filterTypes = FilterType.values();
        Component[] filterNames = Arrays.stream(filterTypes)
                .map(t -> Component.translatable("gui.chatvote.filter_type." + t.name().toLowerCase()))
                .toArray(Component[]::new);
        // Cycles through the FilterType values the same way the sort dropdown cycles through the
        // modes.
        filterTypeDropdown = new DropdownWidget(filterTypeX, dropdownY, filterTypeWidth, 20,
                filterTypes, filterNames, filterType, type -> {
                    filterType = (FilterType) type;
                    ClientConfig.setFilterType(filterType);
                    applyFiltersAndSort();
                });
        addRenderableWidget(filterTypeDropdown);

        // Search field (text filter)
        int searchX = filterTypeX + filterTypeWidth + 8;
        int searchWidth = 130;
        searchField = new StyledEditBox(font, searchX, dropdownY, searchWidth, 20,
                Component.translatable("gui.chatvote.poll_list.search"),
                Component.translatable("gui.chatvote.poll_list.search_hint"));
        searchField.setMaxLength(64);
        // The saved query is put in the field before the responder is attached, so restoring it
        // does not run the responder.
        searchField.setValue(searchQuery);
        // Runs on every edit. It stores the raw text in the config and refilters at once.
        searchField.setResponder(text -> {
            searchQuery = text;
            ClientConfig.setFilterAuthor(searchQuery);
            applyFiltersAndSort();
        });
        addRenderableWidget(searchField);

        // Reset button
        int resetX = searchX + searchWidth + 8;
        int resetWidth = 50;
        // Restores the config defaults, then copies them back into the fields and controls.
        // setSelected does not fire the dropdown callbacks, so the list is refreshed once at the
        // end.
        resetButton = new StyledButton(resetX, dropdownY, resetWidth, 20,
                Component.translatable("gui.chatvote.poll_list.reset"),
                btn -> {
                    ClientConfig.resetSorting();
                    sortMode = ClientConfig.SORT_MODE.get();
                    sortAscending = ClientConfig.SORT_ASCENDING.get();
                    filterType = ClientConfig.FILTER_TYPE.get();
                    searchQuery = ClientConfig.FILTER_AUTHOR.get();

                    // Update dropdowns and field
                    sortDropdown.setSelected(sortMode);
                    sortDirectionButton.setMessage(Component.literal(sortAscending ? "▲" : "▼"));
                    filterTypeDropdown.setSelected(filterType);
                    searchField.setValue(searchQuery);

                    applyFiltersAndSort();
                });
        addRenderableWidget(resetButton);

        // Close button
        StyledButton closeBtn = new StyledButton(width / 2 - 45, height - 30, 90, 20,
                Component.translatable("gui.chatvote.list.close"),
                b -> onClose());
        addRenderableWidget(closeBtn);

        // Settings button
        StyledButton settingsBtn = new StyledButton(width - 110, 10, 100, 20,
                Component.translatable("gui.chatvote.poll_list.settings"),
                b -> Minecraft.getInstance().setScreen(new SettingsScreen()));
        addRenderableWidget(settingsBtn);

        // Create poll button
        StyledButton createBtn = new StyledButton(10, 10, 80, 20,
                Component.translatable("gui.chatvote.poll_list.create"),
                b -> Minecraft.getInstance().setScreen(new CreatePollScreen()));
        addRenderableWidget(createBtn);

        // Runs again now that the real height is known, so maxVisible matches the screen size.
        // This also sets scrollOffset back to 0 whenever the screen is re-initialised.
        applyFiltersAndSort();
    }

    /**
     * Rebuilds displayedPolls in two passes, first the type filter and then the text search,
     * followed by one sort. It also resets the scroll position and recomputes maxVisible.
     */
    private void applyFiltersAndSort() {
        List<PollEntry> filtered = allPolls.stream()
                .filter(p -> {
                    // OPTION_VOTE keeps polls that are not player votes, and PLAYER_VOTE keeps
                    // only player votes. Any other value keeps everything.
                    if (filterType == FilterType.ALL) return true;
                    if (filterType == FilterType.OPTION_VOTE) return !p.isPlayerVote();
                    if (filterType == FilterType.PLAYER_VOTE) return p.isPlayerVote();
                    return true;
                })
                .filter(p -> {
                    // A null or blank query matches all polls. Otherwise the trimmed, lower-cased
                    // query is matched as a substring of the lower-cased question or creator name.
                    if (searchQuery == null || searchQuery.trim().isEmpty()) return true;
                    String lower = searchQuery.trim().toLowerCase();
                    return p.question().toLowerCase().contains(lower) ||
                           p.creatorName().toLowerCase().contains(lower);
                })
                .collect(Collectors.toList());

        Comparator<PollEntry> comparator;
        // Picks the key for the chosen mode. Both text keys compare lower-cased strings, so case
        // does not change the order.
        switch (sortMode) {
            case CREATION_DATE:
                comparator = Comparator.comparingLong(PollEntry::createdAt);
                break;
            case ALPHABETICAL:
                comparator = Comparator.comparing(p -> p.question().toLowerCase());
                break;
            case END_TIME:
                comparator = Comparator.comparingLong(PollEntry::endTime);
                break;
            case AUTHOR:
                comparator = Comparator.comparing(p -> p.creatorName().toLowerCase());
                break;
            case TYPE:
                // Booleans order false before true, so ascending order puts option votes before
                // player votes.
                comparator = Comparator.comparing(PollEntry::isPlayerVote);
                break;
            default:
                comparator = Comparator.comparingLong(PollEntry::createdAt);
                break;
        }
        // The comparator is built as ascending and flipped when the direction is descending.
        if (!sortAscending) comparator = comparator.reversed();

        // Stream.sorted is stable on this ordered stream, so polls with equal keys keep the order
        // they had in allPolls.
        this.displayedPolls = filtered.stream().sorted(comparator).collect(Collectors.toList());
        // Resets the scroll position so it can never point past the end of a list that has just
        // become shorter.
        this.scrollOffset = 0;
        this.maxVisible = (height - 160) / (cardHeight + cardGap);
        // Guards against small windows, where (height − 160) is below 70 and the division gives 0
        // or a negative number.
        if (maxVisible < 1) maxVisible = 1;
    }

    @Override
    public void resize(Minecraft minecraft, int width, int height) {
        // Stores the new size before rebuilding the widgets through init, which recalculates the
        // card width and maxVisible from these values.
        this.width = width;
        this.height = height;
        this.init(minecraft, width, height);
    }

    /**
     * Draws the background gradient, the widgets, the underlined title and the bordered control
     * panel. It then draws up to maxVisible cards from scrollOffset, followed by a scrollbar when
     * not all cards fit.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fillGradient(0, 0, width, height, BG_GRADIENT_TOP, BG_GRADIENT_BOTTOM);
        super.render(g, mouseX, mouseY, partialTick);

        // Title
        int titleWidth = font.width(title);
        g.drawCenteredString(font, title, width / 2, 12, ACCENT_COLOR);
        g.fill(width / 2 - titleWidth / 2 - 5, 28, width / 2 + titleWidth / 2 + 5, 30, ACCENT_COLOR);

        // Control panel background
        int panelY = 35;
        int panelHeight = 30;
        int panelWidth = width - 20;
        int panelX = 10;
        g.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BG);
        g.fill(panelX, panelY, panelX + panelWidth, panelY + 1, PANEL_BORDER);
        g.fill(panelX, panelY + panelHeight - 1, panelX + panelWidth, panelY + panelHeight, PANEL_BORDER);
        g.fill(panelX, panelY, panelX + 1, panelY + panelHeight, PANEL_BORDER);
        g.fill(panelX + panelWidth - 1, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_BORDER);

        // The first card starts 6 px below the panel, at 35 + 30 + 6 = 71; mouseClicked hard-codes
        // this same value.
        int y = panelY + panelHeight + 6;
        int start = scrollOffset;
        // Cuts the loop short at the end of the list when fewer than maxVisible entries remain
        // past the offset.
        int end = Math.min(start + maxVisible, displayedPolls.size());
        hoveredIndex = -1;

        // Pulse phase, toggling every 500 ms
        long time = System.currentTimeMillis();
        boolean pulseOn = (time / 500) % 2 == 0;

        for (int i = start; i < end; i++) {
            PollEntry entry = displayedPolls.get(i);
            boolean isHovered = isMouseOverEntry(mouseX, mouseY, i, y);
            if (isHovered) hoveredIndex = i;

            // Every card shares this x position. Only y advances, by the card height plus the gap.
            int cardX = width / 2 - cardXOffset;
            int cardY = y;

            // Shadow
            g.fill(cardX + 2, cardY + 2, cardX + cardWidth + 2, cardY + cardHeight + 2, SHADOW_COLOR);

            // Card background
            int bgColor = isHovered ? CARD_HOVER_COLOR : CARD_COLOR;
            g.fill(cardX, cardY, cardX + cardWidth, cardY + cardHeight, bgColor);

            // Left accent bar
            g.fill(cardX, cardY, cardX + 4, cardY + cardHeight, ACCENT_COLOR);

            // Status indicator (active/expired)
            boolean expired = isExpired(entry.endTime());
            // The small square is red once the end time has passed and green otherwise, which
            // includes polls without an end time.
            int dotX = cardX + 10;
            int dotY = cardY + 8;
            int dotColor = expired ? INACTIVE_COLOR : (pulseOn ? ACTIVE_COLOR : ACTIVE_COLOR);
            g.fill(dotX, dotY, dotX + 6, dotY + 6, dotColor);

            // Poll icon: ❓ for regular, 👤 for player vote (first line)
            String prefix = entry.isPlayerVote() ? "👤 " : "❓ ";
            String question = prefix + entry.question();
            // Leaves room on the right for the vote count. With cardWidth 380 the question may use
            // 310 px; a longer one is cut to 304 px and gets an ellipsis.
            int maxQuestionWidth = cardWidth - 70;
            String displayQuestion = question;
            if (font.width(displayQuestion) > maxQuestionWidth) {
                displayQuestion = font.plainSubstrByWidth(displayQuestion, maxQuestionWidth - 6) + "…";
            }
            int questionX = dotX + 12;
            int questionY = cardY + 6;
            g.drawString(font, displayQuestion, questionX, questionY, TEXT_COLOR, false);

            // Vote count (top right, in normal font, non-bold)
            String votesStr = Component.translatable("gui.chatvote.poll_list.votes",
                    entry.voteCount()).getString();
            int votesWidth = font.width(votesStr);
            // Right-aligns the vote text 10 px inside the card edge by subtracting its measured
            // width.
            int votesX = cardX + cardWidth - 10 - votesWidth;
            int votesY = cardY + 6;
            g.drawString(font, votesStr, votesX, votesY, TEXT_SECONDARY, false);

            // Creator and date (second line)
            String creator = entry.creatorName() != null ? entry.creatorName() : "Unknown";
            // Names longer than 14 characters keep their first 12 plus an ellipsis, so a
            // 15-character name becomes 13 characters.
            if (creator.length() > 14) creator = creator.substring(0, 12) + "…";
            String dateStr = DATE_FORMAT.format(new Date(entry.createdAt()));
            String bottomLeft = "✎ " + creator + " • " + dateStr;
            int bottomLeftX = cardX + 10;
            int bottomLeftY = cardY + 28;
            g.drawString(font, bottomLeft, bottomLeftX, bottomLeftY, TEXT_SECONDARY, false);

            // Remaining time (normal font, non-bold) - display in all cases, not just when active
            String timeStr = null;
            long endTime = entry.endTime();
            // An end time of 0 marks a poll with no end, so no time text is drawn for it.
            if (endTime == 0L) {
                // Poll never ends - don't display anything in this section
                timeStr = null;
            } else {
                long now = System.currentTimeMillis();
                long diff = endTime - now;
                if (diff <= 0) {
                    // Already expired
                    timeStr = Component.translatable("gui.chatvote.poll_list.expired").getString();
                } else {
                    // Calculate remaining time
                    long seconds = diff / 1000;
                    // Splits the remaining time into units. For example, 90,061,000 ms is 90,061
                    // s, which gives 1 day, (3,661 / 3600) = 1 hour, (61 / 60) = 1 minute and 1
                    // second.
                    long days = seconds / 86400;
                    long hours = (seconds % 86400) / 3600;
                    long minutes = (seconds % 3600) / 60;
                    long secs = seconds % 60;

                    // Only the largest non-zero unit and the smaller units after it are shown. The
                    // example above prints "1d 01h 01m 01s", and 45 s prints "45s".
                    if (days > 0) {
                        // Show days, hours, minutes and seconds
                        timeStr = String.format("%dd %02dh %02dm %02ds", days, hours, minutes, secs);
                    } else if (hours > 0) {
                        // Show hms
                        timeStr = String.format("%02dh %02dm %02ds", hours, minutes, secs);
                    } else if (minutes > 0) {
                        // Show ms
                        timeStr = String.format("%02dm %02ds", minutes, secs);
                    } else {
                        // Show only seconds
                        timeStr = String.format("%02ds", secs);
                    }
                }
            }
            
            // Both the countdown and the expired label are drawn in EXPIRED_COLOR and
            // right-aligned on the second line.
            if (timeStr != null) {
                int timeWidth = font.width(timeStr);
                int timeX = cardX + cardWidth - 10 - timeWidth;
                int timeY = cardY + 28;
                g.drawString(font, timeStr, timeX, timeY, EXPIRED_COLOR, false);
            }

            y += cardHeight + cardGap;
        }

        // Scrollbar
        int total = displayedPolls.size();
        if (total > maxVisible) {
            // The track runs from 70 to height - 60.
            int scrollHeight = height - 130;
            // The thumb is proportional to the visible share of the list, with a minimum of 20 px.
            // For example, 4 of 10 entries over 350 px gives 140.
            int barHeight = Math.max(20, (int)((float) maxVisible / total * scrollHeight));
            // The thumb moves over the track minus its own height, in proportion to offset /
            // (total − maxVisible). For example, with height 480, 10 entries, 4 visible and offset
            // 3, that is 0.5 × (350 − 140) + 70 = 175. The outer check keeps the divisor above 0.
            int barY = (int)(70 + (float) scrollOffset / (total - maxVisible) * (scrollHeight - barHeight));
            int barX = width - 12;
            g.fill(barX, 70, barX + 6, height - 60, 0x33FFFFFF);
            g.fill(barX, barY, barX + 6, barY + barHeight, SCROLLBAR_COLOR);
        }
    }

    /**
     * An end time of 0 never expires. Otherwise a poll counts as expired from the exact
     * millisecond of its end time.
     */
    private boolean isExpired(long endTime) {
        if (endTime == 0L) return false;
        return System.currentTimeMillis() >= endTime;
    }

    /**
     * Both bounds are inclusive, so the bottom row at y + cardHeight still counts. The 8 px gap
     * keeps neighbouring cards from both matching the same point.
     */
    private boolean isMouseOverEntry(int mouseX, int mouseY, int index, int y) {
        int cardX = width / 2 - cardXOffset;
        return mouseX >= cardX && mouseX <= cardX + cardWidth &&
               mouseY >= y && mouseY <= y + cardHeight;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY, the wheel moving up, lowers the offset. For example, with 10 entries
        // and 4 visible the offset stays within 0 to 6. The event is always consumed.
        int maxScroll = Math.max(0, displayedPolls.size() - maxVisible);
        scrollOffset = Math.max(0, Math.min(scrollOffset - (int) scrollY, maxScroll));
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Matches the first card's y in render. The loop repeats render's layout so that a click
        // maps to the same entry index that is drawn.
        int y = 71;
        int start = scrollOffset;
        int end = Math.min(start + maxVisible, displayedPolls.size());
        for (int i = start; i < end; i++) {
            if (isMouseOverEntry((int) mouseX, (int) mouseY, i, y)) {
                PollEntry entry = displayedPolls.get(i);
                // Only the poll id is sent; the details screen depends on the server's reply. Any
                // mouse button triggers this, and a click on a card is not passed on to the
                // widgets.
                PacketDistributor.sendToServer(new PollDetailsRequestPayload(entry.id()));
                return true;
            }
            y += cardHeight + cardGap;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Keeps the game running behind this screen in singleplayer.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    // Button that cycles through a fixed set of values on each click
    private static class DropdownWidget extends StyledButton {
        /**
         * values and displayNames are parallel arrays matched by index, and selectedIndex points
         * into both.
         */
        private final Object[] values;
        private final Component[] displayNames;
        private int selectedIndex;
        private final DropdownCallback callback;

        public DropdownWidget(int x, int y, int width, int height, Object[] values, Component[] displayNames,
                              Object current, DropdownCallback callback) {
            // The button is created with the first name, and the constructor body then replaces it
            // with the current value's name. The shared click handler casts the button back to
            // DropdownWidget to reach its state.
            super(x, y, width, height,
                    displayNames.length > 0 ? displayNames[0] : Component.empty(),
                    btn -> {
                DropdownWidget self = (DropdownWidget) btn;
                // Advances by one and wraps around. With three values the index goes 0, 1, 2, 0.
                // The label is updated before the callback runs.
                self.selectedIndex = (self.selectedIndex + 1) % self.values.length;
                self.setMessage(self.displayNames[self.selectedIndex]);
                self.callback.onSelect(self.values[self.selectedIndex]);
            });
            this.values = values;
            this.displayNames = displayNames;
            this.callback = callback;
            this.selectedIndex = 0;
            // Selects the entry equal to current. If none matches, the first entry stays selected.
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(current)) {
                    selectedIndex = i;
                    break;
                }
            }
            setMessage(displayNames[selectedIndex]);
        }

        // Changes the displayed value of the dropdown
        public void setSelected(Object value) {
            // Only updates the label and the index and never calls the callback, so the caller
            // must refresh any dependent state. A value that is not found leaves the selection
            // unchanged.
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(value)) {
                    this.selectedIndex = i;
                    setMessage(displayNames[i]);
                    break;
                }
            }
        }

        /**
         * Receives the newly selected element of values, which callers cast back to their enum
         * type.
         */
        @FunctionalInterface
        interface DropdownCallback {
            void onSelect(Object value);
        }
    }

    // Styled EditBox
    private static class StyledEditBox extends EditBox {

        /**
         * Kept in its own field because renderWidget measures and draws the text with it.
         */
        private final Font font;
        private final Component placeholder;
        private final int textColor = TEXT_COLOR;
        private final int placeholderColor = 0x66AAAAAA;
        private static final int FIELD_BG = 0xAA2A2A3A;
        private static final int FIELD_BORDER = 0x446B8CFF;
        private static final int FIELD_BORDER_FOCUS = 0xFF6B8CFF;

        public StyledEditBox(Font font, int x, int y, int width, int height, Component message, Component placeholder) {
            super(font, x, y, width, height, message);
            this.font = font;
            this.placeholder = placeholder;
            // Turns off the base border; the custom drawing below supplies the background and a
            // frame that changes with focus.
            this.setBordered(false);
        }

        /**
         * Does all the drawing itself without calling the base method: a background, a one-pixel
         * frame that is brighter when focused, and the text or placeholder centred in the box.
         */
        @Override
        public void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();

            // Background
            g.fill(x, y, x + w, y + h, FIELD_BG);

            // Border depending on focus
            int borderColor = isFocused() ? FIELD_BORDER_FOCUS : FIELD_BORDER;
            g.fill(x, y, x + w, y + 1, borderColor);
            g.fill(x, y + h - 1, x + w, y + h, borderColor);
            g.fill(x, y, x + 1, y + h, borderColor);
            g.fill(x + w - 1, y, x + w, y + h, borderColor);

            // Text or placeholder (centered)
            String text = getValue();
            // The hint shows only while the field is empty and unfocused. An empty focused field
            // draws no text.
            if (text.isEmpty() && !isFocused() && placeholder != null) {
                String placeholderText = placeholder.getString();
                int textWidth = font.width(placeholderText);
                int drawX = x + (w - textWidth) / 2;
                // Centres the 8 px text line vertically. In a 20 px field it sits 6 px below the
                // top.
                int drawY = y + (h - 8) / 2;
                g.drawString(font, placeholderText, drawX, drawY, placeholderColor, false);
            } else if (!text.isEmpty()) {
                int textWidth = font.width(text);
                int drawX = x + (w - textWidth) / 2;
                int drawY = y + (h - 8) / 2;
                // Typed text is drawn in white with a shadow, while the placeholder is drawn in
                // dim grey without a shadow.
                g.drawString(font, text, drawX, drawY, textColor, true);
            }
        }
    }
}
