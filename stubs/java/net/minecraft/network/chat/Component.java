// Stand-in for Minecraft 1.21.1's Component: a text with a style and sibling parts.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** This part's own text, without siblings (translations resolved). */
    String getContentsString();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this part and all siblings. */
    default String getString() {
        StringBuilder out = new StringBuilder(getContentsString());
        for (Component sibling : getSiblings()) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    MutableComponent copy();

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new MutableComponent.Literal(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new MutableComponent.Translatable(key, args));
    }

    /** This text laid out for drawing: the plain text as it is now, left to right. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        String text = getString();
        return () -> text;
    }
}
