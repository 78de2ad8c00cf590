// Stand-in for the game's RenderPass (host 001): each draw prints who drew, the pipeline, the index
// count, Sampler0's texture and the alpha.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

public class RenderPass implements AutoCloseable {
    /** Where the colour's alpha sits in a dynamic transform: after 16 matrix floats and r, g, b. */
    private static final int ALPHA_OFFSET = 76;

    private final String label;
    private final GpuTextureView target;
    private final Map<String, GpuBufferSlice> uniforms = new HashMap<>();
    private final Map<String, GpuTextureView> textures = new HashMap<>();
    private RenderPipeline pipeline;

    RenderPass(String label, GpuTextureView target) {
        this.label = label;
        this.target = target;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice slice) {
        uniforms.put(name, slice);
    }

    /**
     * The sampler is dropped; the game's pass binds it with the texture.
     */
    public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
        textures.put(name, texture);
    }

    /**
     * Ignores the buffer, which the game's pass binds for the draw.
     */
    public void setVertexBuffer(int slot, GpuBufferSlice vertices) {
    }

    public void setIndexBuffer(GpuBuffer indices, VertexFormat.IndexType type) {
    }

    /**
     * Prints a line in place of the GPU draw the game's pass issues.
     */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        GpuTextureView view = textures.get("Sampler0");
        GpuTexture texture = view == null ? null : view.texture();
        GpuBufferSlice transform = uniforms.get("DynamicTransforms");
        float alpha = transform.buffer().data().getFloat(transform.offset() + ALPHA_OFFSET);
        System.out.printf("%s on %s: pipeline %s, %d indices, Sampler0 %s, alpha %.1f%n",
            label, target.texture().label(), pipeline.name(), indexCount,
            texture == null ? "none" : texture.label() + " " + texture.width() + "x" + texture.height(), alpha);
    }

    @Override
    public void close() {
    }
}
