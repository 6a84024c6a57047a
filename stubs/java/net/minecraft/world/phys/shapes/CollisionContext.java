// Stand-in for Minecraft 1.21.1's CollisionContext: who asks for a shape; the stand-in has one plain context.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    CollisionContext EMPTY = new CollisionContext() {
    };

    static CollisionContext empty() {
        return EMPTY;
    }
}
