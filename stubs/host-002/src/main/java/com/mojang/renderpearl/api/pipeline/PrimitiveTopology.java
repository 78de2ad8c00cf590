// Stand-in for the game's PrimitiveTopology (host 002): quads only.
package com.mojang.renderpearl.api.pipeline;

public enum PrimitiveTopology {
    QUADS
}
