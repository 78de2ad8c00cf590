// Stand-in for the game's GpuBuffer (host 001): a label and a copy of the bytes.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

public record GpuBuffer(String label, ByteBuffer data) {
    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, data.capacity());
    }
}
