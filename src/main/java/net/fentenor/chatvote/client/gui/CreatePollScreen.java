/*
 * Builds a form for a new poll: a question, then either 4 to 8 option fields or a player-vote mode
 * with no options, then a duration in days, hours and minutes. Pressing the create button sends a
 * `CreatePollPayload` to the server. `init` runs again on every resize, checkbox toggle or added
 * option, and each run rebuilds every widget. Responders therefore copy each keystroke into the
 * `saved*` fields, and `init` writes those values back into the new boxes. Two nested widget
 * classes draw the flat field and checkbox look.
 */
package net.fentenor.chatvote.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fentenor.chatvote.network.CreatePollPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class CreatePollScreen extends Screen {

    private EditBox questionField;
    private final List<EditBox> optionFields = new ArrayList<>();
    /**
     * Starts at 4 and only grows, one per press of the plus button. That button disappears once
     * the count reaches `MAX_OPTIONS`, so the count stays between 4 and 8.
     */
    private int optionCount = 4;
    private static final int MAX_OPTIONS = 8;

    /**
     * Keeps the option text across rebuilds. The list must hold at least `optionCount` entries.
     * The constructor adds four blanks and every increment adds one more.
     */
    private final List<String> savedOptionValues = new ArrayList<>();
    private String savedQuestion = "";

    private EditBox daysField;
    private EditBox hoursField;
    private EditBox minutesField;

    private String savedDays = "";
    private String savedHours = "";
    private String savedMinutes = "";

    /**
     * `isPlayerVote` outlives the checkbox widget, so the mode survives each rebuild.
     */
    private CheckboxButton playerVoteCheckbox;
    private boolean isPlayerVote = false;

    private static final int BG_GRADIENT_TOP = 0xCC0A0A1A;
    private static final int BG_GRADIENT_BOTTOM = 0xCC1A1A3A;
    private static final int ACCENT_COLOR = 0xFF6B8CFF;
    private static final int FIELD_BG = 0xAA2A2A3A;
    private static final int FIELD_BORDER = 0x446B8CFF;
    private static final int FIELD_BORDER_FOCUS = 0xFF6B8CFF;
    private static final int TEXT_COLOR = 0xFFFFFF;

    public CreatePollScreen() {
        super(Component.translatable("gui.chatvote.create_poll.title"));
        for (int i = 0; i < optionCount; i++) {
            savedOptionValues.add("");
        }
    }

    @Override
    protected void init() {
        int centerX = this.width / 2;
        int startY = 40;

        questionField = new StyledEditBox(this.font, centerX - 120, startY, 240, 20,
                Component.translatable("gui.chatvote.question"),
                Component.translatable("gui.chatvote.create_poll.question_placeholder"));
        questionField.setMaxLength(256);
        questionField.setValue(savedQuestion);
        // Without this mirror, a resize would reset the question to its last saved value.
        questionField.setResponder(text -> savedQuestion = text);
        questionField.setBordered(false);
        this.setFocused(questionField);
        this.addRenderableWidget(questionField);

        int playerVoteY = startY + 30;
        // `CheckboxButton` flips its state before running this callback, so `isChecked` already
        // reads the new state. The rebuild then swaps the option fields for the player-vote hint,
        // or back.
        playerVoteCheckbox = new CheckboxButton(centerX - 120, playerVoteY, 20, 20, isPlayerVote, (btn) -> {
            isPlayerVote = ((CheckboxButton) btn).isChecked();
            this.rebuildWidgets();
        });
        playerVoteCheckbox.setTooltip(Tooltip.create(Component.translatable("gui.chatvote.create_poll.player_vote.tooltip")));
        this.addRenderableWidget(playerVoteCheckbox);

        StringWidget playerVoteLabel = new StringWidget(centerX - 95, playerVoteY + 2, 200, 20,
                Component.translatable("gui.chatvote.create_poll.player_vote"), this.font);
        playerVoteLabel.setColor(ACCENT_COLOR);
        this.addRenderableWidget(playerVoteLabel);

        int labelY = playerVoteY + 30;

        if (!isPlayerVote) {
            StringWidget label = new StringWidget(centerX - 120, labelY, 240, 20,
                    Component.translatable("gui.chatvote.options"), this.font);
            label.setColor(ACCENT_COLOR);
            this.addRenderableWidget(label);

            // `init` repeats on every rebuild. Without this clear, old boxes would pile up and the
            // create button would also read boxes that are no longer on screen.
            optionFields.clear();
            int fieldWidth = 140;
            // Up to four options sit in one centred column. With five or more, the first four fill
            // a left column and the rest a right one.
            int columns = optionCount > 4 ? 2 : 1;
            int leftX, rightX;
            if (columns == 1) {
                leftX = centerX - fieldWidth / 2;
                rightX = leftX;
            } else {
                leftX = centerX - 160;
                rightX = centerX + 20;
            }

            int fieldY = labelY + 30;
            int stepY = 25;
            int leftCount = Math.min(optionCount, 4);
            int rightCount = optionCount - leftCount;

            // Tracing 6 options: `leftCount`=4 and `rightCount`=2, so index 5 goes to the right
            // column, row 1, at `fieldY`+25.
            for (int i = 0; i < optionCount; i++) {
                int x, row;
                if (i < leftCount) {
                    x = leftX;
                    row = i;
                } else {
                    x = rightX;
                    row = i - leftCount;
                }
                int y = fieldY + row * stepY;

                // The size check guards against a saved list shorter than `optionCount`; a missing
                // entry shows as a blank field.
                String savedText = i < savedOptionValues.size() ? savedOptionValues.get(i) : "";
                Component placeholder = Component.translatable("gui.chatvote.create_poll.option_placeholder", i + 1);
                StyledEditBox optionField = new StyledEditBox(this.font, x, y, fieldWidth, 20,
                        Component.translatable("gui.chatvote.option", i + 1), placeholder);
                optionField.setMaxLength(64);
                optionField.setValue(savedText);
                optionField.setBordered(false);

                // A copy of `i` that the lambda can capture, so each responder writes to its own
                // slot.
                int index = i;
                optionField.setResponder(text -> {
                    if (index < savedOptionValues.size()) {
                        savedOptionValues.set(index, text);
                    }
                });

                optionFields.add(optionField);
                this.addRenderableWidget(optionField);
            }

            int rows = Math.max(leftCount, rightCount);
            // The time section starts below the taller column. For 6 options `rows` is 4, giving
            // `fieldY`+100+30.
            int timeLabelY = fieldY + rows * stepY + 30;

            if (optionCount < MAX_OPTIONS) {
                // The plus button sits 10 px right of the last field, on its row. With 4 options
                // the last index is 3, giving `leftX`+150 and `fieldY`+75.
                int lastIndex = optionCount - 1;
                int lastX, lastY;
                if (lastIndex < leftCount) {
                    lastX = leftX + fieldWidth + 10;
                    lastY = fieldY + lastIndex * stepY;
                } else {
                    int rightRow = lastIndex - leftCount;
                    lastX = rightX + fieldWidth + 10;
                    lastY = fieldY + rightRow * stepY;
                }
                StyledButton plusBtn = new StyledButton(lastX, lastY, 20, 20, Component.literal("+"), (button) -> {
                    // Keep the entered values across the rebuild
                    for (int i = 0; i < optionFields.size(); i++) {
                        if (i < savedOptionValues.size()) {
                            savedOptionValues.set(i, optionFields.get(i).getValue());
                        } else {
                            savedOptionValues.add(optionFields.get(i).getValue());
                        }
                    }

                    savedQuestion = questionField.getValue();
                    // The time fields are only created later in `init`, by `addTimeFields`. They
                    // already exist by the time a click can run this lambda.
                    savedDays = daysField.getValue();
                    savedHours = hoursField.getValue();
                    savedMinutes = minutesField.getValue();

                    // A blank slot for the new option keeps the saved list at least `optionCount`
                    // long. The `get` and `set` calls on the next rebuild depend on that.
                    savedOptionValues.add("");
                    optionCount++;
                    this.rebuildWidgets();
                });
                this.addRenderableWidget(plusBtn);
            }

            addTimeFields(centerX, timeLabelY);

            int createButtonY = timeLabelY + 60;
            addCreateButton(centerX, createButtonY);
        } else {
            StringWidget info = new StringWidget(centerX - 120, labelY, 240, 20,
                    Component.translatable("gui.chatvote.create_poll.player_vote_hint"), this.font);
            info.setColor(TEXT_COLOR);
            this.addRenderableWidget(info);

            // Without option rows, the time section follows the hint directly, and the create
            // button stays 60 px below it as in the other layout.
            int timeLabelY = labelY + 30;
            addTimeFields(centerX, timeLabelY);

            int createButtonY = timeLabelY + 60;
            addCreateButton(centerX, createButtonY);
        }
    }

    /**
     * Centres three 30 px fields with 40 px gaps, 170 px in all, and puts a 20 px letter label
     * before each field. With `centerX`=200: the day field is at 135, the hour label at 185 and
     * its field at 205, the minute label at 255 and its field at 275.
     */
    private void addTimeFields(int centerX, int y) {
        StringWidget timeLabel = new StringWidget(centerX - 120, y, 240, 20,
                Component.translatable("gui.chatvote.create_poll.time_label"), this.font);
        timeLabel.setColor(ACCENT_COLOR);
        this.addRenderableWidget(timeLabel);

        int timeFieldY = y + 22;
        int timeFieldWidth = 30;
        int spacing = 40;
        int totalTimeWidth = timeFieldWidth * 3 + spacing * 2;
        int timeStartX = centerX - totalTimeWidth / 2;

        StringWidget dayLabel = new StringWidget(timeStartX, timeFieldY - 2, 20, 20, Component.literal("d"), this.font);
        dayLabel.setColor(TEXT_COLOR);
        this.addRenderableWidget(dayLabel);
        daysField = new StyledEditBox(this.font, timeStartX + 20, timeFieldY, timeFieldWidth, 20,
                Component.literal("days"), Component.literal("0"));
        daysField.setMaxLength(2);
        daysField.setValue(savedDays);
        daysField.setBordered(false);
        // The filter refuses any edit whose result is not 0 to 2 digits. An empty field is still
        // allowed.
        daysField.setFilter(this::isValidNumber);
        daysField.setResponder(text -> savedDays = text);
        this.addRenderableWidget(daysField);

        int hoursX = timeStartX + timeFieldWidth + spacing;
        StringWidget hourLabel = new StringWidget(hoursX, timeFieldY - 2, 20, 20, Component.literal("h"), this.font);
        hourLabel.setColor(TEXT_COLOR);
        this.addRenderableWidget(hourLabel);
        hoursField = new StyledEditBox(this.font, hoursX + 20, timeFieldY, timeFieldWidth, 20,
                Component.literal("hours"), Component.literal("0"));
        hoursField.setMaxLength(2);
        hoursField.setValue(savedHours);
        hoursField.setBordered(false);
        hoursField.setFilter(this::isValidNumber);
        hoursField.setResponder(text -> savedHours = text);
        this.addRenderableWidget(hoursField);

        int minutesX = hoursX + timeFieldWidth + spacing;
        StringWidget minuteLabel = new StringWidget(minutesX, timeFieldY - 2, 20, 20, Component.literal("m"), this.font);
        minuteLabel.setColor(TEXT_COLOR);
        this.addRenderableWidget(minuteLabel);
        minutesField = new StyledEditBox(this.font, minutesX + 20, timeFieldY, timeFieldWidth, 20,
                Component.literal("minutes"), Component.literal("0"));
        minutesField.setMaxLength(2);
        minutesField.setValue(savedMinutes);
        minutesField.setBordered(false);
        minutesField.setFilter(this::isValidNumber);
        minutesField.setResponder(text -> savedMinutes = text);
        this.addRenderableWidget(minutesField);
    }

    private void addCreateButton(int centerX, int y) {
        StyledButton createBtn = new StyledButton(centerX - 50, y, 100, 20,
                Component.translatable("gui.chatvote.open"),
                (button) -> {
                    // Validation errors go to the local chat and return early, so the form stays
                    // open with its input kept.
                    String question = questionField.getValue().trim();
                    List<String> options;
                    if (isPlayerVote) {
                        options = new ArrayList<>();
                    } else {
                        // Options are trimmed and blank ones dropped, so at least two must contain
                        // text. A player vote sends an empty list and skips that check.
                        options = optionFields.stream()
                                .map(EditBox::getValue)
                                .map(String::trim)
                                .filter(s -> !s.isEmpty())
                                .toList();
                    }

                    if (question.isEmpty()) {
                        minecraft.player.displayClientMessage(Component.translatable("gui.chatvote.error.no_question"), false);
                        return;
                    }
                    if (!isPlayerVote && options.size() < 2) {
                        minecraft.player.displayClientMessage(Component.translatable("gui.chatvote.error.not_enough_options"), false);
                        return;
                    }

                    // Empty time fields become 0. Each value lies in 0–99 before it goes into the
                    // payload.
                    int days = parseNumber(daysField.getValue());
                    int hours = parseNumber(hoursField.getValue());
                    int minutes = parseNumber(minutesField.getValue());

                    PacketDistributor.sendToServer(new CreatePollPayload(question, options, days, hours, minutes, isPlayerVote));
                    // Clearing the screen closes the form right after sending, so the saved input
                    // is discarded.
                    Minecraft.getInstance().setScreen(null);
                });
        this.addRenderableWidget(createBtn);
    }

    private boolean isValidNumber(String text) {
        // `{0,2}` also matches the empty string, so a field can be cleared completely.
        return text.matches("\\d{0,2}");
    }

    private int parseNumber(String text) {
        // The 99 cap and the catch only matter if the text got past the digit filter. They fall
        // back to 0 rather than throw.
        if (text.isEmpty()) return 0;
        try {
            return Math.min(Integer.parseInt(text), 99);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn over the gradient, and the title at y=10 goes on top of both.
        guiGraphics.fillGradient(0, 0, this.width, this.height, BG_GRADIENT_TOP, BG_GRADIENT_BOTTOM);
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(this.font, this.title, this.width / 2, 10, ACCENT_COLOR);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false means opening this screen does not pause a single-player world.
        return false;
    }

    /**
     * Replaces the whole look of `EditBox` without calling its `renderWidget`: a fill, a one-pixel
     * border and centred text drawn here.
     */
    private static class StyledEditBox extends EditBox {
        private final Font font;
        private final Component placeholder;
        private final int textColor = TEXT_COLOR;
        private final int placeholderColor = 0x66AAAAAA;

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

            guiGraphics.fill(x, y, x + w, y + h, FIELD_BG);
            // The four fills are one-pixel strips along the top, bottom, left and right edges.
            // They turn the accent colour while the box has focus.
            int borderColor = this.isFocused() ? FIELD_BORDER_FOCUS : FIELD_BORDER;
            guiGraphics.fill(x, y, x + w, y + 1, borderColor);
            guiGraphics.fill(x, y + h - 1, x + w, y + h, borderColor);
            guiGraphics.fill(x, y, x + 1, y + h, borderColor);
            guiGraphics.fill(x + w - 1, y, x + w, y + h, borderColor);

            String text = this.getValue();
            // The placeholder only shows when the box is empty and unfocused. It is centred, with
            // 8 px taken as the text height: in a 20 px box it is drawn at y+6.
            if (text.isEmpty() && !this.isFocused() && placeholder != null) {
                String placeholderText = placeholder.getString();
                int textWidth = font.width(placeholderText);
                int drawX = x + (w - textWidth) / 2;
                int drawY = y + (h - 8) / 2;
                guiGraphics.drawString(font, placeholderText, drawX, drawY, placeholderColor, false);
            } else if (!text.isEmpty()) {
                int textWidth = font.width(text);
                // Text wider than the box keeps its end in view, at the right edge, clipped to the
                // box.
                int drawX = textWidth > w - 8 ? x + w - 4 - textWidth : x + (w - textWidth) / 2;
                int drawY = y + (h - 8) / 2;
                // The scissor clips text that overflows. For example, 200 px of text in a 140 px
                // box exceeds 132, so it is drawn at x−64 and only the end stays visible.
                guiGraphics.enableScissor(x, y, x + w, y + h);
                guiGraphics.drawString(font, text, drawX, drawY, textColor, true);
                guiGraphics.disableScissor();
            }
        }
    }

    /**
     * Keeps its own checked flag on top of `StyledButton`. The flag is drawn as a check mark and
     * read by the press callback.
     */
    private static class CheckboxButton extends StyledButton {
        private boolean checked;

        public CheckboxButton(int x, int y, int width, int height, boolean initial, Button.OnPress onPress) {
            super(x, y, width, height, Component.empty(), onPress);
            this.checked = initial;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Toggling before `super.onClick` runs the press callback is what lets the callback
            // see the new state.
            this.checked = !this.checked;
            super.onClick(mouseX, mouseY);
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int x = this.getX();
            int y = this.getY();
            int w = this.getWidth();
            int h = this.getHeight();

            guiGraphics.fill(x, y, x + w, y + h, FIELD_BG);
            // Unlike the edit box, the border highlights on hover, not on focus.
            int borderColor = this.isHovered() ? FIELD_BORDER_FOCUS : FIELD_BORDER;
            guiGraphics.fill(x, y, x + w, y + 1, borderColor);
            guiGraphics.fill(x, y + h - 1, x + w, y + h, borderColor);
            guiGraphics.fill(x, y, x + 1, y + h, borderColor);
            guiGraphics.fill(x + w - 1, y, x + w, y + h, borderColor);

            if (checked) {
                String check = "✔";
                int textWidth = Minecraft.getInstance().font.width(check);
                // The mark is centred the same way as the edit box text: horizontally by its
                // width, vertically by an 8 px height.
                int textX = x + (w - textWidth) / 2;
                int textY = y + (h - 8) / 2;
                guiGraphics.drawString(Minecraft.getInstance().font, check, textX, textY, ACCENT_COLOR, true);
            }
        }
    }
}
