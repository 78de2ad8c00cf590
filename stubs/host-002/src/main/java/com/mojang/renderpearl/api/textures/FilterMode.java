// Stand-in for the game's FilterMode (host 002).
package com.mojang.renderpearl.api.textures;

public enum FilterMode {
    LINEAR
}
