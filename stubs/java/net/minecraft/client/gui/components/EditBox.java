// Stand-in for Minecraft 1.21.1's EditBox: a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The text has a cursor and a highlight end; the text between them is the selection, which typing
 * replaces and Backspace or Delete removes. Every change the filter accepts is passed to the
 * responder.
 */
public class EditBox extends AbstractWidget {
    // GLFW key codes.
    private static final int KEY_A = 65;
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean bordered = true;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Predicate<String> filter = text -> true;
    private Consumer<String> responder;
    private BiFunction<String, Integer, FormattedCharSequence> formatter;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /**
     * Replaces the text when the filter accepts it (cut to the maximum length), puts the cursor at
     * the end and tells the responder; text the filter refuses changes nothing.
     */
    public void setValue(String text) {
        if (!filter.test(text)) {
            return;
        }
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length(), false);
        onValueChange(value);
    }

    /** Sets the maximum length, cutting the text (and telling the responder) if it is longer. */
    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    /** Only text this accepts becomes the box's value. */
    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    /** Called with the new text on every change. */
    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Turns the text (and the index of its first shown character) into what is drawn. */
    public void setFormatter(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    /** The text shown, greyed, while the box is empty and not focused. */
    public void setHint(Component hint) {
        this.hint = hint;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        cursorPos = clampToText(pos);
    }

    /** Sets the other end of the selection. */
    public void setHighlightPos(int pos) {
        highlightPos = clampToText(pos);
    }

    /** Inserts the text at the cursor, replacing the selection, as far as the maximum length allows. */
    private void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        StringBuilder typed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (isAllowedChar(c)) {
                typed.append(c);
            }
        }
        String inserted = typed.length() > room ? typed.substring(0, Math.max(0, room)) : typed.toString();
        if (inserted.isEmpty() && start == end) {
            return;
        }
        String next = value.substring(0, start) + inserted + value.substring(end);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        moveCursorTo(start + inserted.length(), false);
        onValueChange(value);
    }

    /** Deletes count characters from the cursor (negative: backwards), or the selection if there is one. */
    private void deleteChars(int count) {
        if (value.isEmpty()) {
            return;
        }
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = clampToText(cursorPos + count);
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) {
            return;
        }
        String next = value.substring(0, start) + value.substring(end);
        if (!filter.test(next)) {
            return;
        }
        value = next;
        moveCursorTo(start, false);
        onValueChange(value);
    }

    /**
     * Types the character at the cursor while the box is visible and focused. Formatting signs
     * and control characters are not typed.
     */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !isAllowedChar(codePoint)) {
            return false;
        }
        insertText(String.valueOf(codePoint));
        return true;
    }

    /**
     * Editing keys while the box is visible and focused: Backspace, Delete, Left, Right, Home and
     * End (with Shift held the cursor moves away from the highlight end, selecting), and
     * Control+A selects everything.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        boolean select = Screen.hasShiftDown();
        if (keyCode == KEY_A && Screen.hasControlDown()) {
            moveCursorTo(value.length(), false);
            setHighlightPos(0);
            return true;
        }
        switch (keyCode) {
            case KEY_BACKSPACE -> deleteChars(-1);
            case KEY_DELETE -> deleteChars(1);
            case KEY_RIGHT -> moveCursorTo(cursorPos + 1, select);
            case KEY_LEFT -> moveCursorTo(cursorPos - 1, select);
            case KEY_HOME -> moveCursorTo(0, select);
            case KEY_END -> moveCursorTo(value.length(), select);
            default -> {
                return false;
            }
        }
        return true;
    }

    /** A click puts the cursor at the character under the mouse (the end when past the text). */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) mouseX - textX();
        moveCursorTo(font.plainSubstrByWidth(value, offset).length(), Screen.hasShiftDown());
    }

    /** Draws the frame (when bordered), then the text through the formatter, or the hint while empty. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1,
                    isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX(), textY, 0x808080, true);
        } else if (formatter != null) {
            graphics.drawString(font, formatter.apply(value, 0), textX(), textY, textColor, true);
        } else {
            graphics.drawString(font, value, textX(), textY, textColor, true);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    private void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) {
            setHighlightPos(cursorPos);
        }
    }

    private int clampToText(int pos) {
        return Math.max(0, Math.min(pos, value.length()));
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    /** Characters that can be typed: not the formatting sign, not control characters. */
    private static boolean isAllowedChar(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
