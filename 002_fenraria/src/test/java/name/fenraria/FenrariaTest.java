package name.fenraria;

import static name.fenraria.SharedRulesTest.CATALOG;
import static name.fenraria.SharedRulesTest.MAIN;
import static name.fenraria.SharedRulesTest.SKY_RENDERER;
import static name.fenraria.SharedRulesTest.STARS;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import stubs.loader.Game;

/** 002's jobs, through the mixin as the loader stand-in applies it to the host's SkyRenderer, and its own rules. */
class FenrariaTest {
    @Test
    void realStarsReplaceTheVanillaStars() throws Exception {
        int stars = Files.readAllLines(CATALOG).size();
        Object skyRenderer = new Game(Map.of()).create(SKY_RENDERER);
        assertEquals(6 * stars, Game.get(skyRenderer, "starIndexCount"));
        ByteBuffer vertices = (ByteBuffer) Game.get(Game.get(skyRenderer, "starBuffer"), "data");
        // Four vertices per star, each three floats or 12 bytes, so 10 stars give 480 bytes.
        assertEquals(stars * 4 * 12, vertices.limit());
        for (int vertex = 0; vertex < vertices.limit(); vertex += 12) {
            Vector3f corner = new Vector3f(vertices.getFloat(vertex), vertices.getFloat(vertex + 4), vertices.getFloat(vertex + 8));
            // Each corner, read as three floats at its 12-byte step, must lie 100 units from the
            // origin within 0.01.
            assertEquals(100.0F, corner.length(), 0.01F);
        }
    }

    @Test
    void theSkyMapIsDrawnAfterTheStarsWithAlphaFromBrightness() throws Exception {
        Game game = new Game(Map.of());
        game.call(MAIN, "main", (Object) new String[] {"0", "0.4", "1"});
        // Lines here are labelled by the pass's debug group, so no target name follows the label.
        String stars = "Stars: pipeline stars, " + 6 * Files.readAllLines(CATALOG).size() + " indices, Sampler0 none, alpha ";
        String sky = "Realistic night sky: pipeline celestial, 13824 indices, "
            + "Sampler0 Realistic night sky /assets/fenraria/textures/sky/sky_0_0.png 64x32, alpha ";
        assertEquals(String.join("\n", "Frame at star brightness 0", stars + "0.0",
            "Frame at star brightness 0.4", stars + "0.4", sky + "0.6",
            "Frame at star brightness 1", stars + "1.0", sky + "1.0", ""), game.printed);
    }

    @Test
    void openFindsAResourceWithOrWithoutTheLeadingSlash() throws Exception {
        byte[] catalog = Files.readAllBytes(CATALOG);
        // A leading slash or none must give the same bytes as the catalog on disk.
        try (InputStream absolute = RealStars.open("/" + STARS); InputStream bare = RealStars.open(STARS)) {
            assertArrayEquals(catalog, absolute.readAllBytes());
            assertArrayEquals(catalog, bare.readAllBytes());
        }
        // A resource that is not there gives null rather than an exception.
        assertNull(RealStars.open("/assets/fenraria/missing.txt"));
    }

    @Test
    void aMissingCatalogIsWarnedOfAndKeepsTheVanillaStars() throws Exception {
        Game missing = new Game(Collections.singletonMap(STARS, null));
        assertEquals(SharedRulesTest.VANILLA_INDICES, Game.get(missing.create(SKY_RENDERER), "starIndexCount"));
        // The warning names the path with its leading slash.
        assertTrue(missing.logged.contains("WARN fenraria - Real star catalog /" + STARS + " not found, using vanilla stars"));
    }

    @Test
    void renderDrawsNothingBeforePrepare() throws Exception {
        Game game = new Game(Map.of());
        Object pass = game.create("com.mojang.renderpearl.api.commands.RenderPass");
        game.call(SharedRulesTest.SKY_TEXTURE, "render", pass, game.create("com.mojang.blaze3d.vertex.PoseStack"), 1.0F);
        assertEquals("", game.printed);
    }
}
