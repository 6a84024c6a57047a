// Stand-in for Minecraft 1.21.1's MutableComponent: a component that takes styles and siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    /** The text a component holds: literal or translated. */
    public interface Contents {
        String resolve();
    }

    public record Literal(String text) implements Contents {
        @Override
        public String resolve() {
            return text;
        }
    }

    /** Resolves the key with the language's template, filling %s and %1$s with the arguments. */
    public record Translatable(String key, Object[] args) implements Contents {
        @Override
        public String resolve() {
            Object[] plain = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // Component arguments are flattened to plain text here, so their own styles are
                // lost, unlike the game, which keeps them as styled parts.
                plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            String template = Language.getInstance().getOrDefault(key);
            try {
                return String.format(template, plain);
            } catch (java.util.IllegalFormatException e) {
                return template;
            }
        }
    }

    private final Contents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Contents contents) {
        this.contents = contents;
    }

    MutableComponent(String text) {
        this(new Literal(text));
    }

    @Override
    public String getContentsString() {
        return contents.resolve();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(contents).setStyle(style);
        for (Component sibling : siblings) {
            copy.append(sibling.copy());
        }
        return copy;
    }

    public MutableComponent setStyle(Style value) {
        this.style = value;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Replaces the whole style, unlike the game, whose withStyle(Style) lays the given style over
     * the current one so that unset fields keep their old values.
     */
    public MutableComponent withStyle(Style value) {
        return setStyle(value);
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            style = style.applyFormat(format);
        }
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
