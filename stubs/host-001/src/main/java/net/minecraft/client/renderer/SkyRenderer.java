// Stand-in for the game's SkyRenderer (host 001): builds vanilla stars and draws them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;
import java.util.OptionalDouble;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class SkyRenderer {
    private static final RenderPipeline STARS = new RenderPipeline("stars");

    private final GpuBuffer starBuffer;
    private int starIndexCount;

    public SkyRenderer() {
        starBuffer = buildStars();
    }

    private GpuBuffer buildStars() {
        // The quads come from VanillaStars rather than being generated in this method from a
        // seeded random source as in the game; the index count is recorded the same way.
        try (MeshData mesh = VanillaStars.build(PrimitiveTopology.QUADS)) {
            starIndexCount = mesh.drawState().indexCount();
            return RenderSystem.getDevice().createBuffer(() -> "Stars vertex buffer", 40, mesh.vertexBuffer());
        }
    }

    public void renderStars(RenderTarget framebuffer, float starBrightness, PoseStack poseStack) {
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBufferSlice transform = RenderSystem.getDynamicUniforms().writeTransform(
            new Matrix4f(RenderSystem.getModelViewStack()).mul(poseStack.last().pose()), new Vector4f(starBrightness)
        );
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
            () -> "Stars", framebuffer.getColorTextureView(), Optional.empty(), framebuffer.getDepthTextureView(), OptionalDouble.empty()
        )) {
            pass.setPipeline(STARS);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transform);
            pass.setVertexBuffer(0, starBuffer.slice());
            pass.setIndexBuffer(indices.getBuffer(starIndexCount), indices.type());
            pass.drawIndexed(starIndexCount, 1, 0, 0, 0);
        }
    }
}
