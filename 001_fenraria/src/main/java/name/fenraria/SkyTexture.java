/*
 * Draws a full-sphere sky map as textured quads around the camera. The first render call loads
 * each tile image from the resources into a GPU texture, then builds one vertex buffer per tile by
 * sampling pointForImage over a 48 by 48 grid; later calls reuse both. Each call then runs one
 * render pass per tile, drawing over the current color and depth targets with alpha scaled from
 * the brightness argument. skyDirection is the shared mapping from right ascension and declination
 * to a direction, which RealStars copies so that catalog stars line up with the map.
 */
package name.fenraria;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderPipelines;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class SkyTexture {
    /**
     * The map is split into ROWS by COLUMNS image tiles named sky_row_column.png; with one of
     * each, a single image covers the whole sphere.
     */
    private static final int COLUMNS = 1;
    private static final int ROWS = 1;
    /**
     * Each tile becomes a grid of SEGMENTS_PER_TILE by SEGMENTS_PER_TILE quads, so 48 gives 2304
     * quads per tile.
     */
    private static final int SEGMENTS_PER_TILE = 48;
    private static final float SKY_RADIUS = 100f;
    private static final float STRENGTH = 1.5f;

    /**
     * Per-tile textures and vertex buffers, indexed [row][column]. Both stay null until the first
     * render call fills them, and a non-null BUFFERS[0][0] marks that setup has run.
     */
    private static final GpuTextureView[][] VIEWS = new GpuTextureView[ROWS][COLUMNS];
    private static final GpuBuffer[][] BUFFERS = new GpuBuffer[ROWS][COLUMNS];
    /**
     * Every tile uses the same grid, so build writes the same count for each tile and draw uses it
     * for all of them.
     */
    private static int indexCount;
    /**
     * Never cleared here, so after one failed load render returns at once on every later call and
     * the error is logged only once.
     */
    private static boolean failed;

    private SkyTexture() {}

    public static void render(RenderTarget framebuffer, PoseStack poseStack, float brightness) {
        // While the sky is fully dark nothing is drawn, and nothing is loaded either.
        if (brightness <= 0f || failed) return;

        if (BUFFERS[0][0] == null) {
            try {
                // Textures must load before the meshes are built. If loading throws, build is
                // skipped and BUFFERS stays null.
                loadTextures();
            } catch (IOException | RuntimeException exception) {
                failed = true;
                RealStars.LOGGER.error("Could not load the sky map", exception);
                return;
            }
            build();
        }

        GpuSampler sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        // The pose is copied so that later changes to the pose stack cannot alter the matrix used
        // by the draws below.
        Matrix4f matrix = new Matrix4f(poseStack.last().pose());
        // Brightness is scaled by STRENGTH and capped at 1: brightness 0.4 gives alpha 0.6, and
        // anything from about 0.667 upward is fully opaque.
        Vector4f color = new Vector4f(1f, 1f, 1f, Math.min(1f, brightness * STRENGTH));

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                draw(framebuffer, matrix, BUFFERS[row][column], VIEWS[row][column], sampler, color);
            }
        }
    }

    private static void loadTextures() throws IOException {
        GpuDevice device = RenderSystem.getDevice();

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                String path = "/assets/fenraria/textures/sky/sky_" + row + "_" + column + ".png";

                try (InputStream input = SkyTexture.class.getResourceAsStream(path)) {
                    // A missing tile becomes an IOException, which render turns into the failed
                    // state.
                    if (input == null) throw new IOException("Missing " + path);

                    try (NativeImage image = NativeImage.read(input)) {
                        GpuTexture texture = device.createTexture(
                            () -> "Realistic night sky " + path,
                            5,
                            GpuFormat.RGBA8_UNORM,
                            image.getWidth(),
                            image.getHeight(),
                            1,
                            1
                        );
                        // The image is uploaded before the try-with-resources closes it, so only
                        // the GPU copy remains afterwards.
                        device.createCommandEncoder().writeToTexture(texture, image);
                        VIEWS[row][column] = device.createTextureView(texture);
                    }
                }
            }
        }
    }

    private static void draw(
        RenderTarget framebuffer,
        Matrix4f matrix,
        GpuBuffer vertices,
        GpuTextureView texture,
        GpuSampler sampler,
        Vector4f color
    ) {
        // A shared sequential index buffer for quads, sized to indexCount, stands in for index
        // data stored per tile.
        RenderSystem.AutoStorageIndexBuffer sequence = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
        GpuBuffer indices = sequence.getBuffer(indexCount);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // The model-view stack is global, so this push has to be matched by the pop after the
        // pass, or the sky's transform would carry into later rendering.
        modelView.pushMatrix();
        modelView.mul(matrix);
        GpuBufferSlice dynamicTransforms = RenderSystem.getDynamicUniforms()
            .writeTransform(new Matrix4f(modelView), color);

        // With no clear color and no clear depth, the pass draws over what is already in the
        // framebuffer.
        try (RenderPass pass = RenderSystem.getDevice()
            .createCommandEncoder()
            .createRenderPass(
                () -> "Realistic night sky",
                framebuffer.getColorTextureView(),
                Optional.empty(),
                framebuffer.getDepthTextureView(),
                OptionalDouble.empty()
            )) {
            pass.setPipeline(RenderPipelines.CELESTIAL);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", dynamicTransforms);
            pass.bindTexture("Sampler0", texture, sampler);
            pass.setVertexBuffer(0, vertices.slice());
            pass.setIndexBuffer(indices, sequence.type());
            pass.drawIndexed(indexCount, 1, 0, 0, 0);
        }

        modelView.popMatrix();
    }

    /**
     * Returns a unit vector in which declination +90 points along -X, and right ascension 0 at
     * declination 0 points along +Y. For example, right ascension 90 at declination 0 gives (0, 0,
     * -1).
     */
    public static Vector3f skyDirection(double rightAscensionDegrees, double declinationDegrees) {
        double ra = Math.toRadians(rightAscensionDegrees);
        double dec = Math.toRadians(declinationDegrees);
        return new Vector3f(
            (float) -Math.sin(dec),
            (float) (Math.cos(dec) * Math.cos(ra)),
            (float) (-Math.cos(dec) * Math.sin(ra))
        );
    }

    /**
     * Maps whole-map image coordinates in 0..1 onto the sphere. x runs right ascension from +180
     * down to -180, and y runs declination from +90 down to -90. For example, x 0.25 and y 0.5
     * give right ascension 90 and declination 0, which is (0, 0, -100).
     */
    private static Vector3f pointForImage(float x, float y) {
        double rightAscension = (0.5 - x) * 360.0;
        double declination = 90.0 - y * 180.0;
        return skyDirection(rightAscension, declination).mul(SKY_RADIUS);
    }

    private static void build() {
        // The allocation is sized for four vertices for each of these quads.
        int quads = COLUMNS * ROWS * SEGMENTS_PER_TILE * SEGMENTS_PER_TILE;

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                try (ByteBufferBuilder allocator = ByteBufferBuilder.exactlySized(
                    DefaultVertexFormat.POSITION_TEX.getVertexSize() * quads * 4
                )) {
                    BufferBuilder quadBuilder = new BufferBuilder(allocator, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_TEX);

                    for (int u = 0; u < SEGMENTS_PER_TILE; u++) {
                        float u0 = (float) u / SEGMENTS_PER_TILE;
                        float u1 = (float) (u + 1) / SEGMENTS_PER_TILE;

                        for (int v = 0; v < SEGMENTS_PER_TILE; v++) {
                            float v0 = (float) v / SEGMENTS_PER_TILE;
                            float v1 = (float) (v + 1) / SEGMENTS_PER_TILE;

                            // Tile-local grid fractions are shifted by the tile's column and row
                            // and then divided by the tile counts, so that every tile samples its
                            // own part of the whole map.
                            Vector3f bottomLeft = pointForImage((column + u0) / COLUMNS, (row + v0) / ROWS);
                            Vector3f bottomRight = pointForImage((column + u1) / COLUMNS, (row + v0) / ROWS);
                            Vector3f topRight = pointForImage((column + u1) / COLUMNS, (row + v1) / ROWS);
                            Vector3f topLeft = pointForImage((column + u0) / COLUMNS, (row + v1) / ROWS);

                            // Wind each quad so that it faces the viewer at the centre of the sphere.
                            Vector3f normal = new Vector3f(bottomRight).sub(bottomLeft)
                                .cross(new Vector3f(topRight).sub(bottomLeft));
                            // On the top row, v0 is 0, so y is 0 and declination is 90. Both
                            // bottom corners then land on the pole and the first cross product is
                            // zero, so the normal comes from the quad's other triangle instead.
                            if (normal.lengthSquared() < 1e-8f) {
                                normal = new Vector3f(topRight).sub(bottomLeft).cross(new Vector3f(topLeft).sub(bottomLeft));
                            }

                            Vector3f center = new Vector3f(bottomLeft).add(bottomRight).add(topRight).add(topLeft);
                            // The sum of the corners points outward from the centre. A negative
                            // dot product means the normal points back toward the viewer, so the
                            // corners keep their order; otherwise they are emitted in reverse.
                            if (normal.dot(center) < 0f) {
                                quadBuilder.addVertex(bottomLeft.x, bottomLeft.y, bottomLeft.z).setUv(u0, v0);
                                quadBuilder.addVertex(bottomRight.x, bottomRight.y, bottomRight.z).setUv(u1, v0);
                                quadBuilder.addVertex(topRight.x, topRight.y, topRight.z).setUv(u1, v1);
                                quadBuilder.addVertex(topLeft.x, topLeft.y, topLeft.z).setUv(u0, v1);
                            } else {
                                quadBuilder.addVertex(topLeft.x, topLeft.y, topLeft.z).setUv(u0, v1);
                                quadBuilder.addVertex(topRight.x, topRight.y, topRight.z).setUv(u1, v1);
                                quadBuilder.addVertex(bottomRight.x, bottomRight.y, bottomRight.z).setUv(u1, v0);
                                quadBuilder.addVertex(bottomLeft.x, bottomLeft.y, bottomLeft.z).setUv(u0, v0);
                            }
                        }
                    }

                    try (MeshData mesh = quadBuilder.buildOrThrow()) {
                        // The index count is taken from the built mesh rather than worked out
                        // here, so it always matches what draw passes to drawIndexed.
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
