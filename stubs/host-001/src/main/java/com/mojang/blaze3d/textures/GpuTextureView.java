// Stand-in for the game's GpuTextureView (host 001).
package com.mojang.blaze3d.textures;

public record GpuTextureView(GpuTexture texture) {
}
