// Stand-in for the game's BufferBuilder (both hosts): writes the vertex floats; 6 indices a quad,
// the only topology either host has.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.joml.Vector3fc;

public class BufferBuilder {
    private final ByteBuffer buffer;
    private int vertices;

    public BufferBuilder(ByteBufferBuilder bytes, Enum<?> topology, VertexFormat format) {
        buffer = bytes.buffer;
    }

    public BufferBuilder addVertex(float x, float y, float z) {
        buffer.putFloat(x).putFloat(y).putFloat(z);
        vertices++;
        return this;
    }

    public BufferBuilder addVertex(Vector3fc position) {
        return addVertex(position.x(), position.y(), position.z());
    }

    public BufferBuilder setUv(float u, float v) {
        buffer.putFloat(u).putFloat(v);
        return this;
    }

    public MeshData buildOrThrow() {
        if (vertices == 0) {
            throw new IllegalStateException("No vertices were added");
        }
        return new MeshData(buffer.flip(), new MeshData.DrawState(vertices / 4 * 6));
    }
}
