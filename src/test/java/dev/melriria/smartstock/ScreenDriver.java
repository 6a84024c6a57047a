package dev.melriria.smartstock;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

/** Drives a screen as a player does: renders it, clicks its widgets and types. */
public final class ScreenDriver {
    private ScreenDriver() {
    }

    /** Renders the screen and returns the strings it drew, in order. */
    public static List<String> texts(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, 0, 0, 0.0F);
        return graphics.texts().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** The screen's buttons with this label, in the order they were added. */
    public static List<Button> buttons(Screen screen, String label) {
        return screen.children().stream()
                .filter(widget -> widget instanceof Button && widget.getMessage().getString().equals(label))
                .map(Button.class::cast)
                .toList();
    }

    /** Clicks the middle of the widget. */
    public static void click(Screen screen, AbstractWidget widget) {
        screen.mouseClicked(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0, 0);
    }

    public static void click(Screen screen, String label) {
        click(screen, buttons(screen, label).getFirst());
    }

    /** Clicks the widget to focus it, then types the text into it. */
    public static void type(Screen screen, AbstractWidget widget, String text) {
        click(screen, widget);
        for (char c : text.toCharArray()) {
            screen.charTyped(c, 0);
        }
    }
}
