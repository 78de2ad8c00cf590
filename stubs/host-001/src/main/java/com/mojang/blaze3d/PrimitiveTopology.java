// Stand-in for the game's PrimitiveTopology (host 001): quads only.
package com.mojang.blaze3d;

public enum PrimitiveTopology {
    QUADS
}
