// Stand-in for the game's GpuBufferSlice (host 002).
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
}
