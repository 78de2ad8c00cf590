// Stand-in for the game's main (host 002): builds the sky renderer, then draws a frame for each
// star brightness given.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.commands.RenderPass;

import net.minecraft.client.renderer.SkyRenderer;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        SkyRenderer skyRenderer = new SkyRenderer();
        for (String brightness : args) {
            System.out.println("Frame at star brightness " + brightness);
            skyRenderer.renderStars(new RenderPass(), Float.parseFloat(brightness), new PoseStack());
        }
    }
}
