// Stand-in for the game's compiled pipeline (host 002).
package com.mojang.renderpearl.api.pipeline;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public record CompiledRenderPipeline(RenderPipeline pipeline) {
}
