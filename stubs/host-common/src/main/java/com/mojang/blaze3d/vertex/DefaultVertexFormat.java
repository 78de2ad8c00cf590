// Stand-in for the game's DefaultVertexFormat (both hosts): the formats the mod uses.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** x, y, z as floats. */
    public static final VertexFormat POSITION = new VertexFormat(12);
    /** x, y, z, u, v as floats. */
    public static final VertexFormat POSITION_TEX = new VertexFormat(20);

    private DefaultVertexFormat() {
    }
}
