// Stand-in for the game's GpuSampler (host 001).
package com.mojang.blaze3d.textures;

public record GpuSampler(FilterMode filter) {
}
