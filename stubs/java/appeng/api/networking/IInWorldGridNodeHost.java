// Stand-in for AE2's IInWorldGridNodeHost: a block entity that holds ME network nodes on its faces.
package appeng.api.networking;

import net.minecraft.core.Direction;
import org.jetbrains.annotations.Nullable;

public interface IInWorldGridNodeHost {
    /** The node reached through the face, or null when that face has none. */
    @Nullable
    IGridNode getGridNode(Direction dir);
}
