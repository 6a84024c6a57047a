/*
 * A text field for a whole-number item amount kept between 1 and a configurable ceiling. Input is
 * limited to digits and six characters; every edit parses and clamps the text and passes the
 * result to the callback set by configure, and losing focus rewrites the text itself to the
 * clamped value.
 */
package dev.melriria.smartstock.menu;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Editable item amount with built-in digit filter and clamp-on-focus-loss. */
public class AmountEditBox extends EditBox {
    private int maxAmount = 1;
    private IntConsumer onAmountChanged;

    public AmountEditBox(Font font, int x, int y, int width, int height) {
        super(font, x, y, width, height, Component.empty());
        setBordered(true);
        setMaxLength(6);
        // Empty text passes the filter so the user can clear the box while typing; parse then
        // reads it as 1.
        setFilter(text -> text.isEmpty() || text.chars().allMatch(Character::isDigit));
        setResponder(this::onEdited);
    }

    /** Reconfigure for a newly selected item: set the clamp ceiling and current amount. */
    public void configure(int amount, int maxAmount, IntConsumer onAmountChanged) {
        // A ceiling of zero or less is raised to 1, so the range 1..maxAmount is never empty.
        this.maxAmount = Math.max(1, maxAmount);
        this.onAmountChanged = onAmountChanged;
        setAmount(amount);
    }

    /** Show a clamped amount in the box. */
    public void setAmount(int amount) {
        setValue(String.valueOf(clamp(amount)));
    }

    public int getAmount() {
        return clamp(parse(getValue()));
    }

    private void onEdited(String text) {
        if (onAmountChanged != null) {
            // The text itself is left as typed here; only the reported value is clamped, e.g. 999
            // with ceiling 64 reports 64 while the box still shows 999.
            onAmountChanged.accept(getAmount()); // live clamp
        }
    }

    @Override
    public void setFocused(boolean focused) {
        // Only the change from focused to unfocused rewrites the text: with ceiling 64, typed 999
        // becomes 64 and an empty box becomes 1.
        if (isFocused() && !focused) {
            setAmount(getAmount()); // commit + clamp on blur
        }
        super.setFocused(focused);
    }

    private int parse(String text) {
        if (text == null || text.isEmpty()) {
            return 1;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // Any text that does not parse falls back to the minimum of 1, the same as empty text.
            return 1;
        }
    }

    private int clamp(int value) {
        return Mth.clamp(value, 1, Math.max(1, maxAmount));
    }
}
