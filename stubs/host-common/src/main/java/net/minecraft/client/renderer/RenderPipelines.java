// Stand-in for the game's RenderPipelines (both hosts): the pipeline the mod draws with.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    public static final RenderPipeline CELESTIAL = new RenderPipeline("celestial");

    private RenderPipelines() {
    }
}
