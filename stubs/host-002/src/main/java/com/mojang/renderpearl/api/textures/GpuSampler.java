// Stand-in for the game's GpuSampler (host 002).
package com.mojang.renderpearl.api.textures;

public record GpuSampler(FilterMode filter) {
}
