/*
 * Builds a two-panel settings screen: the left panel edits client poll options held in
 * ClientConfig, and the right panel edits server permission options that are only sent to the
 * server in a SettingsPayload. init computes the panel geometry and creates every control
 * pre-filled from current config values. render paints the gradient, panel frames and, for
 * non-operators, a dimming overlay before the widgets. Save stores and persists the client values,
 * sends the server values for operators, then closes; Reset refills the controls, and operators
 * also send server defaults at once.
 */
package net.fentenor.chatvote.client.gui;

import net.fentenor.chatvote.ClientConfig;
import net.fentenor.chatvote.ServerConfig;
import net.fentenor.chatvote.ServerConfig.PermissionLevel;
import net.fentenor.chatvote.network.SettingsPayload;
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

/**
 * Config values are read into the controls each time init runs and written back only through
 * saveSettings, so closing any other way leaves the stored settings as they were.
 */
public class SettingsScreen extends Screen {
    // Цветовая палитра
    private static final int BG_GRADIENT_TOP = 0xCC0A0A1A;
    private static final int BG_GRADIENT_BOTTOM = 0xCC1A1A3A;
    private static final int ACCENT_COLOR = 0xFF6B8CFF;
    /**
     * Used for labels and for the text inside the custom controls; the checkbox tick and panel
     * titles use ACCENT_COLOR instead.
     */
    private static final int TEXT_COLOR = 0x00FFFFFF;
    /**
     * Serves as the label colour of server rows when the player lacks permission, as the colour of
     * the no-permission notice, and as the placeholder colour in StyledEditBox.
     */
    private static final int DISABLED_COLOR = 0x66AAAAAA;

    private static final int PANEL_BG = 0xAA1A1A2A;
    private static final int PANEL_BORDER = 0x336B8CFF;

    private static final int FIELD_BG = 0xAA2A2A3A;
    private static final int FIELD_BORDER = 0x446B8CFF;
    /**
     * Border colour while a checkbox is hovered or a text field is focused; otherwise FIELD_BORDER
     * is used.
     */
    private static final int FIELD_BORDER_FOCUS = 0xFF6B8CFF;

    private static final int SEPARATOR_COLOR = 0x226B8CFF;

    // Виджеты
    private CheckboxButton showPollInChatCheckbox;
    /**
     * Controls are kept as fields so saveSettings and resetSettings can read and overwrite them
     * after init; every run of init replaces all of them with new instances.
     */
    private StyledEditBox pollSoundField;
    private CheckboxButton showPauseButtonCheckbox;
    private CheckboxButton compactPollMessagesCheckbox;
    private CheckboxButton offlinePollsCheckbox;
    private DropdownWidget pollCreationDropdown;
    private DropdownWidget pollDeletionDropdown;
    private StyledEditBox trustedPlayersField;

    /**
     * Set once in the constructor from a permission level 4 check on the local player; with no
     * player it is false, so the server panel stays read-only.
     */
    private final boolean isOp;
    /**
     * Geometry computed in init and reused by the add helpers and by render, so render depends on
     * init having run first, which Screen ensures.
     */
    private int leftPanelX, rightPanelX, panelY, panelWidth, panelHeight;

    public SettingsScreen() {
        super(Component.translatable("gui.chatvote.settings.title"));
        this.isOp = Minecraft.getInstance().player != null &&
                Minecraft.getInstance().player.hasPermissions(4);
    }

    @Override
    protected void init() {
        super.init();

        int centerX = width / 2;
        int centerY = height / 2;
        // Each panel is at most 340 pixels wide and at most half the width left after a 60-pixel
        // margin; on an 854x480 screen that gives min(340, 397) = 340 wide and min(280, 400) = 280
        // tall.
        panelWidth = Math.min(340, (width - 60) / 2);
        panelHeight = Math.min(280, height - 80);
        int spacing = 20;
        int totalWidth = panelWidth * 2 + spacing;
        // Centres both panels plus the 20-pixel gap: at width 854 the pair spans 700, so the left
        // panel starts at 77 and the right at 77 + 340 + 20 = 437, while panelY is (480 - 280) / 2
        // = 100.
        leftPanelX = (width - totalWidth) / 2;
        rightPanelX = leftPanelX + panelWidth + spacing;
        panelY = (height - panelHeight) / 2;
        int padX = 15;
        int padY = 15;
        int innerWidth = panelWidth - 2 * padX;
        // Labels take all but 50 pixels of the 310-pixel inner width, and each control sits 5
        // pixels after its label, e.g. at 77 + 15 + 260 + 5 = 357 for the checkboxes.
        int labelWidth = innerWidth - 50;
        int rowHeight = 30;


        // Rows start 25 pixels below the panel top, which clears the title and the separator that
        // drawPanel places at offset 18.
        int currentY = panelY + padY + 10;
        addClientSetting(
                "gui.chatvote.settings.show_poll_in_chat.label",
                "gui.chatvote.settings.show_poll_in_chat.tooltip",
                currentY,
                labelWidth,
                showPollInChatCheckbox = new CheckboxButton(
                        leftPanelX + padX + labelWidth + 5,
                        currentY, 20, 20,
                        ClientConfig.SHOW_POLL_IN_CHAT.get()
                )
        );
        currentY += rowHeight;
        // The sound field gets innerWidth - labelWidth - 10 pixels, 40 in the 854-wide example,
        // and starts with the stored sound value.
        addClientTextField(
                "gui.chatvote.settings.poll_sound.label",
                "gui.chatvote.settings.poll_sound.tooltip",
                currentY,
                labelWidth,
                pollSoundField = new StyledEditBox(
                        font,
                        leftPanelX + padX + labelWidth + 5,
                        currentY,
                        innerWidth - labelWidth - 10, 20,
                        Component.translatable("gui.chatvote.settings.poll_sound"),
                        Component.translatable("gui.chatvote.settings.poll_sound.placeholder")
                ),
                ClientConfig.POLL_SOUND.get()
        );
        currentY += rowHeight;
        addClientSetting(
                "gui.chatvote.settings.show_pause_button.label",
                "gui.chatvote.settings.show_pause_button.tooltip",
                currentY,
                labelWidth,
                showPauseButtonCheckbox = new CheckboxButton(
                        leftPanelX + padX + labelWidth + 5,
                        currentY, 20, 20,
                        ClientConfig.SHOW_PAUSE_BUTTON.get()
                )
        );
        currentY += rowHeight;
        addClientSetting(
                "gui.chatvote.settings.compact_poll_messages.label",
                "gui.chatvote.settings.compact_poll_messages.tooltip",
                currentY,
                labelWidth,
                compactPollMessagesCheckbox = new CheckboxButton(
                        leftPanelX + padX + labelWidth + 5,
                        currentY, 20, 20,
                        ClientConfig.COMPACT_POLL_MESSAGES.get()
                )
        );
        currentY += rowHeight;
        addClientSetting(
                "gui.chatvote.settings.offline_polls.label",
                "gui.chatvote.settings.offline_polls.tooltip",
                currentY,
                labelWidth,
                offlinePollsCheckbox = new CheckboxButton(
                        leftPanelX + padX + labelWidth + 5,
                        currentY, 20, 20,
                        ClientConfig.OFFLINE_POLLS.get()
                )
        );

        // Серверные настройки
        currentY = panelY + padY + 10;

        // The server column reserves 60 pixels for controls, so in the example each label is 250
        // wide and each control 310 - 250 - 15 = 45 wide.
        int serverLabelWidth = innerWidth - 60;
        int serverControlWidth = innerWidth - serverLabelWidth - 15;

        // Both dropdowns receive every PermissionLevel constant and start on the value
        // ServerConfig currently holds on this side; isOp decides whether they react to clicks.
        addServerDropdown(
                "gui.chatvote.settings.poll_creation.label",
                "gui.chatvote.settings.poll_creation.tooltip",
                currentY,
                serverLabelWidth,
                pollCreationDropdown = new DropdownWidget(
                        rightPanelX + padX + serverLabelWidth + 5,
                        currentY,
                        serverControlWidth,
                        20,
                        ServerConfig.PermissionLevel.values(),
                        ServerConfig.POLL_CREATION_PERMISSION.get(),
                        isOp
                )
        );
        currentY += rowHeight;
        addServerDropdown(
                "gui.chatvote.settings.poll_deletion.label",
                "gui.chatvote.settings.poll_deletion.tooltip",
                currentY,
                serverLabelWidth,
                pollDeletionDropdown = new DropdownWidget(
                        rightPanelX + padX + serverLabelWidth + 5,
                        currentY,
                        serverControlWidth,
                        20,
                        ServerConfig.PermissionLevel.values(),
                        ServerConfig.POLL_DELETION_PERMISSION.get(),
                        isOp
                )
        );
        currentY += rowHeight;
        addServerTextField(
                "gui.chatvote.settings.trusted_players.label",
                "gui.chatvote.settings.trusted_players.tooltip",
                currentY,
                serverLabelWidth,
                trustedPlayersField = new StyledEditBox(
                        font,
                        rightPanelX + padX + serverLabelWidth + 5,
                        currentY,
                        serverControlWidth, 20,
                        Component.translatable("gui.chatvote.settings.trusted_players"),
                        Component.translatable("gui.chatvote.settings.trusted_players.placeholder")
                ),
                ServerConfig.TRUSTED_PLAYERS.get()
        );
        // Non-operators still see the trusted list but cannot type into it, matching the inactive
        // dropdowns.
        trustedPlayersField.setEditable(isOp);

        // Кнопки управления
        int buttonY = panelY + panelHeight + 20;
        int buttonWidth = 100;
        int spacingButtons = 15;
        int totalButtonsWidth = buttonWidth * 3 + spacingButtons * 2;
        // The three 100-pixel buttons and two 15-pixel gaps span 330 pixels centred on centerX; at
        // width 854 they start at 427 - 165 = 262, and buttonY lies 20 pixels below the panels,
        // 400 in the example.
        int buttonStartX = centerX - totalButtonsWidth / 2;

        StyledButton resetButton = new StyledButton(
                buttonStartX, buttonY, buttonWidth, 22,
                Component.translatable("gui.chatvote.settings.reset"),
                btn -> resetSettings()
        );
        addRenderableWidget(resetButton);

        StyledButton saveButton = new StyledButton(
                buttonStartX + buttonWidth + spacingButtons, buttonY,
                buttonWidth, 22,
                Component.translatable("gui.chatvote.settings.save"),
                btn -> saveSettings()
        );
        addRenderableWidget(saveButton);

        StyledButton closeButton = new StyledButton(
                buttonStartX + 2 * (buttonWidth + spacingButtons), buttonY,
                buttonWidth, 22,
                Component.translatable("gui.chatvote.settings.close"),
                btn -> onClose()
        );
        addRenderableWidget(closeButton);
    }

    /**
     * Adds one client row: a label spanning labelWidth from the panel's 15-pixel inner edge, then
     * the already positioned checkbox; both carry the same tooltip so hovering either explains the
     * option.
     */
    private void addClientSetting(String labelKey, String tooltipKey, int y, int labelWidth, CheckboxButton checkbox) {
        StringWidget label = new StringWidget(
                leftPanelX + 15, y, labelWidth, 20,
                Component.translatable(labelKey), font
        );
        label.setColor(TEXT_COLOR);
        label.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(label);

        checkbox.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(checkbox);
    }

    /**
     * Same row layout as addClientSetting but for a text field, which is filled with the given
     * value before it is registered.
     */
    private void addClientTextField(String labelKey, String tooltipKey, int y, int labelWidth, StyledEditBox field, String defaultValue) {
        StringWidget label = new StringWidget(
                leftPanelX + 15, y, labelWidth, 20,
                Component.translatable(labelKey), font
        );
        label.setColor(TEXT_COLOR);
        label.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(label);

        field.setValue(defaultValue);
        field.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(field);
    }

    /**
     * Server rows grey out the label for non-operators; the dropdown's active flag comes from its
     * own constructor, not from here.
     */
    private void addServerDropdown(String labelKey, String tooltipKey, int y, int labelWidth, DropdownWidget dropdown) {
        StringWidget label = new StringWidget(
                rightPanelX + 15, y, labelWidth, 20,
                Component.translatable(labelKey), font
        );
        label.setColor(isOp ? TEXT_COLOR : DISABLED_COLOR);
        label.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(label);

        dropdown.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(dropdown);
    }

    /**
     * Same row layout as addServerDropdown, for the trusted-players text field.
     */
    private void addServerTextField(String labelKey, String tooltipKey, int y, int labelWidth, StyledEditBox field, String defaultValue) {
        StringWidget label = new StringWidget(
                rightPanelX + 15, y, labelWidth, 20,
                Component.translatable(labelKey), font
        );
        label.setColor(isOp ? TEXT_COLOR : DISABLED_COLOR);
        label.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(label);

        // Room for the whole trusted list, up to what SettingsPayload carries.
        field.setMaxLength(256);
        // The length limit must be set before the value, because EditBox.setValue cuts a value
        // longer than the current maximum.
        field.setValue(defaultValue);
        field.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        addRenderableWidget(field);
    }

    // Переопределяем метод для убрания стандартного размытия
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Пустой метод чтобы убрать стандартное размытие
    }

    /**
     * Drawing order matters: the full-screen gradient and panel frames come first and super.render
     * last, so widgets appear on top; renderBackground is left empty so super.render does not
     * paint over this gradient.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Фон градиент
        guiGraphics.fillGradient(0, 0, width, height, BG_GRADIENT_TOP, BG_GRADIENT_BOTTOM);

        // Левая панель
        drawPanel(guiGraphics, leftPanelX, panelY, panelWidth, panelHeight, Component.literal("⚙ ").append(Component.translatable("gui.chatvote.settings.client_header")));

        // Правая панель
        drawPanel(guiGraphics, rightPanelX, panelY, panelWidth, panelHeight, Component.literal("\uD83D\uDEE1 ").append(Component.translatable("gui.chatvote.settings.server_header")));

        // Сообщение об отсутствии прав
        if (!isOp) {
            // For non-operators the right panel body below the separator is darkened with
            // translucent black and a centred notice is drawn; widgets drawn afterwards by
            // super.render still appear above this layer.
            guiGraphics.fill(rightPanelX + 5, panelY + 25,
                    rightPanelX + panelWidth - 5, panelY + panelHeight - 5,
                    0x88000000);
            guiGraphics.drawCenteredString(font, Component.translatable("gui.chatvote.settings.no_permission"),
                    rightPanelX + panelWidth/2, panelY + panelHeight/2 - 4, DISABLED_COLOR);
        }

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws a filled panel with a 1-pixel border built from four thin fills (fill's end
     * coordinates are exclusive), the title at offset 10,3 and a separator at y + 18 inset 10
     * pixels on each side.
     */
    private void drawPanel(GuiGraphics guiGraphics, int x, int y, int w, int h, Component title) {
        // Фон
        guiGraphics.fill(x, y, x + w, y + h, PANEL_BG);

        // Обводка
        guiGraphics.fill(x, y, x + w, y + 1, PANEL_BORDER);
        guiGraphics.fill(x, y + h - 1, x + w, y + h, PANEL_BORDER);
        guiGraphics.fill(x, y, x + 1, y + h, PANEL_BORDER);
        guiGraphics.fill(x + w - 1, y, x + w, y + h, PANEL_BORDER);

        // Заголовок
        guiGraphics.drawString(font, title, x + 10, y + 3, ACCENT_COLOR);

        // Разделитель
        guiGraphics.fill(x + 10, y + 18, x + w - 10, y + 19, SEPARATOR_COLOR);
    }

    /**
     * Client values go to ClientConfig and SPEC.save() writes them out; server values are not
     * applied locally but sent together in one SettingsPayload, and only when isOp is true, so a
     * non-operator's dropdown state is ignored.
     */
    private void saveSettings() {
        // Клиентские настройки
        ClientConfig.SHOW_POLL_IN_CHAT.set(showPollInChatCheckbox.isChecked());
        ClientConfig.POLL_SOUND.set(pollSoundField.getValue());
        ClientConfig.SHOW_PAUSE_BUTTON.set(showPauseButtonCheckbox.isChecked());
        ClientConfig.COMPACT_POLL_MESSAGES.set(compactPollMessagesCheckbox.isChecked());
        ClientConfig.OFFLINE_POLLS.set(offlinePollsCheckbox.isChecked());
        ClientConfig.SPEC.save();

        // Серверные настройки (если OP)
        if (isOp) {
            ServerConfig.PermissionLevel creation = pollCreationDropdown.getSelected();
            ServerConfig.PermissionLevel deletion = pollDeletionDropdown.getSelected();
            String trusted = trustedPlayersField.getValue();
            PacketDistributor.sendToServer(new SettingsPayload(creation, deletion, trusted));
        }

        onClose();
    }

    /**
     * Client defaults only refill the controls and take effect on Save, whereas for operators the
     * server defaults are sent immediately; the server controls are refilled too so they show what
     * was sent.
     */
    private void resetSettings() {
        // Сброс клиентских настроек
        showPollInChatCheckbox.setChecked(ClientConfig.SHOW_POLL_IN_CHAT.getDefault());
        pollSoundField.setValue(ClientConfig.POLL_SOUND.getDefault());
        showPauseButtonCheckbox.setChecked(ClientConfig.SHOW_PAUSE_BUTTON.getDefault());
        compactPollMessagesCheckbox.setChecked(ClientConfig.COMPACT_POLL_MESSAGES.getDefault());
        offlinePollsCheckbox.setChecked(ClientConfig.OFFLINE_POLLS.getDefault());

        // Сброс серверных настроек (если OP)
        if (isOp) {
            pollCreationDropdown.setSelected(ServerConfig.POLL_CREATION_PERMISSION.getDefault());
            pollDeletionDropdown.setSelected(ServerConfig.POLL_DELETION_PERMISSION.getDefault());
            trustedPlayersField.setValue(ServerConfig.TRUSTED_PLAYERS.getDefault());
            PacketDistributor.sendToServer(new SettingsPayload(
                    ServerConfig.POLL_CREATION_PERMISSION.getDefault(),
                    ServerConfig.POLL_DELETION_PERMISSION.getDefault(),
                    ServerConfig.TRUSTED_PLAYERS.getDefault()
            ));
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }

    // Кастомный чекбокс
    private static class CheckboxButton extends Button {
        /**
         * Toggle state owned by the widget; presses flip it and saveSettings reads it through
         * isChecked.
         */
        private boolean checked;

        public CheckboxButton(int x, int y, int width, int height, boolean initial) {
            // The lambda cannot refer to this before super returns, so it casts the button it is
            // handed back to CheckboxButton; the empty message leaves the drawn tick as the only
            // visible content.
            super(x, y, width, height, Component.empty(), btn -> {
                CheckboxButton self = (CheckboxButton) btn;
                self.checked = !self.checked;
            }, DEFAULT_NARRATION);
            this.checked = initial;
        }

        public boolean isChecked() { return checked; }
        public void setChecked(boolean checked) { this.checked = checked; }

        /**
         * Replaces Button's drawing entirely: a flat field-coloured box whose border lights up
         * while the pointer hovers, plus a tick when checked.
         */
        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();

            // Фон (как в контролах настроек)
            guiGraphics.fill(x, y, x + w, y + h, FIELD_BG);

            // Рамка
            int borderColor = isHovered() ? FIELD_BORDER_FOCUS : FIELD_BORDER;
            guiGraphics.fill(x, y, x + w, y + 1, borderColor);
            guiGraphics.fill(x, y + h - 1, x + w, y + h, borderColor);
            guiGraphics.fill(x, y, x + 1, y + h, borderColor);
            guiGraphics.fill(x + w - 1, y, x + w, y + h, borderColor);

            // Галочка при активном состоянии
            if (checked) {
                String check = "✔";
                int textWidth = Minecraft.getInstance().font.width(check);
                int textX = x + (w - textWidth) / 2;
                // Vertical centring assumes an 8-pixel glyph height: in the 20-pixel box the tick
                // is drawn (20 - 8) / 2 = 6 pixels below the top.
                int textY = y + (h - 8) / 2;
                guiGraphics.drawString(Minecraft.getInstance().font, check, textX, textY, ACCENT_COLOR, true);
            }
        }
    }

    // Кастомный EditBox с плейсхолдером
    private static class StyledEditBox extends EditBox {
        /**
         * EditBox keeps its font private, so a copy is held here for measuring text widths in
         * renderWidget.
         */
        private final Font font;
        private final Component placeholder;
        private final int textColor = TEXT_COLOR;
        private final int placeholderColor = DISABLED_COLOR;

        public StyledEditBox(Font font, int x, int y, int width, int height, Component message, Component placeholder) {
            super(font, x, y, width, height, message);
            this.font = font;
            this.placeholder = placeholder;
            // The vanilla border and background are switched off because renderWidget draws its
            // own.
            setBordered(false);
        }

        /**
         * All drawing happens here in place of EditBox's own: the box and border, highlighted
         * while focused, then either the placeholder or the current value, centred horizontally.
         */
        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Рендерим фон и рамку как для чекбоксов
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();

            // Фон
            guiGraphics.fill(x, y, x + w, y + h, FIELD_BG);

            // Рамка
            int borderColor = isFocused() ? FIELD_BORDER_FOCUS : FIELD_BORDER;
            guiGraphics.fill(x, y, x + w, y + 1, borderColor);
            guiGraphics.fill(x, y + h - 1, x + w, y + h, borderColor);
            guiGraphics.fill(x, y, x + 1, y + h, borderColor);
            guiGraphics.fill(x + w - 1, y, x + w, y + h, borderColor);

            // Текст или плейсхолдер по центру
            String text = this.getValue();
            // The placeholder shows only for an empty, unfocused field; an empty focused field
            // shows nothing. Text wider than the box gets a negative offset, e.g. 60-pixel text in
            // a 40-pixel box starts 10 pixels left of x.
            if (text.isEmpty() && !isFocused() && placeholder != null) {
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

    // Кнопка, по нажатию переключающая уровень прав на следующий
    private static class DropdownWidget extends StyledButton {
        /**
         * Every PermissionLevel constant in declaration order; it must be non-empty, since the
         * constructor reads values[selectedIndex] straight away.
         */
        private final PermissionLevel[] values;
        private int selectedIndex;
        private final Font font = Minecraft.getInstance().font;

        /**
         * enabled becomes the active flag, and an inactive button ignores clicks, so non-operators
         * cannot cycle the level.
         */
        public DropdownWidget(int x, int y, int width, int height, PermissionLevel[] values, PermissionLevel current, boolean enabled) {
            super(x, y, width, height,
                    Component.translatable("gui.chatvote.permission." + current.name().toLowerCase()),
                    btn -> {
                        DropdownWidget self = (DropdownWidget) btn;
                        // Each press advances one step and wraps through the modulo: with three
                        // values, index 2 moves to (2 + 1) % 3 = 0. The label key uses the
                        // lower-cased constant name, so a constant ABC shows
                        // gui.chatvote.permission.abc.
                        self.selectedIndex = (self.selectedIndex + 1) % self.values.length;
                        self.setMessage(Component.translatable("gui.chatvote.permission." + self.values[self.selectedIndex].name().toLowerCase()));
                    }
            );
            this.values = values;
            this.selectedIndex = 0;
            // Finds current by identity; if it is not among values the index stays 0, and the
            // label set next shows values[0], keeping label and getSelected in agreement.
            for (int i = 0; i < values.length; i++) {
                if (values[i] == current) {
                    this.selectedIndex = i;
                    break;
                }
            }
            this.setMessage(Component.translatable("gui.chatvote.permission." + values[selectedIndex].name().toLowerCase()));
            this.active = enabled;
        }

        /**
         * Returns the level shown on the button; saveSettings reads it only for operators.
         */
        public PermissionLevel getSelected() {
            return values[selectedIndex];
        }

        /**
         * A value not found in values leaves both the index and the label unchanged.
         */
        public void setSelected(PermissionLevel value) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == value) {
                    selectedIndex = i;
                    setMessage(Component.translatable("gui.chatvote.permission." + value.name().toLowerCase()));
                    break;
                }
            }
        }

        /**
         * Draws exactly as StyledButton does; the override adds nothing of its own.
         */
        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Используем рендеринг StyledButton
            super.renderWidget(guiGraphics, mouseX, mouseY, partialTick);
        }
    }
}
