/*
 * Replaces the game's star field with stars from RealStars and draws a sky texture after the
 * stars. The buildStars hook runs first. When stars load, it builds one quad per star facing the
 * origin, stores the index count in the renderer's starIndexCount and returns the new buffer. With
 * no stars, the game builds its usual ones. The renderStars hook then hands each frame's
 * framebuffer, pose and brightness to SkyTexture.render.
 */
package name.fenraria.mixin;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import name.fenraria.RealStars;
import name.fenraria.SkyTexture;

import net.minecraft.client.renderer.SkyRenderer;

import org.joml.Matrix3f;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SkyRenderer.class)
public abstract class SkyRendererMixin {

	/**
	 * Set together with the returned buffer, so the count used to draw matches the quads built
	 * here.
	 */
	@Shadow private int starIndexCount;

	// The sky map is loaded by SkyTexture.render itself, on the first frame with positive
	// brightness, and drawn in a pass of its own on the framebuffer.
	@Inject(method = "renderStars", at = @At("TAIL"))
	private void fenraria$renderSkyTexture(RenderTarget framebuffer, float starBrightness, PoseStack poseStack, CallbackInfo callbackInfo) {
		SkyTexture.render(framebuffer, poseStack, starBrightness);
	}

	@Inject(method = "buildStars", at = @At("HEAD"), cancellable = true)
	private void fenraria$buildRealStars(CallbackInfoReturnable<GpuBuffer> callbackInfo) {
		List<RealStars.Star> stars = RealStars.load();

		if (stars.isEmpty()) {
			// No return value is set, so the callback does not cancel and the original star
			// building runs.
			return;
		}

		// Four vertices per star at the format's vertex size; with 12-byte position vertices, 1000
		// stars need 48000 bytes.
		try (var byteBufferBuilder = ByteBufferBuilder.exactlySized(DefaultVertexFormat.POSITION.getVertexSize() * stars.size() * 4)) {
			var bufferBuilder = new BufferBuilder(byteBufferBuilder, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION);
			for (var star : stars) {
				var position = star.position();
				float size = star.size();
				// Turn each star's quad to face the origin, then rotate it by the star's spin
				var rotateMatrix = new Matrix3f().rotateTowards(new Vector3f(position).negate(), new Vector3f(0.0f, 1.0f, 0.0f)).rotateZ(-star.spin());
				// The corners go round a square of half-width size before it is turned and moved
				// to the star's position.
				bufferBuilder.addVertex(new Vector3f(size, -size, 0.0f).mul(rotateMatrix).add(position));
				bufferBuilder.addVertex(new Vector3f(size, size, 0.0f).mul(rotateMatrix).add(position));
				bufferBuilder.addVertex(new Vector3f(-size, size, 0.0f).mul(rotateMatrix).add(position));
				bufferBuilder.addVertex(new Vector3f(-size, -size, 0.0f).mul(rotateMatrix).add(position));
			}
			try (MeshData meshData = bufferBuilder.buildOrThrow()) {
				starIndexCount = meshData.drawState().indexCount();
				// Setting a return value cancels buildStars; the buffer is made inside this try
				// because the mesh data is closed when it ends.
				callbackInfo.setReturnValue(RenderSystem.getDevice().createBuffer(() -> "Stars vertex buffer", 40, meshData.vertexBuffer()));
			}
		}
	}
}
