// Stand-in for the game's RenderTarget (host 001): a colour and a depth texture.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public class RenderTarget {
    private final GpuTextureView colour;
    private final GpuTextureView depth;

    /**
     * Depth is always created here; in the game it is optional.
     */
    public RenderTarget(String label, int width, int height) {
        colour = new GpuTextureView(new GpuTexture(label + " colour", width, height));
        depth = new GpuTextureView(new GpuTexture(label + " depth", width, height));
    }

    public GpuTextureView getColorTextureView() {
        return colour;
    }

    public GpuTextureView getDepthTextureView() {
        return depth;
    }
}
