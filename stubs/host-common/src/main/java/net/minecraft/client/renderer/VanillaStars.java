// Stand-in for the game's own stars (both hosts): random directions at radius 100, one quad each.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;

import java.util.Random;

import org.joml.Vector3f;

final class VanillaStars {
    private static final int COUNT = 1500;

    private VanillaStars() {
    }

    static MeshData build(Enum<?> quads) {
        BufferBuilder builder = new BufferBuilder(
            ByteBufferBuilder.exactlySized(DefaultVertexFormat.POSITION.getVertexSize() * COUNT * 4), quads, DefaultVertexFormat.POSITION
        );
        Random random = new Random(10842L);
        // Every one of the 1500 goes in unspun, so the stub always gives 9000 indices; the game
        // skips points outside the unit ball and spins each star.
        for (int star = 0; star < COUNT; star++) {
            Vector3f position = new Vector3f(random.nextFloat() - 0.5F, random.nextFloat() - 0.5F, random.nextFloat() - 0.5F)
                .normalize(100.0F);
            float size = 0.15F + random.nextFloat() * 0.1F;
            Vector3f across = new Vector3f(position).cross(0.0F, 1.0F, 0.0F).normalize(size);
            Vector3f up = new Vector3f(position).cross(across).normalize(size);
            builder.addVertex(new Vector3f(position).add(across).sub(up));
            builder.addVertex(new Vector3f(position).add(across).add(up));
            builder.addVertex(new Vector3f(position).sub(across).add(up));
            builder.addVertex(new Vector3f(position).sub(across).sub(up));
        }
        return builder.buildOrThrow();
    }
}
