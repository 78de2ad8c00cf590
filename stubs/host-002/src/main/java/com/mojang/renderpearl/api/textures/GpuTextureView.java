// Stand-in for the game's GpuTextureView (host 002).
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(GpuTexture texture) {
}
