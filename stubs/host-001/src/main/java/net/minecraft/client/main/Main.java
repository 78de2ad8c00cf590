// Stand-in for the game's main (host 001): builds the sky renderer, then draws a frame for each
// star brightness given.
package net.minecraft.client.main;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SkyRenderer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        SkyRenderer skyRenderer = new SkyRenderer();
        RenderTarget framebuffer = new RenderTarget("Main", 854, 480);
        for (String brightness : args) {
            System.out.println("Frame at star brightness " + brightness);
            skyRenderer.renderStars(framebuffer, Float.parseFloat(brightness), new PoseStack());
        }
    }
}
