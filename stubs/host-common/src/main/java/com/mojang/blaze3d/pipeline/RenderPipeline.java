// Stand-in for the game's RenderPipeline (both hosts): a named pipeline.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
