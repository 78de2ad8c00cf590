// Stand-in for the game's GpuFormat (host 002): the texture format the mod uses.
package com.mojang.renderpearl.api;

public enum GpuFormat {
    RGBA8_UNORM
}
