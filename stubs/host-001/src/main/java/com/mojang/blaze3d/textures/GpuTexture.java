// Stand-in for the game's GpuTexture (host 001): a label and a size.
package com.mojang.blaze3d.textures;

public record GpuTexture(String label, int width, int height) {
}
