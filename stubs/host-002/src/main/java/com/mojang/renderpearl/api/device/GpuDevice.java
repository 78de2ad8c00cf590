// Stand-in for the game's GpuDevice (host 002): keeps each buffer's bytes, each texture's label and
// size; it is its own command encoder.
package com.mojang.renderpearl.api.device;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

public class GpuDevice {
    public GpuTexture createTexture(Supplier<String> label, int usage, GpuFormat format, int width, int height, int layers, int mips) {
        return new GpuTexture(label.get(), width, height);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        ByteBuffer copy = ByteBuffer.allocate(data.remaining()).order(data.order());
        copy.put(data.duplicate()).flip();
        return new GpuBuffer(label.get(), copy);
    }

    public GpuDevice createCommandEncoder() {
        return this;
    }

    /** The stand-in's textures hold no pixels, only their size. */
    public void writeToTexture(GpuTexture texture, NativeImage image) {
    }
}
