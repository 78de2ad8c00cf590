// Stand-in for the game's RenderSystem (host 002).
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector4f;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static SamplerCache getSamplerCache() {
        return new SamplerCache();
    }

    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        // Ignores the topology; the game keeps one sequential buffer per topology.
        return new AutoStorageIndexBuffer();
    }

    public static DynamicUniforms getDynamicUniforms() {
        return new DynamicUniforms();
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return new CompiledRenderPipeline(pipeline);
    }

    /** The stand-in has no default uniforms (projection, fog) to bind. */
    public static void bindDefaultUniforms(RenderPass pass) {
    }

    public static final class SamplerCache {
        public GpuSampler getClampToEdge(FilterMode filter) {
            return new GpuSampler(filter);
        }
    }

    public static final class AutoStorageIndexBuffer {
        /** Two triangles a quad: 0 1 2, 2 3 0. */
        public GpuBuffer getBuffer(int indexCount) {
            // Builds and uploads a new index buffer on every call; the game's version reuses a
            // cached buffer and grows it when needed.
            ByteBuffer indices = ByteBuffer.allocate(indexCount * 4).order(ByteOrder.nativeOrder());
            for (int vertex = 0; indices.hasRemaining(); vertex += 4) {
                indices.putInt(vertex).putInt(vertex + 1).putInt(vertex + 2).putInt(vertex + 2).putInt(vertex + 3).putInt(vertex);
            }
            return DEVICE.createBuffer(() -> "Quad indices", 64, indices.flip());
        }

        public VertexFormat.IndexType type() {
            return VertexFormat.IndexType.INT;
        }
    }

    public static final class DynamicUniforms {
        public GpuBufferSlice writeTransform(Matrix4f modelView, Vector4f colour) {
            ByteBuffer floats = ByteBuffer.allocateDirect(80).order(ByteOrder.nativeOrder());
            modelView.get(0, floats);
            colour.get(64, floats);
            return DEVICE.createBuffer(() -> "Dynamic transforms", 128, floats).slice();
        }
    }
}
