/*
 * Reads a bundled star catalog and turns each usable line into a Star placed on a sphere of radius
 * 100, sized from its magnitude and given a spin angle based on its position in the file. A
 * missing catalog or any error while reading or parsing yields an empty list. Positions use the
 * same mapping as SkyTexture.skyDirection, so stars line up with the sky map.
 */
package name.fenraria;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The real star catalog: one star per line as right ascension, declination (degrees) and magnitude. */
public final class RealStars {
    /**
     * Shared with SkyTexture, which logs its own failures here too.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("fenraria");

    private static final String RESOURCE = "/assets/fenraria/stars/real_stars.txt";
    /**
     * Matches SkyTexture's sphere radius, so catalog stars sit on the same sphere as the map.
     */
    private static final float SKY_RADIUS = 100f;
    private static final float MIN_SIZE = 0.12f;
    private static final float SIZE_RANGE = 0.30f;
    private static final float BRIGHTEST_MAGNITUDE = -1.5f;

    /** A real star: its position on the sky sphere, plus the size and rotation it is drawn with. */
    public record Star(Vector3f position, float size, float spin) {}

    private RealStars() {}

    public static List<Star> load() {
        List<Star> stars = new ArrayList<>();
        try (InputStream input = RealStars.class.getResourceAsStream(RESOURCE)) {
            // A missing catalog gives an empty list without logging anything.
            if (input == null) return stars;

            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            int starIndex = 0;

            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                // Blank lines split into a single empty token and are skipped here. Tokens after
                // the third are ignored.
                if (parts.length < 3) continue;

                double rightAscension = Math.toRadians(Double.parseDouble(parts[0]));
                double declination = Math.toRadians(Double.parseDouble(parts[1]));
                float magnitude = Float.parseFloat(parts[2]);

                // Same mapping as SkyTexture.skyDirection.
                float directionX = (float) -Math.sin(declination);
                float directionY = (float) (Math.cos(declination) * Math.cos(rightAscension));
                float directionZ = (float) (-Math.cos(declination) * Math.sin(rightAscension));

                // The computed direction already has unit length, so normalize only scales it out
                // to radius 100.
                Vector3f direction = new Vector3f(directionX, directionY, directionZ).normalize(SKY_RADIUS);
                // Brighter stars are drawn larger. Magnitude -1.5 gives 0.12 + 0.30 = 0.42, and
                // magnitude 3.5 gives 0.12 + 0.003 = 0.123.
                float size = MIN_SIZE + SIZE_RANGE * (float) Math.pow(10.0, -0.4 * (magnitude - BRIGHTEST_MAGNITUDE));
                // Each star turns 2.399963 radians further than the one before, wrapped into 0 to
                // 2π: index 3 gives 7.199889 - 6.283185 = 0.916704.
                float rotation = (float) ((starIndex * 2.399963) % (2.0 * Math.PI));

                stars.add(new Star(direction, size, rotation));
                starIndex++;
            }
        } catch (Exception exception) {
            LOGGER.warn("Could not load real star catalog, using vanilla stars", exception);
            // A single bad number anywhere in the file throws here, and the whole list is dropped
            // rather than kept partly filled.
            stars.clear();
        }
        return stars;
    }
}
