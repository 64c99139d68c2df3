/* Stand-in for Minecraft's SubmitNodeCollector: runs each submission at once and counts what it drew. */
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.TreeMap;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
    /** Vertices per render type name. */
    public final Map<String, Integer> vertices = new TreeMap<>();
    public int movingBlocks;
    /** Vertices whose transformed position was not a finite number. */
    public int badVertices;

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }

    public void submitCustomGeometry(PoseStack pose, RenderType type, CustomGeometryRenderer renderer) {
        renderer.render(pose.last(), new Counter(type.name()));
    }

    public void submitMovingBlock(PoseStack pose, MovingBlockRenderState block, int light) {
        if (block.blockState == null) throw new IllegalArgumentException("Moving block without a state");
        // This stub records one vertex at the block's centre instead of the full block model
        // Minecraft draws, so the counts show how many moving blocks were submitted, not their
        // geometry.
        new Counter("block").addVertex(pose.last(), 0.5f, 0.5f, 0.5f);
        movingBlocks++;
    }

    private final class Counter implements VertexConsumer {
        private final String type;

        Counter(String type) {
            this.type = type;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            if (!Float.isFinite(x) || !Float.isFinite(y) || !Float.isFinite(z)) badVertices++;
            vertices.merge(type, 1, Integer::sum);
            return this;
        }

        @Override public VertexConsumer setColor(float r, float g, float b, float a) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
