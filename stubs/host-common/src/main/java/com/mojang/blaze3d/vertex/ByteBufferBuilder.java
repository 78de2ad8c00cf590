// Stand-in for the game's ByteBufferBuilder (both hosts): a buffer of a fixed size.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteBufferBuilder implements AutoCloseable {
    final ByteBuffer buffer;

    private ByteBufferBuilder(int bytes) {
        buffer = ByteBuffer.allocate(bytes).order(ByteOrder.nativeOrder());
    }

    public static ByteBufferBuilder exactlySized(int bytes) {
        return new ByteBufferBuilder(bytes);
    }

    @Override
    public void close() {
    }
}
