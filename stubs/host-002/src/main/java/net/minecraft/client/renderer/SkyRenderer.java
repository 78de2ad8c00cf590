// Stand-in for the game's SkyRenderer (host 002): builds vanilla stars and draws them.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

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
        // The quads come from VanillaStars rather than being generated here from a seeded random
        // source as in the game.
        try (MeshData mesh = VanillaStars.build(PrimitiveTopology.QUADS)) {
            starIndexCount = mesh.drawState().indexCount();
            return RenderSystem.getDevice().createBuffer(() -> "Stars vertex buffer", 40, mesh.vertexBuffer());
        }
    }

    public void renderStars(RenderPass renderPass, float starBrightness, PoseStack poseStack) {
        RenderSystem.AutoStorageIndexBuffer indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBufferSlice transform = RenderSystem.getDynamicUniforms().writeTransform(
            new Matrix4f(RenderSystem.getModelViewStack()).mul(poseStack.last().pose()), new Vector4f(starBrightness)
        );
        renderPass.pushDebugGroup(() -> "Stars");
        renderPass.setPipeline(RenderSystem.getCompiledPipeline(STARS));
        RenderSystem.bindDefaultUniforms(renderPass);
        renderPass.setUniform("DynamicTransforms", transform);
        renderPass.setVertexBuffer(0, starBuffer.slice());
        renderPass.setIndexBuffer(indices.getBuffer(starIndexCount), indices.type());
        renderPass.drawIndexed(starIndexCount, 1, 0, 0, 0);
        renderPass.popDebugGroup();
    }
}
