// Stand-in for the game's RenderPass (host 002): each draw prints who drew, the pipeline, the index
// count, Sampler0's texture and the alpha.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class RenderPass {
    /** Where the colour's alpha sits in a dynamic transform: after 16 matrix floats and r, g, b. */
    private static final int ALPHA_OFFSET = 76;

    private final Deque<String> debugGroups = new ArrayDeque<>();
    private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private final Map<String, GpuTextureView> textures = new HashMap<>();
    private CompiledRenderPipeline pipeline;

    public void pushDebugGroup(Supplier<String> label) {
        debugGroups.push(label.get());
    }

    public void popDebugGroup() {
        debugGroups.pop();
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    public void setUniform(String name, GpuTextureView texture, GpuSampler sampler) {
        textures.put(name, texture);
    }

    /**
     * Ignores the vertex buffer, which a real pass binds for the draw.
     */
    public void setVertexBuffer(int slot, GpuBufferSlice vertices) {
    }

    public void setIndexBuffer(GpuBuffer indices, VertexFormat.IndexType type) {
    }

    /**
     * Prints a line, labelled by the innermost debug group, instead of drawing.
     */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        GpuTextureView view = textures.get("Sampler0");
        GpuTexture texture = view == null ? null : view.texture();
        GpuBufferSlice transform = uniforms.get("DynamicTransforms");
        float alpha = transform.buffer().data().getFloat(transform.offset() + ALPHA_OFFSET);
        System.out.printf("%s: pipeline %s, %d indices, Sampler0 %s, alpha %.1f%n",
            debugGroups.peek(), pipeline.pipeline().name(), indexCount,
            texture == null ? "none" : texture.label() + " " + texture.width() + "x" + texture.height(), alpha);
    }
}
