/*
 * Reads a whitespace-separated star catalog of right ascension, declination and magnitude, and
 * turns each usable line into a point on a sphere of radius 100, with a size taken from its
 * brightness and a stepped spin angle. The catalog stream comes from open, which tries the class,
 * its class loader, the thread's context loader and then the module in turn; SkyTexture uses open
 * for its images too. Any exception while reading yields an empty list.
 */
package name.fenraria;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RealStars {
    public static final Logger LOGGER = LoggerFactory.getLogger("fenraria");

    private static final String RESOURCE = "/assets/fenraria/stars/real_stars.txt";
    private static final float SKY_RADIUS = 100.0F;
    private static final float MIN_SIZE = 0.12F;
    private static final float SIZE_RANGE = 0.30F;
    private static final float BRIGHTEST_MAGNITUDE = -1.5F;

    public record Star(Vector3f position, float size, float spin) {
    }

    private RealStars() {
    }

    public static List<Star> load() {
        List<Star> stars = new ArrayList<>();
        try (InputStream input = open(RESOURCE)) {
            if (input == null) {
                LOGGER.warn("Real star catalog {} not found, using vanilla stars", RESOURCE);
                return stars;
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            String line;
            int index = 0;
            while ((line = reader.readLine()) != null) {
                // Trimming first means a blank line splits to a single empty column and is
                // skipped; columns past the third are ignored.
                String[] columns = line.trim().split("\\s+");
                if (columns.length < 3) {
                    continue;
                }

                double ra = Math.toRadians(Double.parseDouble(columns[0]));
                double dec = Math.toRadians(Double.parseDouble(columns[1]));
                float magnitude = Float.parseFloat(columns[2]);
                // The direction is already unit length, so normalize only scales it to the radius:
                // ra 0, dec 0 gives (0, 100, 0) and dec 90 gives (-100, 0, 0).
                Vector3f direction = new Vector3f(
                    (float) -Math.sin(dec),
                    (float) (Math.cos(dec) * Math.cos(ra)),
                    (float) (-Math.cos(dec) * Math.sin(ra))
                ).normalize(SKY_RADIUS);
                // Each 5 magnitudes is a factor of 100 in brightness.
                float brightness = (float) Math.pow(10.0, -0.4 * (magnitude - BRIGHTEST_MAGNITUDE));
                // Magnitude -1.5 gives brightness 1 and size 0.42, magnitude 1.0 gives 0.1 and
                // size 0.15, and fainter stars approach 0.12.
                float size = MIN_SIZE + SIZE_RANGE * brightness;
                // Golden-angle steps spread the spins evenly.
                stars.add(new Star(direction, size, (float) (index * 2.399963 % (Math.PI * 2.0))));
                // index counts only parsed lines, so the fourth star gets spin 7.199889 mod 2π,
                // about 0.9167.
                index++;
            }
        } catch (Exception error) {
            LOGGER.warn("Could not load real star catalog, using vanilla stars", error);
            // One unparsable number discards every star read so far, so the result is all or
            // nothing.
            stars.clear();
        }

        LOGGER.info("Loaded {} real stars", stars.size());
        return stars;
    }

    public static InputStream open(String path) {
        String modulePath = path.startsWith("/") ? path.substring(1) : path;
        // The class lookup treats the leading slash as an absolute path, while the loader and
        // module lookups below need it stripped, hence modulePath.
        InputStream input = RealStars.class.getResourceAsStream(path);
        if (input == null) {
            ClassLoader loader = RealStars.class.getClassLoader();
            if (loader != null) {
                input = loader.getResourceAsStream(modulePath);
            }
        }
        if (input == null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                input = loader.getResourceAsStream(modulePath);
            }
        }
        if (input == null) {
            Module module = RealStars.class.getModule();
            try {
                input = module.getResourceAsStream(modulePath);
            } catch (IOException ignored) {
                input = null;
            }
        }
        // Null when no lookup finds the resource; an IOException from the module lookup counts as
        // not found.
        return input;
    }
}
