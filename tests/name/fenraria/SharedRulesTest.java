package name.fenraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import stubs.loader.Game;

/** What both parts do alike: each part compiles and runs these against its own host. */
class SharedRulesTest {
    static final String STARS = "assets/fenraria/stars/real_stars.txt";
    static final Path CATALOG = Path.of("../resources/" + STARS);
    static final String SKY_RENDERER = "net.minecraft.client.renderer.SkyRenderer";
    static final String MAIN = "net.minecraft.client.main.Main";
    static final String SKY_TEXTURE = "name.fenraria.SkyTexture";
    /**
     * 1500 star quads at 6 indices each, as the BufferBuilder stub counts them: 9000.
     */
    static final int VANILLA_INDICES = 6 * 1500;

    @Test
    void skyDirectionTurnsEquatorialCoordinatesIntoUnitVectors() {
        // Right ascension 0 at declination 0 gives +y, and right ascension 90 gives −z.
        // Declination 90 gives −x whatever the right ascension is, as the 123 shows.
        assertEquals(0.0F, SkyTexture.skyDirection(0.0, 0.0).distance(0.0F, 1.0F, 0.0F), 1.0E-6F);
        assertEquals(0.0F, SkyTexture.skyDirection(90.0, 0.0).distance(0.0F, 0.0F, -1.0F), 1.0E-6F);
        assertEquals(0.0F, SkyTexture.skyDirection(123.0, 90.0).distance(-1.0F, 0.0F, 0.0F), 1.0E-6F);
    }

    @Test
    void catalogLinesGiveStarsSizedByMagnitudeAndSpunByIndex() throws Exception {
        // A line of only two numbers and the blank lines are skipped without failing the load.
        // Leading spaces and words after the third number are accepted, so four stars come back.
        Game game = new Game(Map.of(STARS, "\n10 20\n0 0 -1.5 Sirius 1\n  90 0 3.5\n\n45 -30 1\n300 60 2 x\n"));
        // Spin steps 2.399963 per accepted star, counted after skipped lines. The fourth gets 3 ×
        // 2.399963 = 7.199889, less 2π (6.283185), which is 0.916704.
        List<?> stars = (List<?>) game.call("name.fenraria.RealStars", "load");
        // Right ascension, declination, size, spin: the fourth accepted line's spin wraps past 2π.
        double[][] expected = {{0, 0, 0.42, 0}, {90, 0, 0.123, 2.399963}, {45, -30, 0.15, 4.799926}, {300, 60, 0.131943, 0.916704}};
        assertEquals(expected.length, stars.size());
        for (int star = 0; star < expected.length; star++) {
            Vector3f position = SkyTexture.skyDirection(expected[star][0], expected[star][1]).mul(100.0F);
            // The cast works across loaders because GameClassLoader leaves org.joml to its parent,
            // so both sides share one Vector3f class.
            assertEquals(0.0F, position.distance((Vector3f) Game.get(stars.get(star), "position")), 1.0E-3F);
            assertEquals(expected[star][2], (float) Game.get(stars.get(star), "size"), 1.0E-5);
            assertEquals(expected[star][3], (float) Game.get(stars.get(star), "spin"), 1.0E-5);
        }
    }

    @Test
    void aBrokenCatalogGivesNoStarsAndKeepsTheVanillaStars() throws Exception {
        // The non-numeric declination rejects the whole catalog, the valid first line included.
        Game broken = new Game(Map.of(STARS, "0 0 1\n10 north 2\n"));
        assertEquals(List.of(), broken.call("name.fenraria.RealStars", "load"));
        assertEquals(VANILLA_INDICES, Game.get(broken.create(SKY_RENDERER), "starIndexCount"));
        // Game.run captured this from System.err.
        assertTrue(broken.logged.contains("WARN fenraria - Could not load real star catalog, using vanilla stars"));
    }

    @Test
    void aMissingSkyMapIsLoggedOnceDrawsNothingAndIsNeverRetried() throws Exception {
        // Map.of rejects null values, hence singletonMap; the null makes Game's loader report this
        // tile as absent.
        Game game = new Game(Collections.singletonMap("assets/fenraria/textures/sky/sky_0_0.png", null));
        game.call(MAIN, "main", (Object) new String[] {"0.4", "1"});
        game.call(MAIN, "main", (Object) new String[] {"1"});
        assertFalse(game.printed.contains("Realistic night sky"), game.printed);
        // A split limit of −1 keeps trailing empty pieces, so two pieces means exactly one message
        // over both main calls.
        assertEquals(2, game.logged.split("Could not load the sky map", -1).length, game.logged);
    }

    @Test
    void everySkyQuadIsWoundToFaceTheCentreThePoleRowsToo() throws Exception {
        Game game = new Game(Map.of());
        game.call(MAIN, "main", (Object) new String[] {"1"});
        // The game loader's own copy of SkyTexture is read, after a main run.
        Object tile = ((Object[][]) Game.get(game.type(SKY_TEXTURE), "BUFFERS"))[0][0];
        ByteBuffer vertices = (ByteBuffer) Game.get(tile, "data");
        // Each quad is 4 vertices of x, y, z, u, v; each of its two triangles that has an area must face the centre.
        assertEquals(48 * 48 * 4 * 20, vertices.limit());
        // 48 × 48 quads of 4 vertices at 20 bytes (x, y, z, u, v floats) make 184320 bytes. So
        // quads sit 80 bytes apart, with x, y, z at offsets 0, 4 and 8 of each vertex.
        for (int quad = 0; quad < vertices.limit(); quad += 80) {
            Vector3f[] corners = new Vector3f[4];
            // The sum of the four corners is four times the centroid, so it keeps the quad's
            // direction from the origin.
            Vector3f centre = new Vector3f();
            for (int corner = 0; corner < 4; corner++) {
                int at = quad + corner * 20;
                corners[corner] = new Vector3f(vertices.getFloat(at), vertices.getFloat(at + 4), vertices.getFloat(at + 8));
                centre.add(corners[corner]);
            }
            // Triangles 0-1-2 and 0-2-3; a negative dot with the centre means the right-hand
            // normal points back towards the origin.
            for (int triangle = 1; triangle <= 2; triangle++) {
                Vector3f normal = new Vector3f(corners[triangle]).sub(corners[0])
                    .cross(new Vector3f(corners[triangle + 1]).sub(corners[0]));
                // A squared normal under 1e-3 counts as no area. The message's quad number is the
                // byte offset over 80.
                assertTrue(normal.lengthSquared() < 1.0E-3F || normal.dot(centre) < 0.0F, "quad " + quad / 80);
            }
        }
    }
}
