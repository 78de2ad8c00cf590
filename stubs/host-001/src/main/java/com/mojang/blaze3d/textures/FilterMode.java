// Stand-in for the game's FilterMode (host 001).
package com.mojang.blaze3d.textures;

public enum FilterMode {
    LINEAR
}
