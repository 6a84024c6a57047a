// Stand-in for an ME network node: joins a block to its grid; the stand-in has no power or channels, so it is always active.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;

public final class GridNode implements IGridNode {
    private final IGrid grid;

    public GridNode(IGrid grid) {
        this.grid = grid;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }
}
