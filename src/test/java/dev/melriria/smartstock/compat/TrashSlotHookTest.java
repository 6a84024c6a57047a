/*
 * Checks that opening the item display screen and drawing it once turns the trash slot off, moves
 * it away and paints a cover over its place. The layout registered for the screen is off by
 * default. The test turns the slot on and moves it as a player's saved settings would. It then
 * draws the screen through ClientHooks and inspects the settings and the last recorded fill.
 */
package dev.melriria.smartstock.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import dev.melriria.smartstock.block.ItemDisplayBlock;
import dev.melriria.smartstock.block.ModBlocks;
import dev.melriria.smartstock.menu.ItemDisplayScreen;
import java.util.List;
import net.blay09.mods.trashslot.TrashSlotSaveState;
import net.blay09.mods.trashslot.api.IGuiContainerLayout;
import net.blay09.mods.trashslot.client.ContainerSettings;
import net.blay09.mods.trashslot.client.LayoutManager;
import net.minecraft.client.StandInGame;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.ClientHooks;
import org.junit.jupiter.api.Test;

/** Job 20: on the item display screen the trash slot is hidden and covered. */
class TrashSlotHookTest {
    private static final BlockPos DISPLAY = new BlockPos(0, 64, 0);

    @Test
    void theItemDisplayScreenHidesAndCoversTheTrashSlot() {
        StandInGame game = StandInGame.start("trashslot");
        // The layout TrashSlot keeps for ItemDisplayScreen; being off by default means a player
        // who never touched it sees no slot there.
        IGuiContainerLayout layout = LayoutManager.getLayout(ItemDisplayScreen.class);
        assertFalse(layout.isEnabledByDefault());

        // Facing south, the display's front is toward the player standing at z 3.5.
        game.serverLevel.setBlockAndUpdate(DISPLAY, ModBlocks.ITEM_DISPLAY.get().defaultBlockState()
                .setValue(ItemDisplayBlock.FACING, Direction.SOUTH));
        game.movePlayer(0.5, 64, 3.5, 180);
        game.rightClick(DISPLAY, Direction.SOUTH);
        // One tick lets the screen open on the client.
        game.tick(1);
        ItemDisplayScreen screen = assertInstanceOf(ItemDisplayScreen.class, game.minecraft.screen);
        // The player had switched the slot on and moved it onto the panel.
        ContainerSettings settings = TrashSlotSaveState.getSettings(screen, layout);
        settings.setEnabled(true);
        settings.setSlotX(10);

        GuiGraphics graphics = new GuiGraphics();
        // One draw at mouse 0,0 with a partial tick of 0 is enough for the hook to act.
        ClientHooks.drawScreen(screen, graphics, 0, 0, 0.0F);
        assertFalse(settings.isEnabled());
        // Both coordinates go to -10000, far outside the screen.
        assertEquals(List.of(-10000, -10000), List.of(settings.getSlotX(), settings.getSlotY()));
        GuiGraphics.DrawnFill cover = graphics.fills().getLast();
        // The last fill recorded is 28 by 28 pixels in the colour 0xFF0A1420, drawn after the rest
        // so it lies on top.
        assertEquals(List.of(28, 28, 0xFF0A1420), List.of(cover.maxX() - cover.minX(), cover.maxY() - cover.minY(), cover.color()));
    }
}
