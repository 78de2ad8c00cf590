/*
 * Loads a ROWS by COLUMNS grid of sky image tiles (one tile here) as GPU textures and draws them
 * on the inside of a sphere of radius 100, faded by star brightness. prepare must run first:
 * loadTextures fills VIEWS from the PNG files, then build tessellates each tile into 48 by 48
 * quads and stores the vertex buffers in BUFFERS and the shared indexCount. render does nothing
 * until BUFFERS[0][0] is set, and a load failure sets failed so neither method retries. Positions
 * use the same right ascension and declination mapping as RealStars, so the image lines up with
 * the catalog stars.
 */
package name.fenraria;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.device.GpuDevice;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.textures.FilterMode;
import com.mojang.renderpearl.api.textures.GpuSampler;
import com.mojang.renderpearl.api.textures.GpuTexture;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.RenderPipelines;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class SkyTexture {
    private static final int COLUMNS = 1;
    private static final int ROWS = 1;
    private static final int SEGMENTS_PER_TILE = 48;
    private static final float SKY_RADIUS = 100.0F;
    private static final float STRENGTH = 1.5F;

    /**
     * Indexed [row][column]; a null BUFFERS[0][0] means prepare has not yet succeeded.
     */
    private static final GpuTextureView[][] VIEWS = new GpuTextureView[ROWS][COLUMNS];
    private static final GpuBuffer[][] BUFFERS = new GpuBuffer[ROWS][COLUMNS];
    /**
     * Shared by every tile, since each tile has the same 48 by 48 quad count.
     */
    private static int indexCount;
    /**
     * Set when loading fails and never cleared, so later prepare and render calls return
     * immediately.
     */
    private static boolean failed;

    private SkyTexture() {
    }

    public static void render(RenderPass pass, PoseStack poseStack, float starBrightness) {
        if (starBrightness <= 0.0F || failed || BUFFERS[0][0] == null) {
            return;
        }

        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        Matrix4f pose = new Matrix4f(poseStack.last().pose());
        // Alpha carries the fade: brightness 0.4 gives 0.6, and anything from about 0.67 up is
        // clamped to 1.
        Vector4f color = new Vector4f(1.0F, 1.0F, 1.0F, Math.min(1.0F, starBrightness * STRENGTH));
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                draw(pass, pose, BUFFERS[row][column], VIEWS[row][column], sampler, color);
            }
        }
    }

    public static void prepare() {
        // These guards make repeated calls return at once: loading happens once on success and
        // never again after a failure.
        if (BUFFERS[0][0] != null || failed) {
            return;
        }

        try {
            loadTextures();
        } catch (IOException | RuntimeException error) {
            failed = true;
            RealStars.LOGGER.error("Could not load the sky map", error);
            return;
        }

        // Meshes are built only after every texture has loaded, so a missing image leaves BUFFERS
        // empty and render skipped.
        build();
        RealStars.LOGGER.info("Loaded the sky map");
    }

    private static void loadTextures() throws IOException {
        GpuDevice device = RenderSystem.getDevice();
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                String resource = "/assets/fenraria/textures/sky/sky_" + row + "_" + column + ".png";
                // A missing file becomes an IOException so prepare records the failure rather than
                // later drawing with a null view.
                try (InputStream input = RealStars.open(resource)) {
                    if (input == null) {
                        throw new IOException("Missing " + resource);
                    }

                    try (NativeImage image = NativeImage.read(input)) {
                        GpuTexture texture = device.createTexture(
                            () -> "Realistic night sky " + resource,
                            5,
                            GpuFormat.RGBA8_UNORM,
                            image.getWidth(),
                            image.getHeight(),
                            1,
                            1
                        );
                        // The image is closed when this block ends, so its pixels must be written
                        // to the texture here.
                        device.createCommandEncoder().writeToTexture(texture, image);
                        VIEWS[row][column] = device.createTextureView(texture);
                    }
                }
            }
        }
    }

    private static void draw(RenderPass pass, Matrix4f pose, GpuBuffer buffer, GpuTextureView texture, GpuSampler sampler, Vector4f color) {
        // The shared sequential quad index buffer is requested for indexCount indices, so one
        // index buffer serves every tile.
        RenderSystem.AutoStorageIndexBuffer quadBuffer = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBuffer indices = quadBuffer.getBuffer(indexCount);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // The sky pose is multiplied onto the global model-view stack only to build the transform
        // uniform; popMatrix at the end restores the stack.
        modelView.pushMatrix();
        modelView.mul(pose);
        GpuBufferSlice uniforms = RenderSystem.getDynamicUniforms()
            .writeTransform(new Matrix4f(modelView), color);

        pass.pushDebugGroup(() -> "Realistic night sky");
        pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.CELESTIAL));
        RenderSystem.bindDefaultUniforms(pass);
        pass.setUniform("DynamicTransforms", uniforms);
        pass.setUniform("Sampler0", texture, sampler);
        pass.setVertexBuffer(0, buffer.slice());
        pass.setIndexBuffer(indices, quadBuffer.type());
        pass.drawIndexed(indexCount, 1, 0, 0, 0);
        pass.popDebugGroup();
        modelView.popMatrix();
    }

    /**
     * Unit vector for a catalog position, the same formula RealStars applies; declination 90
     * points along -X, and right ascension 0 with declination 0 along +Y.
     */
    public static Vector3f skyDirection(double rightAscension, double declination) {
        double ra = Math.toRadians(rightAscension);
        double dec = Math.toRadians(declination);
        return new Vector3f(
            (float) -Math.sin(dec),
            (float) (Math.cos(dec) * Math.cos(ra)),
            (float) (-Math.cos(dec) * Math.sin(ra))
        );
    }

    private static Vector3f pointForImage(float u, float v) {
        // u of 0, 0.5 and 1 give right ascension 180, 0 and -180, and v of 0 and 1 give
        // declination 90 and -90, so the top image row sits on the pole and the image runs
        // opposite to right ascension.
        return skyDirection(
            (0.5 - u) * 360.0,
            90.0 - v * 180.0
        ).mul(SKY_RADIUS);
    }

    private static void build() {
        // With one row and one column this is 48 * 48 = 2304 quads, so the exact-size buffer holds
        // 9216 vertices.
        int quadCount = ROWS * COLUMNS * SEGMENTS_PER_TILE * SEGMENTS_PER_TILE;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                try (ByteBufferBuilder buffer = ByteBufferBuilder.exactlySized(
                    DefaultVertexFormat.POSITION_TEX.getVertexSize() * quadCount * 4
                )) {
                    BufferBuilder builder = new BufferBuilder(buffer, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX);
                    for (int i = 0; i < SEGMENTS_PER_TILE; i++) {
                        float u0 = i / (float) SEGMENTS_PER_TILE;
                        float u1 = (i + 1) / (float) SEGMENTS_PER_TILE;
                        for (int j = 0; j < SEGMENTS_PER_TILE; j++) {
                            float v0 = j / (float) SEGMENTS_PER_TILE;
                            float v1 = (j + 1) / (float) SEGMENTS_PER_TILE;
                            // Positions use the tile's place in the whole image, while the UVs run
                            // from 0 to 1 within the tile's own texture.
                            Vector3f p00 = pointForImage((column + u0) / COLUMNS, (row + v0) / ROWS);
                            Vector3f p10 = pointForImage((column + u1) / COLUMNS, (row + v0) / ROWS);
                            Vector3f p11 = pointForImage((column + u1) / COLUMNS, (row + v1) / ROWS);
                            Vector3f p01 = pointForImage((column + u0) / COLUMNS, (row + v1) / ROWS);

                            // Quads at the poles collapse to triangles, so fall back to the other diagonal.
                            Vector3f normal = new Vector3f(p10).sub(p00).cross(new Vector3f(p11).sub(p00));
                            // In the top row, p00 and p10 both sit on the pole, so this cross
                            // product is near zero and the p11, p01 diagonal is used instead.
                            if (normal.lengthSquared() < 1.0E-8F) {
                                normal = new Vector3f(p11).sub(p00).cross(new Vector3f(p01).sub(p00));
                            }
                            // Wind every quad so it faces the camera at the sphere's centre.
                            boolean facesCamera = normal.dot(new Vector3f(p00).add(p10).add(p11).add(p01)) < 0.0F;

                            if (facesCamera) {
                                builder.addVertex(p00.x, p00.y, p00.z).setUv(u0, v0);
                                builder.addVertex(p10.x, p10.y, p10.z).setUv(u1, v0);
                                builder.addVertex(p11.x, p11.y, p11.z).setUv(u1, v1);
                                builder.addVertex(p01.x, p01.y, p01.z).setUv(u0, v1);
                            } else {
                                builder.addVertex(p01.x, p01.y, p01.z).setUv(u0, v1);
                                builder.addVertex(p11.x, p11.y, p11.z).setUv(u1, v1);
                                builder.addVertex(p10.x, p10.y, p10.z).setUv(u1, v0);
                                builder.addVertex(p00.x, p00.y, p00.z).setUv(u0, v0);
                            }
                        }
                    }

                    try (MeshData mesh = builder.buildOrThrow()) {
                        // Each tile writes the same value into indexCount, and the mesh is closed
                        // once createBuffer has returned.
                        indexCount = mesh.drawState().indexCount();
                        BUFFERS[row][column] = RenderSystem.getDevice().createBuffer(
                            () -> "Realistic night sky vertex buffer",
                            40,
                            mesh.vertexBuffer()
                        );
                    }
                }
            }
        }
    }
}
