/*
 * Checks the ampersand formatting codes in three ways: parsing into styled parts, the helpers that
 * read, set and toggle a style prefix, and item line templates with {name} and {count}.
 */
package dev.melriria.smartstock.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import org.junit.jupiter.api.Test;

class DisplayTextFormatTest {
    private static final TextColor RED = TextColor.fromLegacyFormat(ChatFormatting.RED);
    private static final TextColor GREEN = TextColor.fromLegacyFormat(ChatFormatting.GREEN);

    @Test
    void parseAppliesCodesToTheTextAfterThem() {
        // Each code styles the text after it. L works like l and keeps the red, r resets the
        // style, and a trailing lone ampersand stays in the text as a section sign.
        List<Component> parts = DisplayTextFormat.parse("Plain&cRed &LBold&rEnd&").getSiblings();

        assertEquals("Plain", parts.get(0).getString());
        assertNull(parts.get(0).getStyle().getColor());
        assertEquals("Red ", parts.get(1).getString());
        assertEquals(RED, parts.get(1).getStyle().getColor());
        Style bold = parts.get(2).getStyle();
        assertEquals("Bold", parts.get(2).getString());
        assertTrue(bold.isBold());
        assertEquals(RED, bold.getColor());
        assertEquals("End\u00A7", parts.get(3).getString());
        assertEquals(Style.EMPTY, parts.get(3).getStyle());
        assertEquals(4, parts.size());
    }

    @Test
    void styleHelpersKeepOneColorAndToggleFormats() {
        assertEquals("Stock", DisplayTextFormat.visibleText("&a&lStock"));
        // Only the codes are kept, written as section-sign codes; the text and the trailing
        // ampersand are dropped.
        assertEquals("\u00A7a\u00A7l", DisplayTextFormat.extractStyle("&aSt&lock&"));
        // The color is replaced, lowercased and placed after the formats.
        assertEquals("\u00A7l\u00A7a", DisplayTextFormat.withColor("&l&c", 'A'));
        // Toggling removes every copy of a format that is present.
        assertEquals("\u00A7c", DisplayTextFormat.toggleFormat("&l&c&l", 'l'));
        // A missing format is added in lowercase after the color.
        assertEquals("\u00A7c\u00A7o", DisplayTextFormat.toggleFormat("&c", 'O'));
        // r clears the whole style.
        assertEquals("", DisplayTextFormat.toggleFormat("&c&l", 'r'));
        assertEquals("Ab", DisplayTextFormat.previewParse("&kA&Kb").getString());
    }

    @Test
    void itemTemplatesGetBothPlaceholdersAndOneLineStyle() {
        // A template made only of style codes and spaces falls back to the default line.
        assertEquals(DisplayTextFormat.DEFAULT_ITEM_LINE, DisplayTextFormat.ensureItemPlaceholders("&c  "));
        // Missing placeholders are added around the text, with a multiplication sign between.
        assertEquals("{name} Stock \u00d7 {count}", DisplayTextFormat.ensureItemPlaceholders("Stock"));
        assertEquals("{count} of {name}", DisplayTextFormat.ensureItemPlaceholders("{count} of {name}"));

        // The template starts with red, yet every part comes out green, the last color, and not
        // bold, so the whole line takes one style.
        Component line = DisplayTextFormat.formatItemTemplate("&c{name} x &a{count}", Component.literal("Iron"), 12);
        assertEquals("Iron x 12", line.getString());
        for (Component part : line.getSiblings()) {
            assertEquals(GREEN, part.getStyle().getColor());
            assertFalse(part.getStyle().isBold());
        }
    }
}
