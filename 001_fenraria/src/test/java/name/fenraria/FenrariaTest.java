package name.fenraria;

import static name.fenraria.SharedRulesTest.CATALOG;
import static name.fenraria.SharedRulesTest.MAIN;
import static name.fenraria.SharedRulesTest.SKY_RENDERER;
import static name.fenraria.SharedRulesTest.STARS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import stubs.loader.Game;

/** 001's jobs, through the mixin as the loader stand-in applies it to the host's SkyRenderer, and its own rules. */
class FenrariaTest {
    @Test
    void realStarsReplaceTheVanillaStars() throws Exception {
        Object skyRenderer = new Game(Map.of()).create(SKY_RENDERER);
        // One star per catalog line, each a quad drawn as six indices (two triangles), so a
        // 10-line catalog expects 60.
        assertEquals(6 * Files.readAllLines(CATALOG).size(), Game.get(skyRenderer, "starIndexCount"));
    }

    @Test
    void theSkyMapIsDrawnOnTheFramebufferFromTheFirstFrameWithPositiveBrightness() throws Exception {
        Game game = new Game(Map.of());
        game.call(MAIN, "main", (Object) new String[] {"0", "0.4", "1"});
        String stars = "Stars on Main colour: pipeline stars, " + 6 * Files.readAllLines(CATALOG).size() + " indices, Sampler0 none, alpha ";
        String sky = "Realistic night sky on Main colour: pipeline celestial, 13824 indices, "
            + "Sampler0 Realistic night sky /assets/fenraria/textures/sky/sky_0_0.png 64x32, alpha ";
        assertEquals(String.join("\n", "Frame at star brightness 0", stars + "0.0",
            "Frame at star brightness 0.4", stars + "0.4", sky + "0.6",
            "Frame at star brightness 1", stars + "1.0", sky + "1.0", ""), game.printed);
    }

    @Test
    void aMissingCatalogSilentlyKeepsTheVanillaStars() throws Exception {
        // The null value marks the catalog as missing; singletonMap is used because Map.of rejects
        // null values.
        Game missing = new Game(Collections.singletonMap(STARS, null));
        assertEquals(SharedRulesTest.VANILLA_INDICES, Game.get(missing.create(SKY_RENDERER), "starIndexCount"));
        // The fallback must stay silent, with nothing logged.
        assertEquals("", missing.logged);
    }
}
