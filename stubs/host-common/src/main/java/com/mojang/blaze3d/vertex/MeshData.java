// Stand-in for the game's MeshData (both hosts): the vertices built and their index count.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

public record MeshData(ByteBuffer vertexBuffer, DrawState drawState) implements AutoCloseable {
    @Override
    public void close() {
    }

    public record DrawState(int indexCount) {
    }
}
