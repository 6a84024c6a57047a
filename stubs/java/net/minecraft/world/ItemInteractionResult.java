// Stand-in for Minecraft 1.21.1's ItemInteractionResult: how using an item on a block ended.
package net.minecraft.world;

public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    /** Go on with the block's own use without an item (useWithoutItem). */
    PASS_TO_DEFAULT_BLOCK_INTERACTION,
    /** Skip the block's own use and go on with the item's. */
    SKIP_DEFAULT_BLOCK_INTERACTION,
    FAIL;

    public boolean consumesAction() {
        return result().consumesAction();
    }

    public static ItemInteractionResult sidedSuccess(boolean isClientSide) {
        return isClientSide ? SUCCESS : CONSUME;
    }

    /** The matching InteractionResult. */
    public InteractionResult result() {
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case FAIL -> InteractionResult.FAIL;
            default -> InteractionResult.PASS;
        };
    }
}
