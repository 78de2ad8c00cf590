// Stand-in for the game's GpuFormat (host 001): the texture format the mod uses.
package com.mojang.blaze3d;

public enum GpuFormat {
    RGBA8_UNORM
}
