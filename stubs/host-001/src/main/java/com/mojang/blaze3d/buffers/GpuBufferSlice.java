// Stand-in for the game's GpuBufferSlice (host 001).
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(GpuBuffer buffer, int offset, int length) {
}
