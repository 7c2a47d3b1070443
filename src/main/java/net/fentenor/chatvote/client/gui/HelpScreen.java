/*
 * Shows a scrollable help page built from a Markdown resource chosen by the game language. On each
 * init the file is read, parseMarkdown turns it into FormattedLine entries with content y offsets
 * and records heading anchors, wrapAllLines wraps text to the current width and restacks every y,
 * and recalcScroll derives the scroll limit. render draws the visible entries inside a clipped
 * band shifted by scrollOffset. mouseClicked maps a click back through the same geometry to an
 * inline segment, whose click event either scrolls to an anchor or opens a web address. The line
 * list, the anchor map and the scroll fields are shared by all of these, so parsing and wrapping
 * must finish before scrolling or drawing reads them.
 */
package net.fentenor.chatvote.client.gui;

import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Экран справки. Отображает содержимое Markdown-файла с поддержкой:
 * - заголовков, списков, инлайн-кода,
 * - кликабельных ссылок (якорных и внешних),
 * - блоков кода,
 * - таблиц с выравниванием,
 * - цитат,
 * - горизонтальных разделителей.
 *
 * Использует кастомный парсер Markdown, не зависящий от сторонних библиотек.
 */
public class HelpScreen extends Screen {

    /** Текущее смещение прокрутки по вертикали в пикселях. */
    private int scrollOffset = 0;

    /** Максимально допустимое смещение прокрутки. */
    private int maxScroll = 0;

    /** Общая высота всего контента (без учёта видимой области). */
    private int contentHeight = 0;

    /** Горизонтальный отступ контента от краёв экрана. */
    private static final int MARGIN = 15;

    /** Вертикальный отступ сверху для зоны прокрутки (сдвиг вниз для заголовка). */
    private static final int SCROLL_TOP = 30;

    /** Вертикальный отступ снизу для зоны прокрутки. */
    private static final int SCROLL_BOTTOM = 6;

    /** Ширина полосы прокрутки (scrollbar). */
    private static final int SCROLL_BAR_WIDTH = 4;

    /**
     * Межстрочный интервал в пикселях (между строками текста, кода, таблиц и т.д.).
     */
    private static final int LINE_SPACING = 2;

    /** Дополнительный запас прокрутки вниз в пикселях. */
    private static final int BOTTOM_PADDING = 1000;

    /** Цвет фона: начало градиента (верх). */
    private static final int BG_GRADIENT_TOP = 0xCC0A0A1A;

    /** Цвет фона: конец градиента (низ). */
    private static final int BG_GRADIENT_BOTTOM = 0xCC1A1A3A;

    /** Основной цвет заголовков и акцентов (голубой). */
    private static final int ACCENT_COLOR = 0xFF6B8CFF;

    /** Цвет обычного текста (белый). */
    private static final int TEXT_COLOR = 0xFFFFFF;

    /** Цвет ссылок (светло-зелёный). */
    private static final int LINK_COLOR = 0x66FFAA;

    /** Фон блоков кода (полупрозрачный тёмно-серый). */
    private static final int CODE_BG = 0xAA2A2A3A;

    /** Цвет текста в блоках кода. */
    private static final int CODE_TEXT_COLOR = 0xCCCCCC;

    /** Фон заголовка таблицы (полупрозрачный тёмно-синий). */
    private static final int TABLE_HEADER_BG = 0xAA2A3A5A;

    /** Фон строки таблицы (полупрозрачный тёмно-серый). */
    private static final int TABLE_ROW_BG = 0x552A2A3A;

    /** Цвет сетки таблицы (полупрозрачный голубой). */
    private static final int TABLE_GRID_COLOR = 0x666B8CFF;

    /** Фон цитат. */
    private static final int QUOTE_BG = 0x22FFFFFF;

    /** Цвет вертикальной черты цитат. */
    private static final int QUOTE_BAR = 0xFFFFFFFF;

    /** Фон инлайн-кода. */
    private static final int INLINE_CODE_BG = 0x44BBBBBB;

    /** Список всех строк контента после парсинга Markdown. */
    private final List<FormattedLine> lines = new ArrayList<>();

    /** Карта якорей: ключ – нормализованный заголовок (без #), значение – координата Y в контенте. */
    private final Map<String, Integer> anchorPositions = new HashMap<>();

    /**
     * The title comes from a translation key and is drawn centred at the top by render; loading
     * the content is left to init, because it needs the font and the screen width, which are set
     * when the screen is initialised.
     */
    public HelpScreen() {
        super(Component.translatable("gui.chatvote.help.title"));
    }

    /** Открывает экран справки. */
    public static void open() {
        // Replaces the shown screen with a fresh instance, so the scroll position starts at zero
        // every time the help is opened.
        Minecraft.getInstance().setScreen(new HelpScreen());
    }

    @Override
    protected void init() {
        super.init();
        // Loading must come before recalcScroll, which sums the heights of the lines built here;
        // the file is re-read and re-parsed on every init, including the one run from resize, so
        // the layout matches the current width.
        loadMarkdown();
        recalcScroll();

        // Кнопка "Закрыть" внизу по центру
        addRenderableWidget(new StyledButton(width / 2 - 45, this.height - 30, 90, 20,
                Component.translatable("gui.chatvote.help.close"), b -> onClose()));
    }

    /** Переинициализирует экран с тем же скроллом, если не вышли за пределы. */
    @Override
    public void resize(Minecraft mc, int width, int height) {
        // The offset is saved first because re-running init rebuilds the lines and recalculates
        // maxScroll; it is clamped afterwards, so a wider window that needs less scrolling cannot
        // leave the view past the end.
        int oldScroll = scrollOffset;
        super.resize(mc, width, height);
        this.init(mc, width, height);
        scrollOffset = Math.min(oldScroll, maxScroll);
    }

    /** Пересчитывает максимальное смещение прокрутки на основе общей высоты контента. */
    private void recalcScroll() {
        // contentHeight is rebuilt here as the plain sum of line heights and is read only to
        // derive maxScroll.
        contentHeight = 0;
        for (FormattedLine line : lines) {
            contentHeight += line.height;
        }
        // The visible band is the screen height minus the 30 px title zone and the 6 px footer,
        // and BOTTOM_PADDING lets the last lines scroll far above the bottom edge. Example: height
        // 240 gives a visible band of 204 px, so 500 px of content gives maxScroll 500 + 1000 -
        // 204 = 1296.
        int visible = this.height - SCROLL_TOP - SCROLL_BOTTOM;
        maxScroll = Math.max(0, contentHeight + BOTTOM_PADDING - visible);
        // Clamping keeps an offset carried over from a previous layout inside the new range.
        scrollOffset = Math.min(scrollOffset, maxScroll);
    }

    /**
     * Загружает Markdown-файл справки из ресурсов,
     * соответствующий текущему языку игры. Fallback на английский.
     */
    private void loadMarkdown() {
        // The selected language code, such as en_us, becomes the file name under the chatvote
        // namespace; a null code is treated as English.
        String locale = Minecraft.getInstance().getLanguageManager().getSelected();
        if (locale == null) locale = "en_us";
        ResourceLocation path = ResourceLocation.parse("chatvote:lang/readme/" + locale + ".md");
        // getResource gives an empty Optional when no pack supplies the file, which triggers the
        // English fallback and then the not-found message.
        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(path);
        if (res.isEmpty()) {
            path = ResourceLocation.parse("chatvote:lang/readme/en_us.md");
            res = Minecraft.getInstance().getResourceManager().getResource(path);
        }
        // With no file at all the content is one red line at y 0; simpleLine sets text rather than
        // segments, so render draws it with drawString, and wrapAllLines is not run on this path.
        if (res.isEmpty()) {
            lines.clear();
            lines.add(simpleLine(Component.literal("README not found.").withStyle(ChatFormatting.RED), font.lineHeight + 4));
            return;
        }
        // The whole file is read into memory before parsing because code fences, tables and quotes
        // look ahead over the following lines. Any exception while reading, parsing or wrapping
        // replaces all parsed lines with a single error line.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(res.get().open(), StandardCharsets.UTF_8))) {
            List<String> raw = new ArrayList<>();
            String l;
            while ((l = reader.readLine()) != null) {
                raw.add(l);
            }
            parseMarkdown(raw);
            wrapAllLines();
        } catch (Exception e) {
            lines.clear();
            lines.add(simpleLine(Component.literal("Error loading README.").withStyle(ChatFormatting.RED), font.lineHeight + 4));
        }
    }

    /**
     * Основной парсер Markdown.
     * Преобразует список строк в набор {@link FormattedLine} с позиционированием по Y.
     */
    private void parseMarkdown(List<String> rawLines) {
        // Blocks are tried in a fixed order: code fence, table, quote, heading, list item,
        // separator, then plain text or blank. The order settles ambiguous lines: a line holding
        // '|' becomes a table even if it starts with '>', '#' or '- ', because the table test runs
        // first. y is the running content offset; each block adds its height, and some add a fixed
        // 4 px that wrapAllLines later keeps as a gap.
        lines.clear();
        anchorPositions.clear();
        int y = 0;
        int i = 0;
        while (i < rawLines.size()) {
            String raw = rawLines.get(i);

            // Блок кода (```)
            if (raw.startsWith("```")) {
                // Everything up to the next line starting with ``` is taken verbatim with no
                // inline parsing; without a closing fence the block runs to the end of the file.
                i++;
                List<String> code = new ArrayList<>();
                while (i < rawLines.size() && !rawLines.get(i).startsWith("```")) {
                    code.add(rawLines.get(i));
                    i++;
                }
                // The closing fence is skipped only when it was found, so i never passes the list
                // size.
                if (i < rawLines.size()) i++;
                for (String cl : code) {
                    // wrapAllLines never wraps CODE entries, so each code line keeps one row; with
                    // a font lineHeight of 9 every code line is 11 px tall.
                    int h = font.lineHeight + LINE_SPACING;
                    lines.add(new FormattedLine(Component.literal(cl).withStyle(ChatFormatting.GRAY), h, y, LineType.CODE));
                    y += h;
                }
                // These 4 px become the gap before the next entry when wrapAllLines restacks the
                // positions.
                y += 4;
                continue;
            }

            // Таблица (строка содержит | и не является строкой выравнивания)
            if (raw.contains("|") && !isAlignmentRow(raw)) {
                // The alignment-row test above keeps a lone row of dashes and colons, or a row of
                // only empty cells, from starting a table. Every following line that contains '|'
                // joins the table, alignment row included, and addTable recognises that row by its
                // position.
                List<String> tbl = new ArrayList<>();
                while (i < rawLines.size() && rawLines.get(i).contains("|")) {
                    tbl.add(rawLines.get(i));
                    i++;
                }
                y = addTable(tbl, y);
                continue;
            }

            // Цитата (строки, начинающиеся с '>')
            if (raw.startsWith(">")) {
                // Consecutive '>' lines form one block; only the first '>' of each line is removed
                // and the rest is trimmed, so '>> text' keeps one '>' as text.
                List<String> quoteLines = new ArrayList<>();
                while (i < rawLines.size() && rawLines.get(i).startsWith(">")) {
                    quoteLines.add(rawLines.get(i).substring(1).trim());
                    i++;
                }
                List<List<InlineSegment>> quoteSegments = new ArrayList<>();
                for (String ql : quoteLines) quoteSegments.add(parseInline(ql));
                // This height, rows plus 4 px padding, is provisional: wrapAllLines recomputes it
                // from the wrapped rows. The extra 4 px added to y stays as the gap below the
                // quote.
                int blockHeight = quoteSegments.size() * (font.lineHeight + LINE_SPACING) + 4;
                lines.add(FormattedLine.createQuoteBlock(blockHeight, y, quoteSegments));
                y += blockHeight + 4;
                continue;
            }

            // Заголовки (от # до ######, якоря только для первых трёх уровней)
            boolean header = false;
            // Levels are tried from one upward; since each prefix ends in a space, '## Title'
            // fails the '# ' test and matches only at level 2. Seven or more '#' characters, or
            // '#' without a following space, fall through to plain text.
            for (int lvl = 1; lvl <= 6; lvl++) {
                String prefix = "#".repeat(lvl) + " ";
                if (raw.startsWith(prefix)) {
                    String text = raw.substring(prefix.length());
                    List<InlineSegment> headerSegments = parseInline(text);
                    ChatFormatting headerColor = lvl == 1 ? ChatFormatting.GOLD :
                            (lvl == 2 ? ChatFormatting.YELLOW : ChatFormatting.WHITE);
                    Style headerBase = Style.EMPTY.withBold(true).withColor(headerColor);
                    // applyTo lets the segment's own style win and only fills unset values from
                    // the heading style, so a link inside a heading keeps its link colour but
                    // becomes bold.
                    for (InlineSegment seg : headerSegments) {
                        seg.style = seg.style.applyTo(headerBase);
                    }
                    // The extra 8, 6 or 4 px enter only the parsed height; wrapAllLines later sets
                    // a TEXT entry's height to its row count times lineHeight + 2.
                    int extra = lvl == 1 ? 8 : (lvl == 2 ? 6 : 4);
                    // Only levels 1 to 3 get anchors. The key is the normalised heading text and
                    // the value is the parsed y, which wrapAllLines later moves; a repeated
                    // heading text overwrites the earlier entry, so links reach the last such
                    // heading.
                    if (lvl <= 3) {
                        String anchor = generateAnchor(text);
                        anchorPositions.put(anchor, y);
                    }
                    int h = font.lineHeight + extra;
                    lines.add(FormattedLine.createTextWithSegments(h, y, LineType.TEXT, headerSegments));
                    y += h;
                    header = true;
                    break;
                }
            }
            // A heading always consumes exactly one source line.
            if (header) { i++; continue; }

            // Списки (- или *)
            if ((raw.startsWith("- ") || raw.startsWith("* ")) && raw.length() > 2) {
                // A bare '- ' or '* ' fails the length test and ends up as a plain text line. The
                // marker is replaced by a gray bullet segment, and wrapAllLines wraps the item 10
                // px narrower to match its indented drawing.
                List<InlineSegment> bulletSegments = new ArrayList<>();
                bulletSegments.add(new InlineSegment("• ", Style.EMPTY.withColor(ChatFormatting.GRAY), false));
                bulletSegments.addAll(parseInline(raw.substring(2)));
                int h = font.lineHeight + LINE_SPACING;
                lines.add(FormattedLine.createTextWithSegments(h, y, LineType.LIST_ITEM, bulletSegments));
                y += h;
                i++;
                continue;
            }

            // Горизонтальный разделитель (---, ___, ***)
            if (raw.matches("^---+$") || raw.matches("^___+$") || raw.matches("^\\*\\*\\*+$")) {
                // Only unbroken runs count: '***' is a separator, while '* * *' and '- - -' were
                // already taken as list items above. The fixed 10 px height leaves room for the 2
                // px line drawn 4 px below the top.
                lines.add(new FormattedLine(Component.empty(), 10, y, LineType.SEPARATOR));
                y += 10;
                i++;
                continue;
            }

            // Обычный текст с инлайн-разметкой
            if (!raw.trim().isEmpty()) {
                // A whitespace-only line goes to the else branch and adds 4 px without an entry,
                // so several blank lines in a row add up to a larger gap.
                List<InlineSegment> segments = parseInline(raw);
                int h = font.lineHeight + LINE_SPACING;
                lines.add(FormattedLine.createTextWithSegments(h, y, LineType.TEXT, segments));
                y += h;
            } else {
                y += 4; // пустая строка
            }
            i++;
        }
    }

    /**
     * Добавляет таблицу, может содержать заголовок с выравниванием.
     */
    private int addTable(List<String> tableLines, int startY) {
        // The first line is always the header and fixes the column count; data cells beyond that
        // count are ignored, and missing ones are drawn empty.
        if (tableLines.isEmpty()) return startY;
        String[] hdr = splitRow(tableLines.get(0));
        List<String> headers = Arrays.asList(hdr);
        int dataStart = 1;
        List<Alignment> aligns = new ArrayList<>();
        // The second line counts as alignment only if all its cells are dashes, colons or empty;
        // ':-:' gives CENTER, '-:' RIGHT, anything else LEFT. This list follows that row's cell
        // count, which can differ from the header's.
        if (tableLines.size() > 1 && isAlignmentRow(tableLines.get(1))) {
            String[] a = splitRow(tableLines.get(1));
            for (String c : a) {
                c = c.trim();
                boolean l = c.startsWith(":"), r = c.endsWith(":");
                aligns.add(l && r ? Alignment.CENTER : (r ? Alignment.RIGHT : Alignment.LEFT));
            }
            dataStart = 2;
        } else {
            for (int j = 0; j < headers.size(); j++) aligns.add(Alignment.LEFT);
        }
        List<List<String>> rows = new ArrayList<>();
        for (int r = dataStart; r < tableLines.size(); r++) {
            rows.add(Arrays.asList(splitRow(tableLines.get(r))));
        }
        // Column widths come from the widest trimmed cell measured as raw text, markup characters
        // included, plus 8 px for 4 px padding on each side.
        int cols = headers.size();
        int[] widths = new int[cols];
        for (int c = 0; c < cols; c++) {
            int w = font.width(Component.literal(headers.get(c).trim()));
            for (List<String> row : rows) {
                if (c < row.size()) w = Math.max(w, font.width(Component.literal(row.get(c).trim())));
            }
            widths[c] = w + 8;
        }
        // maxW equals the screen width minus both margins, and each column also takes 1 px for its
        // grid line. When the total is too wide every column shrinks by one factor: width 320
        // gives maxW 290, and columns of 200 and 150 (total 352) become 164 and 123 after
        // truncation.
        int maxW = width - 30, total = 0;
        for (int w : widths) total += w + 1;
        if (total > maxW) {
            double s = (double)maxW / total;
            for (int c = 0; c < cols; c++) widths[c] = (int)(widths[c] * s);
        }
        // cellPadY of 2 at top and bottom matches the dy + 2 text offset that render and
        // mouseClicked use for cells.
        int colPad = 4, cellPadY = 2, lineSpacing = font.lineHeight + LINE_SPACING, y = startY;
        List<List<List<InlineSegment>>> headerCells = new ArrayList<>(cols);
        int headerMaxLines = 0;
        for (int c = 0; c < cols; c++) {
            // Header cells are parsed like body text and then made bold, with any style already
            // set by their own markup kept.
            List<InlineSegment> segs = parseInline(headers.get(c).trim());
            for (InlineSegment seg : segs) {
                seg.style = seg.style.applyTo(Style.EMPTY.withBold(true));
            }
            // Cell text wraps to the column width minus its padding, never narrower than 10 px
            // even after heavy scaling.
            int cellWidth = Math.max(10, widths[c] - colPad*2);
            List<List<InlineSegment>> wrapped = wrapSegments(segs, cellWidth);
            headerCells.add(wrapped);
            if (wrapped.size() > headerMaxLines) headerMaxLines = wrapped.size();
        }
        // All cells of a row share the height of the tallest cell: with lineHeight 9, a header
        // whose longest cell wraps to two rows is 2 * 11 + 4 = 26 px tall.
        int headerHeight = headerMaxLines * lineSpacing + cellPadY * 2;
        // The same widths array and alignment list are shared by the header and every row, so all
        // rows of a table sit on one grid.
        FormattedLine hl = FormattedLine.createTableLine(headerHeight, y, LineType.TABLE_HEADER, widths, aligns);
        hl.tableCols = headerCells;
        hl.tableMaxLines = headerMaxLines;
        lines.add(hl);
        y += headerHeight;
        for (List<String> row : rows) {
            List<List<List<InlineSegment>>> rowCells = new ArrayList<>(cols);
            int rowMaxLines = 0;
            for (int c = 0; c < cols; c++) {
                String cellText = (c < row.size()) ? row.get(c).trim() : "";
                List<InlineSegment> segs = parseInline(cellText);
                int cellWidth = Math.max(10, widths[c] - colPad*2);
                List<List<InlineSegment>> wrapped = wrapSegments(segs, cellWidth);
                rowCells.add(wrapped);
                if (wrapped.size() > rowMaxLines) rowMaxLines = wrapped.size();
            }
            int rowHeight = rowMaxLines * lineSpacing + cellPadY * 2;
            FormattedLine rl = FormattedLine.createTableLine(rowHeight, y, LineType.TABLE_ROW, widths, aligns);
            rl.tableCols = rowCells;
            rl.tableMaxLines = rowMaxLines;
            lines.add(rl);
            y += rowHeight;
        }
        // The returned y includes 4 px of space below the table, which becomes the gap before the
        // next entry.
        return y + 4;
    }

    /**
     * A line counts as an alignment row when every cell is empty or made only of '-' and ':'.
     * splitRow never returns an empty array, so a row of only empty cells, such as '||', also
     * counts.
     */
    private boolean isAlignmentRow(String line) {
        String[] parts = splitRow(line);
        if (parts.length == 0) return false;
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty() && !trimmed.matches("^[-:]+$")) {
                return false;
            }
        }
        return true;
    }

    /**
     * After trimming, one leading and one trailing pipe are dropped, and the -1 limit keeps empty
     * trailing cells: '| a | b |' gives ' a ' and ' b ', and 'a||b' gives three cells with an
     * empty middle one. Cells are left untrimmed; callers trim them.
     */
    private String[] splitRow(String s) {
        s = s.trim();
        if (s.startsWith("|")) s = s.substring(1);
        if (s.endsWith("|")) s = s.substring(0, s.length() - 1);
        return s.split("\\|", -1);
    }

    /**
     * Parsed from a table's alignment row and stored on each table entry.
     */
    enum Alignment { LEFT, CENTER, RIGHT }
    /**
     * Selects how render draws an entry and which FormattedLine fields are filled; one QUOTE_BLOCK
     * entry covers a whole run of '>' lines.
     */
    enum LineType { TEXT, CODE, SEPARATOR, LIST_ITEM, TABLE_HEADER, TABLE_ROW, QUOTE_BLOCK }

    /**
     * A run of text with one style. style is mutable because headings and table headers merge
     * extra attributes into segments after parsing; isCode makes the text draw plain on a shaded
     * box and keeps autoLinkify away from it.
     */
    private static class InlineSegment {
        String text;
        Style style;
        boolean isCode;
        InlineSegment(String text, Style style, boolean isCode) {
            this.text = text; this.style = style; this.isCode = isCode;
        }
    }

    /**
     * Разбирает инлайн-разметку (**, *, _, [.](.), ``) с возможностью вложенности.
     */
    private List<InlineSegment> parseInline(String text) {
        // Auto-linking runs once over the finished list, after all nesting is resolved, so it sees
        // only the plain runs.
        List<InlineSegment> segments = parseInlineInternal(text, Style.EMPTY);
        return autoLinkify(segments);
    }

    /**
     * Scans left to right, trying at each position: code span, bold, italic '*', italic '_', link.
     * A marker without its closing partner is no error: the scan falls to the plain-text branch,
     * which always takes at least one character, so '2 * 3' keeps its star as text. Nested markup
     * recurses with the accumulated style, so '**bold _it_**' gives 'bold ' in bold and 'it' in
     * bold italic.
     */
    private List<InlineSegment> parseInlineInternal(String text, Style baseStyle) {
        List<InlineSegment> segments = new ArrayList<>();
        int pos = 0;

        while (pos < text.length()) {
            // Инлайн-код
            if (text.startsWith("`", pos)) {
                // A code span runs to the next backtick and is taken literally, so markers inside
                // it are not interpreted.
                int end = text.indexOf("`", pos + 1);
                if (end != -1) {
                    String code = text.substring(pos + 1, end);
                    Style codeStyle = baseStyle.applyTo(Style.EMPTY.withColor(ChatFormatting.GRAY));
                    segments.add(new InlineSegment(code, codeStyle, true));
                    pos = end + 1;
                    continue;
                }
            }

            // Жирный текст **...**
            if (text.startsWith("**", pos)) {
                int end = text.indexOf("**", pos + 2);
                if (end != -1) {
                    Style boldStyle = baseStyle.applyTo(Style.EMPTY.withBold(true));
                    segments.addAll(parseInlineInternal(text.substring(pos + 2, end), boldStyle));
                    pos = end + 2;
                    continue;
                }
            }

            // Курсив *...*
            if (text.startsWith("*", pos) && !text.startsWith("**", pos)) {
                int end = text.indexOf("*", pos + 1);
                if (end != -1) {
                    Style italicStyle = baseStyle.applyTo(Style.EMPTY.withItalic(true));
                    segments.addAll(parseInlineInternal(text.substring(pos + 1, end), italicStyle));
                    pos = end + 1;
                    continue;
                }
            }

            // Курсив _..._
            if (text.startsWith("_", pos)) {
                int end = text.indexOf("_", pos + 1);
                if (end != -1) {
                    Style italicStyle = baseStyle.applyTo(Style.EMPTY.withItalic(true));
                    segments.addAll(parseInlineInternal(text.substring(pos + 1, end), italicStyle));
                    pos = end + 1;
                    continue;
                }
            }

            // Ссылки [текст](url)
            if (text.startsWith("[", pos)) {
                // The first ']' after '[' ends the link text and must be directly followed by '(';
                // the first ')' after it ends the address.
                int cb = text.indexOf("]", pos);
                if (cb != -1 && text.startsWith("(", cb + 1)) {
                    int cp = text.indexOf(")", cb + 1);
                    if (cp != -1) {
                        String linkText = text.substring(pos + 1, cb);
                        String url = text.substring(cb + 2, cp);
                        Style linkBase = Style.EMPTY.withColor(LINK_COLOR).withUnderlined(true);
                        // An address starting with '#' becomes an in-page link whose click value
                        // is the name without '#'; handleClick looks that name up unchanged, so it
                        // must already be in the form generateAnchor produces. Other addresses
                        // become OPEN_URL events.
                        if (url.startsWith("#")) {
                            linkBase = linkBase
                                    .withClickEvent(new ClickEvent(ClickEvent.Action.CHANGE_PAGE, url.substring(1)))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Перейти к разделу")));
                        } else {
                            linkBase = linkBase
                                    .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url))
                                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(url)));
                        }
                        // Outer formatting is merged into the link style, and the link text is
                        // parsed again so it can carry its own markup; the resulting segments
                        // carry the click event, which makes autoLinkify pass them by.
                        Style combinedLink = baseStyle.applyTo(linkBase);
                        segments.addAll(parseInlineInternal(linkText, combinedLink));
                        pos = cp + 1;
                        continue;
                    }
                }
            }

            // Обычный текст – накапливаем до следующего спецсимвола
            int next = pos + 1;
            // The plain run stops before the next character that could start markup; its first
            // character is always taken, so an unmatched marker cannot stall the loop.
            while (next < text.length() && !isSpecialChar(text, next)) {
                next++;
            }
            String sub = text.substring(pos, next);
            segments.add(new InlineSegment(sub, baseStyle, false));
            pos = next;
        }
        return segments;
    }

    /** Предикат для определения спецсимвола, с которого может начинаться специальная разметка. */
    private boolean isSpecialChar(String text, int idx) {
        char c = text.charAt(idx);
        return c == '`' || c == '*' || c == '_' || c == '[';
    }

    private static final Pattern URL_PATTERN =
            Pattern.compile("\\bhttps?://[^\\s,;!?)\\]}>\"'«»]+");
    /**
     * Matches a local part, '@', a domain and a final part of at least two letters.
     */
    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("\\b[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}\\b");

    /**
     * Пост-обработка сегментов: находит в обычном тексте URL и email
     * и оборачивает их в сегменты со стилем ссылки.
     */
    private List<InlineSegment> autoLinkify(List<InlineSegment> segments) {
        // Each segment is scanned on its own, so an address split across two segments by markup is
        // not found. Code segments and segments that already carry a click event are passed
        // through unchanged.
        List<InlineSegment> result = new ArrayList<>();
        for (InlineSegment seg : segments) {
            if (seg.isCode || seg.style.getClickEvent() != null) {
                result.add(seg);
                continue;
            }
            String text = seg.text;
            List<int[]> matches = new ArrayList<>();
            // Each match is recorded as start, end and kind, with kind 0 for a web address and 1
            // for an e-mail address.
            Matcher urlMatcher = URL_PATTERN.matcher(text);
            while (urlMatcher.find()) {
                matches.add(new int[]{urlMatcher.start(), urlMatcher.end(), 0});
            }
            Matcher emailMatcher = EMAIL_PATTERN.matcher(text);
            // E-mail matches that overlap any web address are dropped, so an '@' inside a URL
            // stays part of that link. Matches of one pattern never overlap each other, so after
            // this filter the list has no overlaps.
            while (emailMatcher.find()) {
                boolean overlap = false;
                for (int[] m : matches) {
                    if (emailMatcher.end() > m[0] && emailMatcher.start() < m[1]) {
                        overlap = true;
                        break;
                    }
                }
                if (!overlap) matches.add(new int[]{emailMatcher.start(), emailMatcher.end(), 1});
            }
            if (matches.isEmpty()) {
                result.add(seg);
                continue;
            }
            // Sorting by start lets a single pass cut the text into plain and link pieces: for
            // 'see X or Y' with matches X and Y the output is 'see ', X, ' or ', Y. Link pieces
            // inherit the segment's style and add colour, underline, hover text and a click event.
            matches.sort(Comparator.comparingInt(m -> m[0]));
            int last = 0;
            for (int[] m : matches) {
                if (m[0] > last) {
                    result.add(new InlineSegment(text.substring(last, m[0]), seg.style, false));
                }
                String linkText = text.substring(m[0], m[1]);
                Style linkStyle;
                if (m[2] == 0) {
                    linkStyle = seg.style.applyTo(Style.EMPTY
                            .withColor(LINK_COLOR).withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, linkText))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(linkText))));
                } else {
                    linkStyle = seg.style.applyTo(Style.EMPTY
                            .withColor(LINK_COLOR).withUnderlined(true)
                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, "mailto:" + linkText))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Написать письмо"))));
                }
                result.add(new InlineSegment(linkText, linkStyle, false));
                last = m[1];
            }
            // Text after the last match keeps the original style.
            if (last < text.length()) {
                result.add(new InlineSegment(text.substring(last), seg.style, false));
            }
        }
        return result;
    }

    /**
     * Builds the not-found and error messages; y is 0 because such a line replaces all other
     * content.
     */
    private FormattedLine simpleLine(Component text, int height) {
        return new FormattedLine(text, height, 0, LineType.TEXT);
    }

    /**
     * Turns heading text into a link key: lower case, whitespace runs become '-', anything but
     * letters, digits and '-' is removed, repeated '-' collapse and edge '-' are trimmed. The raw
     * heading is used, so markup characters vanish: '**Quick** Start: Setup!' gives
     * 'quick-start-setup'.
     */
    private static String generateAnchor(String headerText) {
        return headerText.trim().toLowerCase()
                .replaceAll("[\\s]+", "-")
                .replaceAll("[^\\p{L}\\p{N}-]", "")
                .replaceAll("-{2,}", "-")
                .replaceAll("^-+|-+$", "");
    }

    /**
     * Разбивает все текстовые строки на переносимые под ширину экрана.
     * Использует LINE_SPACING для расчёта высоты каждой строки.
     */
    private void wrapAllLines() {
        // The width excludes both 15 px margins. Only TEXT, LIST_ITEM and QUOTE_BLOCK entries are
        // wrapped here; code lines, separators and table rows keep the heights parsing gave them,
        // table cells having been wrapped in addTable.
        int maxWidth = width - MARGIN * 2;
        // The gap parsing left above each line (blank lines, space after blocks) is kept.
        int[] gaps = new int[lines.size()];
        int gapIndex = 0, parsedEnd = 0;
        for (FormattedLine line : lines) {
            // The gap is taken from the parsed end of the previous entry before any height
            // changes; for the first entry it is its distance from 0.
            gaps[gapIndex++] = line.y - parsedEnd;
            parsedEnd = line.y + line.height;
            if (line.type == LineType.TEXT || line.type == LineType.LIST_ITEM) {
                // List items are drawn 10 px right of the margin, so they wrap 10 px narrower.
                List<List<InlineSegment>> wrapped = wrapSegments(line.inlineSegments, line.type == LineType.LIST_ITEM ? maxWidth - 10 : maxWidth);
                // The segment list is released after wrapping; from here on render and
                // mouseClicked read only wrappedLines.
                line.wrappedLines = wrapped;
                line.height = wrapped.size() * (font.lineHeight + LINE_SPACING);
                line.inlineSegments = null;
            } else if (line.type == LineType.QUOTE_BLOCK) {
                List<List<InlineSegment>> allWrapped = new ArrayList<>();
                // Each quote line is wrapped on its own, 10 px narrower than the text area, and
                // all rows are then joined, so a quote line never shares a row with the next one.
                for (List<InlineSegment> quoteLine : line.quoteSegments) {
                    allWrapped.addAll(wrapSegments(quoteLine, maxWidth - 10));
                }
                line.wrappedLines = allWrapped;
                // The added 4 px leave room for the 2 px top inset render gives quote text.
                line.height = allWrapped.size() * (font.lineHeight + LINE_SPACING) + 4;
                line.quoteSegments = null;
            }
        }
        // Wrapping changed the heights, so every y is restacked as a running sum of heights. Line
        // i starts its parsed gap below where line i-1 ends, and the anchors move with their
        // headings.
        int currentY = 0;
        gapIndex = 0;
        Map<Integer, Integer> movedY = new HashMap<>();
        // Worked example with lineHeight 9: a paragraph parsed at y 0 with height 11 is followed
        // by a blank line and a list item parsed at y 15, a gap of 4. If the paragraph wraps to
        // two rows it ends at 22, and the list item moves to 26.
        for (FormattedLine line : lines) {
            currentY += gaps[gapIndex++];
            // putIfAbsent keeps the first mapping if two entries ever share a parsed y, so an
            // anchor follows the earliest of them.
            movedY.putIfAbsent(line.y, currentY);
            line.y = currentY;
            currentY += line.height;
        }
        // Each anchor is matched by its old y to its heading's new position; a value with no
        // matching entry is left as it was.
        anchorPositions.replaceAll((anchor, y) -> movedY.getOrDefault(y, y));
        contentHeight = currentY;
    }

    /**
     * Разбивает список инлайн-сегментов на несколько строк,
     * так чтобы ни одна строка не превышала указанную ширину.
     */
    private List<List<InlineSegment>> wrapSegments(List<InlineSegment> segments, int maxWidth) {
        // Greedy wrapping by whole segments: a segment that does not fit on the current row starts
        // the next one. Breaks fall inside a segment only when it alone is wider than maxWidth,
        // and spaces get no special treatment, so a long sentence without markup or addresses,
        // being one segment, is broken between characters.
        List<List<InlineSegment>> result = new ArrayList<>();
        List<InlineSegment> currentLine = new ArrayList<>();
        int currentWidth = 0;
        for (InlineSegment seg : segments) {
            Component segComp = Component.literal(seg.text).withStyle(seg.style);
            // Width is measured with the segment's style, since bold text is wider than plain.
            int segWidth = font.width(segComp);
            if (currentWidth + segWidth <= maxWidth) {
                currentLine.add(seg);
                currentWidth += segWidth;
            } else {
                if (!currentLine.isEmpty()) {
                    result.add(currentLine);
                    currentLine = new ArrayList<>();
                    currentWidth = 0;
                }
                // An over-wide segment is cut into pieces, each on a row of its own: the inner
                // loop grows a piece one character at a time until it would exceed maxWidth, then
                // steps back one. If even one character is too wide it is taken anyway, so the
                // loop always advances, and the next segment opens a fresh row.
                if (segWidth > maxWidth) {
                    String text = seg.text;
                    int start = 0;
                    while (start < text.length()) {
                        int end = start + 1;
                        while (end <= text.length()) {
                            String sub = text.substring(start, end);
                            if (font.width(Component.literal(sub).withStyle(seg.style)) > maxWidth) {
                                break;
                            }
                            end++;
                        }
                        end--;
                        if (end == start) end = start + 1;
                        String part = text.substring(start, end);
                        List<InlineSegment> partLine = new ArrayList<>();
                        partLine.add(new InlineSegment(part, seg.style, seg.isCode));
                        result.add(partLine);
                        start = end;
                    }
                } else {
                    currentLine.add(seg);
                    // The segment opens the new row, so the running width restarts at its own
                    // width.
                    currentWidth = segWidth;
                }
            }
        }
        // An empty segment list gives no rows, which gives a wrapped entry zero height.
        if (!currentLine.isEmpty()) result.add(currentLine);
        return result;
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Стандартный фон не рисуем: свой градиент рисуется в render.
    }

    /**
     * Drawing order: gradient, title, the scrolling content clipped to the band between SCROLL_TOP
     * and SCROLL_BOTTOM, the scroll bar, then the widgets, so the Close button sits above the
     * content. Each entry's screen y is its content y minus scrollOffset plus 30; entries lying
     * wholly outside the band are skipped.
     */
    @Override
    public void render(GuiGraphics gfx, int mx, int my, float pt) {
        // Фон-градиент
        gfx.fillGradient(0, 0, width, height, BG_GRADIENT_TOP, BG_GRADIENT_BOTTOM);
        // Заголовок
        gfx.drawCenteredString(font, title, width / 2, 8, ACCENT_COLOR);

        int sy = SCROLL_TOP, sh = this.height - SCROLL_TOP - SCROLL_BOTTOM;
        gfx.enableScissor(0, sy, width, sy + sh);
        for (FormattedLine line : lines) {
            int dy = line.y - scrollOffset + sy;
            if (dy + line.height < sy || dy > sy + sh) continue; // вне видимой области
            switch (line.type) {
                // List rows are drawn 10 px in from the margin, matching their narrower wrap
                // width; an entry with text but no wrapped rows is one of the simpleLine messages.
                case TEXT, LIST_ITEM -> {
                    int x = line.type == LineType.LIST_ITEM ? MARGIN + 10 : MARGIN;
                    if (line.wrappedLines != null) {
                        int curY = dy;
                        for (List<InlineSegment> l : line.wrappedLines) {
                            drawInlineSegments(gfx, l, x, curY);
                            curY += font.lineHeight + LINE_SPACING;
                        }
                    } else if (line.text != null) {
                        gfx.drawString(font, line.text, MARGIN, dy, TEXT_COLOR, false);
                    }
                }
                case CODE -> {
                    // Each code line fills its own full-width background; consecutive lines touch,
                    // so a block reads as one shaded box.
                    gfx.fill(MARGIN, dy, width - MARGIN, dy + line.height, CODE_BG);
                    gfx.drawString(font, line.text, MARGIN + 4, dy + 1, CODE_TEXT_COLOR);
                }
                case SEPARATOR -> {
                    drawGradientSeparator(gfx, dy);
                }
                case TABLE_HEADER, TABLE_ROW -> {
                    // Columns are laid out from MARGIN + 1 with 1 px between them, so the
                    // background spans the widths plus one pixel per column, the same total
                    // addTable fitted to the screen.
                    int x = MARGIN;
                    int totalW = 0;
                    for (int w : line.tableWidths) totalW += w + 1;
                    int bg = line.type == LineType.TABLE_HEADER ? TABLE_HEADER_BG : TABLE_ROW_BG;
                    gfx.fill(x, dy, x + totalW, dy + line.height, bg);
                    int colPad = 4;
                    int lineSp = font.lineHeight + LINE_SPACING;
                    int cx = x + 1;
                    for (int c = 0; c < line.tableCols.size(); c++) {
                        int cw = line.tableWidths[c];
                        List<List<InlineSegment>> cellLines = line.tableCols.get(c);
                        // A cell with fewer rows than the tallest cell leaves its lower rows
                        // blank.
                        for (int l = 0; l < line.tableMaxLines; l++) {
                            if (l < cellLines.size()) {
                                List<InlineSegment> segs = cellLines.get(l);
                                drawInlineSegments(gfx, segs, cx + colPad, dy + 2 + l * lineSp);
                            }
                        }
                        // A vertical grid line follows every column except the last; the header
                        // also gets a bottom line that separates it from the first row.
                        if (c < line.tableCols.size() - 1) {
                            gfx.fill(cx + cw, dy, cx + cw + 1, dy + line.height, TABLE_GRID_COLOR);
                        }
                        cx += cw + 1;
                    }
                    if (line.type == LineType.TABLE_HEADER) {
                        gfx.fill(x, dy + line.height - 1, x + totalW, dy + line.height, TABLE_GRID_COLOR);
                    }
                }
                case QUOTE_BLOCK -> {
                    int leftX = MARGIN;
                    int rightX = width - MARGIN;
                    // The quote background spans the full content width with a 3 px bar on the
                    // left; text starts 10 px in and 2 px down, matching the narrower wrap width
                    // and the extra 4 px of height.
                    gfx.fill(leftX, dy, rightX, dy + line.height, QUOTE_BG);
                    gfx.fill(leftX, dy, leftX + 3, dy + line.height, QUOTE_BAR);
                    int curY = dy + 2;
                    if (line.wrappedLines != null) {
                        for (List<InlineSegment> l : line.wrappedLines) {
                            drawInlineSegments(gfx, l, leftX + 10, curY);
                            curY += font.lineHeight + LINE_SPACING;
                        }
                    }
                }
            }
        }
        gfx.disableScissor();

        // Полоса прокрутки (если нужен скролл)
        if (maxScroll > 0) {
            // Drawn only when maxScroll is positive, which also keeps the division below from
            // using zero. The thumb takes the visible share of the track, at least 20 px, and sits
            // at the scroll fraction of the free track: with sh 204 and maxScroll 1296 it is 27 px
            // tall, and at offset 648 it starts 88 px below the track top.
            int bh = Math.max(20, (int)((float)sh / (sh + maxScroll) * sh));
            int by = sy + (int)((float)scrollOffset / maxScroll * (sh - bh));
            gfx.fill(width - 4 - SCROLL_BAR_WIDTH, sy, width - 4, sy + sh, 0x33FFFFFF);
            gfx.fill(width - 4 - SCROLL_BAR_WIDTH, by, width - 4, by + bh, 0x66FFFFFF);
        }

        // Рендер кнопок
        for (var widget : renderables) widget.render(gfx, mx, my, pt);
    }

    private void drawGradientSeparator(GuiGraphics gfx, int y) {
        int left = MARGIN;
        int right = width - MARGIN;
        int length = right - left;
        int lineY = y + 4;
        for (int x = left; x < right; x++) {
            double t = (double)(x - left) / length;
            double intensity = 1.0 - Math.abs(2.0 * t - 1.0);
            int gray = 0x88;
            int r = (int)(gray + (255 - gray) * intensity);
            int g = r;
            int b = r;
            int color = 0xAA000000 | (r << 16) | (g << 8) | b;
            gfx.fill(x, lineY, x + 1, lineY + 2, color);
        }
    }

    /**
     * Draws a row of segments left to right, advancing by each one's styled width, so positions
     * match the measurements of wrapSegments and clickSegmentAt. Code segments are drawn as plain
     * strings in the code colour over a box reaching 2 px left and right and 1 px above and below;
     * other segments use their style's colour, or white when none is set.
     */
    private void drawInlineSegments(GuiGraphics gfx, List<InlineSegment> segments, int x, int y) {
        int curX = x;
        for (InlineSegment seg : segments) {
            int color = seg.style.getColor() != null ? seg.style.getColor().getValue() : TEXT_COLOR;
            Component comp = Component.literal(seg.text).withStyle(seg.style);
            if (seg.isCode) {
                int w = font.width(comp);
                gfx.fill(curX - 2, y - 1, curX + w + 2, y + font.lineHeight + 1, INLINE_CODE_BG);
                gfx.drawString(font, seg.text, curX, y, CODE_TEXT_COLOR, false);
                curX += w;
            } else {
                gfx.drawString(font, comp, curX, y, color, false);
                curX += font.width(comp);
            }
        }
    }

    /**
     * Left clicks inside the content band become content coordinates and are tested against every
     * entry whose vertical range holds them; the first link found is handled. Other buttons,
     * clicks outside the band or on a widget, and clicks that hit no link go to the default
     * handling.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            int sy = SCROLL_TOP, sh = this.height - SCROLL_TOP - SCROLL_BOTTOM;
            // A click on a widget, such as the Close button over the content, is left to it.
            if (my >= sy && my <= sy + sh && children().stream().noneMatch(child -> child.isMouseOver(mx, my))) {
                // For example, a click at screen y 100 with scrollOffset 50 lands at content y 100
                // - 30 + 50 = 120.
                int screenY = (int)my - sy + scrollOffset;
                for (FormattedLine line : lines) {
                    if (screenY >= line.y && screenY <= line.y + line.height) {
                        // An entry that holds a whole Component, such as a code or message line,
                        // is checked by style alone, without regard to x.
                        if (line.text != null && handleClick(line.text)) return true;
                        // Only the link under the mouse counts: the wrapped row and the segment are
                        // found where render draws them.
                        int lineSp = font.lineHeight + LINE_SPACING;
                        if (line.wrappedLines != null) {
                            // Quote rows start 2 px lower, as in render; the x origin is MARGIN
                            // for plain text and MARGIN + 10 for list items and quotes.
                            int rowY = line.y + (line.type == LineType.QUOTE_BLOCK ? 2 : 0);
                            for (List<InlineSegment> segs : line.wrappedLines) {
                                if (screenY >= rowY && screenY < rowY + lineSp && clickSegmentAt(segs, line.type == LineType.TEXT ? MARGIN : MARGIN + 10, mx)) {
                                    return true;
                                }
                                rowY += lineSp;
                            }
                        }
                        if (line.tableCols != null) {
                            // Table cells are tested from the same column origins and 4 px padding
                            // that render uses, one row per wrapped cell line.
                            int cx = MARGIN + 1;
                            for (int c = 0; c < line.tableCols.size(); c++) {
                                List<List<InlineSegment>> cellLines = line.tableCols.get(c);
                                for (int l = 0; l < cellLines.size(); l++) {
                                    int rowY = line.y + 2 + l * lineSp;
                                    if (screenY >= rowY && screenY < rowY + lineSp && clickSegmentAt(cellLines.get(l), cx + 4, mx)) {
                                        return true;
                                    }
                                }
                                cx += line.tableWidths[c] + 1;
                            }
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    /** Handles a click at mx on a row of segments drawn from x, if a link lies under it. */
    private boolean clickSegmentAt(List<InlineSegment> segments, int x, double mx) {
        // Widths are summed the same way drawInlineSegments advances, so the segment under mx is
        // the one drawn there; only a segment whose own style has a click event can take the
        // click.
        for (InlineSegment seg : segments) {
            Component comp = Component.literal(seg.text).withStyle(seg.style);
            int w = font.width(comp);
            if (mx >= x && mx < x + w && seg.style.getClickEvent() != null && handleClick(comp)) return true;
            x += w;
        }
        return false;
    }

    /**
     * In-page links set the offset so the heading sits SCROLL_TOP px below the top of the band,
     * clamped to the scroll range: a heading at y 500 gives offset 470 and is drawn at screen y
     * 60. An unknown anchor name is not handled here, and the search continues through the
     * component's siblings.
     */
    private boolean handleClick(Component comp) {
        Style s = comp.getStyle();
        if (s.getClickEvent() != null) {
            ClickEvent e = s.getClickEvent();
            if (e.getAction() == ClickEvent.Action.CHANGE_PAGE) {
                Integer ty = anchorPositions.get(e.getValue());
                if (ty != null) {
                    scrollOffset = Math.max(0, Math.min(ty - SCROLL_TOP, maxScroll));
                    return true;
                }
            } else if (e.getAction() == ClickEvent.Action.OPEN_URL) {
                // Only web links are opened. Exceptions from the desktop call are ignored. The
                // click still counts as handled.
                try {
                    URI uri = URI.create(e.getValue());
                    if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) Desktop.getDesktop().browse(uri);
                } catch (Exception ignored) { }
                return true;
            }
        }
        if (comp instanceof MutableComponent mc) {
            for (Component child : mc.getSiblings()) {
                if (handleClick(child)) return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Each wheel step moves 15 px within the range: scrolling up (positive dy) from offset 20
        // goes to 5, then to 0. When nothing needs scrolling the event goes to the default
        // handler.
        if (maxScroll > 0) {
            scrollOffset = (int) Math.max(0, Math.min(scrollOffset - dy * 15.0, maxScroll));
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    /**
     * Returning false keeps a single-player world running while the help is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Представляет одну отрисованную строку контента с метаданными. */
    private static class FormattedLine {
        /**
         * Set for code lines and the single message lines, drawn as one string without wrapping.
         */
        Component text;
        /**
         * Pixel height; wrapAllLines replaces it for text, list and quote entries.
         */
        int height;
        /**
         * Top offset in content pixels before scrolling; wrapAllLines rewrites it after wrapping.
         */
        int y;
        LineType type;
        /**
         * One entry per column, each holding that cell's wrapped rows of segments.
         */
        List<List<List<InlineSegment>>> tableCols;
        /**
         * Shared by the header and all rows of one table.
         */
        int[] tableWidths;
        List<Alignment> tableAlignments;
        /**
         * Row count of the tallest cell; render walks that many rows for every cell.
         */
        int tableMaxLines;
        /**
         * Filled by wrapAllLines for text, list and quote entries.
         */
        List<List<InlineSegment>> wrappedLines;
        /**
         * Parsed segments, kept only until wrapAllLines wraps them and sets this to null.
         */
        List<InlineSegment> inlineSegments;
        /**
         * One segment list per quote source line, also set to null after wrapping.
         */
        List<List<InlineSegment>> quoteSegments;

        FormattedLine(Component text, int height, int y, LineType type) {
            this.text = text; this.height = height; this.y = y; this.type = type;
        }

        /**
         * text stays null, so render and mouseClicked use the wrapped segment rows instead.
         */
        static FormattedLine createTextWithSegments(int height, int y, LineType type, List<InlineSegment> segments) {
            FormattedLine line = new FormattedLine(null, height, y, type);
            line.inlineSegments = segments;
            return line;
        }

        static FormattedLine createQuoteBlock(int height, int y, List<List<InlineSegment>> quoteSegments) {
            FormattedLine line = new FormattedLine(null, height, y, LineType.QUOTE_BLOCK);
            line.quoteSegments = quoteSegments;
            return line;
        }

        /**
         * tableCols starts empty; addTable replaces it with the wrapped cells.
         */
        static FormattedLine createTableLine(int height, int y, LineType type, int[] widths, List<Alignment> alignments) {
            FormattedLine line = new FormattedLine(null, height, y, type);
            line.tableWidths = widths;
            line.tableAlignments = alignments;
            line.tableCols = new ArrayList<>();
            return line;
        }
    }
}
