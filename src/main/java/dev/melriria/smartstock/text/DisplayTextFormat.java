/*
 * Turns player-entered strings that use & or § formatting codes into styled chat components. It
 * also provides string helpers for editing those codes. parse and formatItemTemplate scan text the
 * same way: plain characters are buffered, and each code first flushes the buffer under the
 * current style and then updates that style with applyCode. Item lines are built from a template
 * whose {name} and {count} placeholders are guaranteed by ensureItemPlaceholders.
 */
package dev.melriria.smartstock.text;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public final class DisplayTextFormat {
    public static final String DEFAULT_ITEM_LINE = "{name} \u00d7 {count}";

    private DisplayTextFormat() {
    }

    public static String normalizeInput(String raw) {
        if (raw == null) {
            return "";
        }
        // Every '&' becomes '§', so "&cRed" is handled exactly like "§cRed". Literal ampersands
        // are converted as well.
        return raw.replace('&', '\u00A7');
    }

    public static Component parse(String raw) {
        if (raw == null || raw.isEmpty()) {
            return Component.empty();
        }

        String text = normalizeInput(raw);
        MutableComponent result = Component.empty();
        Style style = Style.EMPTY;
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // A '§' in last position has no code after it, so it is kept as plain text.
            if (c == '\u00A7' && i + 1 < text.length()) {
                flush(result, buffer, style);
                i++;

                char code = Character.toLowerCase(text.charAt(i));
                // The code is consumed even when unknown, because applyCode then returns the style
                // unchanged.
                style = applyCode(style, code);
                continue;
            }

            buffer.append(c);
        }

        flush(result, buffer, style);
        return result;
    }

    public static String visibleText(String raw) {
        // Removes each '§' together with the character after it. A trailing lone '§' stays in the
        // result.
        return normalizeInput(raw).replaceAll("\u00A7.", "");
    }

    public static String extractStyle(String raw) {
        String text = normalizeInput(raw);
        StringBuilder style = new StringBuilder();

        // The loop stops one before the end, so a trailing lone '§' is ignored. For example, "&cHi
        // &lthere" yields "§c§l".
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '\u00A7') {
                style.append('\u00A7').append(text.charAt(i + 1));
                i++;
            }
        }

        return style.toString();
    }

    public static String withColor(String style, char code) {
        // Only hex-digit color codes are stripped, so format codes survive. For example, "§l§c"
        // with 'A' becomes "§l§a".
        String next = normalizeInput(style).replaceAll("\u00A7[0-9a-fA-F]", "");
        return next + '\u00A7' + Character.toLowerCase(code);
    }

    public static String toggleFormat(String style, char code) {
        char lower = Character.toLowerCase(code);
        // 'r' clears the whole style rather than toggling anything.
        if (lower == 'r') {
            return "";
        }

        String token = "\u00A7" + lower;
        String next = normalizeInput(style);

        // Only the lowercase token is matched, so an uppercase copy already in the style is not
        // removed.
        if (next.contains(token)) {
            return next.replace(token, "");
        }

        return next + token;
    }

    public static Component formatItemTemplate(String rawTemplate, Component itemName, int count) {
        // Every code from the raw template is moved to the front, followed by its code-free text.
        // Codes written mid-template therefore style the whole line. For example, "&cStock:
        // {count}" becomes "§c{name} Stock: {count}".
        String template = extractStyle(rawTemplate) + ensureItemPlaceholders(rawTemplate);
        MutableComponent result = Component.empty();
        Style style = Style.EMPTY;
        StringBuilder buffer = new StringBuilder();
        // getString keeps only the name's plain text, so the name is shown in the template's
        // style, not its own.
        String nameText = itemName == null ? "" : itemName.getString();
        String countText = String.valueOf(count);

        for (int i = 0; i < template.length(); i++) {
            if (template.startsWith("{name}", i)) {
                flush(result, buffer, style);
                // Substituted text is added as a literal, so codes inside the item name are not
                // interpreted.
                result.append(Component.literal(nameText).withStyle(style));
                i += "{name}".length() - 1;
                continue;
            }

            if (template.startsWith("{count}", i)) {
                flush(result, buffer, style);
                result.append(Component.literal(countText).withStyle(style));
                i += "{count}".length() - 1;
                continue;
            }

            if (template.charAt(i) == '\u00A7' && i + 1 < template.length()) {
                flush(result, buffer, style);
                i++;
                style = applyCode(style, Character.toLowerCase(template.charAt(i)));
                continue;
            }

            buffer.append(template.charAt(i));
        }

        flush(result, buffer, style);
        return result;
    }

    private static void flush(MutableComponent result, StringBuilder buffer, Style style) {
        // Skipping an empty buffer avoids empty siblings between back-to-back codes. Clearing the
        // buffer lets each caller reuse it.
        if (buffer.isEmpty()) {
            return;
        }

        result.append(Component.literal(buffer.toString()).withStyle(style));
        buffer.setLength(0);
    }

    public static String ensureItemPlaceholders(String format) {
        String normalized = format == null ? "" : format;
        String value = visibleText(normalized);

        // Blank means nothing is left after the codes are removed. For example, "&c" yields
        // "{name} × {count}", and "Stock" yields "{name} Stock × {count}".
        if (value.isBlank()) {
            value = DEFAULT_ITEM_LINE;
        }

        if (!value.contains("{name}")) {
            value = "{name} " + value;
        }

        if (!value.contains("{count}")) {
            value = value + " \u00d7 {count}";
        }

        return value;
    }

    public static Component previewParse(String raw) {
        if (raw == null || raw.isBlank()) {
            return Component.empty();
        }

        String cleaned = normalizeInput(raw).replaceAll("(?i)\u00A7k", "");
        return parse(cleaned);
    }

    private static Style applyCode(Style style, char code) {
        ChatFormatting formatting = ChatFormatting.getByCode(code);
        if (formatting == null) {
            return style;
        }

        return switch (formatting) {
            // A color does not clear bold, italic or other flags that were already set. Only reset
            // does that.
            case RESET -> Style.EMPTY;
            case BOLD -> style.withBold(true);
            case ITALIC -> style.withItalic(true);
            case UNDERLINE -> style.withUnderlined(true);
            case STRIKETHROUGH -> style.withStrikethrough(true);
            case OBFUSCATED -> style.withObfuscated(true);
            default -> {
                TextColor color = TextColor.fromLegacyFormat(formatting);
                // Codes that are neither formats nor colors leave the style unchanged.
                yield color == null ? style : style.withColor(color);
            }
        };
    }
}
