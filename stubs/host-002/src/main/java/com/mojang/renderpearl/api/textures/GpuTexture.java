// Stand-in for the game's GpuTexture (host 002): a label and a size.
package com.mojang.renderpearl.api.textures;

public record GpuTexture(String label, int width, int height) {
}
