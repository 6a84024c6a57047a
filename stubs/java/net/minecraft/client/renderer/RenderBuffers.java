// Stand-in for Minecraft 1.21.1's RenderBuffers: the client's shared buffer sources.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** The main buffer source, shared by everything drawn in the level. */
    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
