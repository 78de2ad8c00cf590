// Stand-in for the game's VertexFormat (both hosts): the size of a vertex in bytes.
package com.mojang.blaze3d.vertex;

public record VertexFormat(int vertexSize) {
    public int getVertexSize() {
        return vertexSize;
    }

    public enum IndexType {
        INT
    }
}
