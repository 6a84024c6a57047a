// Stand-in for Minecraft 1.21.1's MultiBufferSource: hands a renderer one vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    /** The buffer that takes vertices for the render type. */
    VertexConsumer getBuffer(RenderType type);

    /**
     * The batching buffer source. It draws nothing: it records, in order, what is written into it,
     * so a test can read what a renderer showed. Per render type it keeps the vertices; over all
     * types it keeps the text drawn by Font.drawInBatch and the blocks drawn by
     * BlockRenderDispatcher.renderSingleBlock. Ending a batch keeps the recording; {@link #clear()}
     * forgets it, as the start of a new frame would.
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();
        private final List<Text> texts = new ArrayList<>();
        private final List<Block> blocks = new ArrayList<>();

        public BufferSource() {
        }

        /** The recording buffer for the render type, made on first use. */
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new Recorder());
        }

        /** Ends every batch. Nothing is drawn and the recording is kept. */
        public void endBatch() {
        }

        /** Ends the batch of one render type. Nothing is drawn and the recording is kept. */
        public void endBatch(RenderType type) {
        }

        /**
         * Records a text drawn at (x, y) through the pose, as Font.drawInBatch does.
         *
         * @param pose copied, so later changes to it don't change the record
         */
        public void recordText(String text, float x, float y, int color, boolean shadow, Matrix4f pose, int packedLight) {
            texts.add(new Text(text, pose.transformPosition(x, y, 0.0F, new Vector3f()), new Matrix4f(pose),
                    color, shadow, packedLight));
        }

        /** Records a whole block drawn through the pose, as BlockRenderDispatcher.renderSingleBlock does. */
        public void recordBlock(BlockState state, PoseStack poseStack, int packedLight, int packedOverlay) {
            blocks.add(new Block(state, new Matrix4f(poseStack.last().pose()), packedLight, packedOverlay));
        }

        /** The plain strings drawn, in order. */
        public List<String> texts() {
            return texts.stream().map(Text::text).toList();
        }

        /** The texts drawn, in order, with where and how they were drawn. */
        public List<Text> drawnTexts() {
            return Collections.unmodifiableList(texts);
        }

        /** The blocks drawn, in order. */
        public List<Block> blocks() {
            return Collections.unmodifiableList(blocks);
        }

        /** The vertices written for the render type, in order; empty if none were. */
        public List<Vertex> vertices(RenderType type) {
            Recorder recorder = buffers.get(type);
            return recorder == null ? List.of() : Collections.unmodifiableList(recorder.vertices);
        }

        /** Forgets everything recorded. */
        public void clear() {
            buffers.clear();
            texts.clear();
            blocks.clear();
        }

        /**
         * One vertex as written.
         *
         * @param position where it lands: the given point moved by the pose matrix
         * @param color    ARGB, 0xAARRGGBB
         * @param overlay  packed overlay coordinate, 0 if not set
         * @param light    packed light, 0 if not set
         * @param normal   the normal (turned by the pose's normal matrix when given with a pose), null if not set
         */
        public record Vertex(Vector3f position, int color, float u, float v, int overlay, int light, Vector3f normal) {
        }

        /**
         * One text drawn.
         *
         * @param position where the text's top-left corner (the x, y given) lands after the pose
         * @param pose     the pose matrix it was drawn with, from which its scale and turn can be read
         * @param color    ARGB as given
         */
        public record Text(String text, Vector3f position, Matrix4f pose, int color, boolean shadow, int light) {
        }

        /**
         * One block drawn as a unit cube from (0, 0, 0) to (1, 1, 1) moved by the pose.
         *
         * @param pose the pose matrix it was drawn with
         */
        public record Block(BlockState state, Matrix4f pose, int light, int overlay) {
        }

        /** A VertexConsumer that keeps each vertex; each setter changes the last vertex started. */
        private static final class Recorder implements VertexConsumer {
            private final List<Vertex> vertices = new ArrayList<>();

            private Vertex last() {
                return vertices.get(vertices.size() - 1);
            }

            private VertexConsumer replaceLast(Vertex vertex) {
                vertices.set(vertices.size() - 1, vertex);
                return this;
            }

            @Override
            public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                vertices.add(new Vertex(pose.transformPosition(x, y, z, new Vector3f()), 0, 0.0F, 0.0F, 0, 0, null));
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                Vertex l = last();
                int color = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF;
                return replaceLast(new Vertex(l.position(), color, l.u(), l.v(), l.overlay(), l.light(), l.normal()));
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                Vertex l = last();
                return replaceLast(new Vertex(l.position(), l.color(), u, v, l.overlay(), l.light(), l.normal()));
            }

            @Override
            public VertexConsumer setOverlay(int overlay) {
                Vertex l = last();
                return replaceLast(new Vertex(l.position(), l.color(), l.u(), l.v(), overlay, l.light(), l.normal()));
            }

            @Override
            public VertexConsumer setLight(int packedLight) {
                Vertex l = last();
                return replaceLast(new Vertex(l.position(), l.color(), l.u(), l.v(), l.overlay(), packedLight, l.normal()));
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                Vertex l = last();
                return replaceLast(new Vertex(l.position(), l.color(), l.u(), l.v(), l.overlay(), l.light(),
                        new Vector3f(x, y, z)));
            }

            @Override
            public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                Vector3f normal = pose.normal().transform(new Vector3f(x, y, z));
                return setNormal(normal.x, normal.y, normal.z);
            }
        }
    }
}
