// Stand-in for the game's PoseStack (both hosts): one pose, the identity.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Pose last = new Pose(new Matrix4f());

    public Pose last() {
        return last;
    }

    public record Pose(Matrix4f pose) {
    }
}
