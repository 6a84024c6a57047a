// Stand-in for AE2's IGridNode: a block's connection to an ME network.
package appeng.api.networking;

public interface IGridNode {
    /** Whether the node is online and may use its network. */
    boolean isActive();

    /** The network the node belongs to. */
    IGrid getGrid();
}
