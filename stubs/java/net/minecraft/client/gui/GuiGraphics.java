// Stand-in for Minecraft 1.21.1's GuiGraphics: draws nothing, but keeps in order the texts, items, fills and tooltips drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.joml.Vector4f;

/**
 * What a screen drew can be read back: {@link #texts()}, {@link #items()}, {@link #fills()} and
 * {@link #tooltips()}, each in drawing order. Texts and items carry the coordinates the caller
 * passed (x, y) and where they land on the screen once the pose is applied (screenX, screenY), so
 * labels drawn relative to a container's corner can be read in screen coordinates.
 */
public class GuiGraphics {
    /**
     * A string drawn: its plain text, the x and y passed, the colour (as passed: RGB or ARGB),
     * whether it had a shadow, and its position on the screen after the pose.
     */
    public record DrawnText(String text, int x, int y, int color, boolean shadow, float screenX, float screenY) {
    }

    /**
     * An item stack drawn (a copy, as it was then): the x and y passed, whether this was the
     * decorations pass (renderItemDecorations) rather than the item itself, and its position on
     * the screen after the pose.
     */
    public record DrawnItem(ItemStack stack, int x, int y, boolean decorations, float screenX, float screenY) {
    }

    /** A filled rectangle, corners as passed (the pose is not applied), and its colour. */
    public record DrawnFill(int minX, int minY, int maxX, int maxY, int color) {
    }

    /** A tooltip: its lines as plain text and the mouse position it was drawn at. */
    public record DrawnTooltip(List<String> lines, int x, int y) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<DrawnItem> items = new ArrayList<>();
    private final List<DrawnFill> fills = new ArrayList<>();
    private final List<DrawnTooltip> tooltips = new ArrayList<>();

    public GuiGraphics() {
    }

    /** The strings drawn so far, in order. */
    public List<DrawnText> texts() {
        return texts;
    }

    /** The item stacks drawn so far, in order. */
    public List<DrawnItem> items() {
        return items;
    }

    /** The rectangles filled so far, in order. */
    public List<DrawnFill> fills() {
        return fills;
    }

    /** The tooltips drawn so far, in order. */
    public List<DrawnTooltip> tooltips() {
        return tooltips;
    }

    /** The transform applied to what is drawn. */
    public PoseStack pose() {
        return pose;
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        Vector4f at = pose.last().pose().transform(new Vector4f(x, y, 0, 1));
        texts.add(new DrawnText(text, x, y, color, dropShadow, at.x, at.y));
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        drawString(font, text.getString(), x, y, color, dropShadow);
    }

    /** Draws the text with a shadow, centred on x. */
    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Draws the stack's item; an empty stack draws nothing. */
    public void renderItem(ItemStack stack, int x, int y) {
        addItem(stack, x, y, false);
    }

    /** Draws the stack's count and bars over its item; an empty stack draws nothing. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        addItem(stack, x, y, true);
    }

    private void addItem(ItemStack stack, int x, int y, boolean decorations) {
        if (stack.isEmpty()) {
            return;
        }
        Vector4f at = pose.last().pose().transform(new Vector4f(x, y, 0, 1));
        items.add(new DrawnItem(stack.copy(), x, y, decorations, at.x, at.y));
    }

    /** Fills the rectangle from (minX, minY) up to, not including, (maxX, maxY). */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(new DrawnFill(minX, minY, maxX, maxY, color));
    }

    /** Draws a one-pixel frame; the stand-in keeps no record of it. */
    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    /** Draws part of a texture; the stand-in has no textures and keeps no record of it. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
    }

    /** Limits drawing to a rectangle; the stand-in draws nothing, so it has no effect. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltips.add(new DrawnTooltip(List.of(text.getString()), mouseX, mouseY));
    }

    /** An item's tooltip: the item's name, then the lines its item adds (appendHoverText). */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<String> plain = new ArrayList<>();
        for (Component line : lines) {
            plain.add(line.getString());
        }
        tooltips.add(new DrawnTooltip(List.copyOf(plain), mouseX, mouseY));
    }
}
