// Stand-in for Minecraft 1.21.1's ServerLevel: the server's world.
package net.minecraft.server.level;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(RecipeManager recipeManager) {
        super(false, recipeManager);
    }
}
