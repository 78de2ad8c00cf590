// Stand-in for the mod loader's class loader: hands Mixin the configs that each fabric.mod.json
// names, then loads game and mod classes child first through Mixin's transformer.
package stubs.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public class GameClassLoader extends ClassLoader {
    /** Beside the JDK, these come from the parent: Mixin with its ASM and Gson, JOML, SLF4J, the loader. */
    private static final List<String> PARENT_FIRST = List.of(
        "org.spongepowered.", "org.objectweb.asm.", "com.google.gson.", "org.joml.", "org.slf4j.", "stubs.loader."
    );
    private static IMixinTransformer transformer;

    public GameClassLoader() {
        super(GameClassLoader.class.getClassLoader());
        synchronized (GameClassLoader.class) {
            if (transformer == null) {
                transformer = startMixin();
            }
        }
    }

    private static IMixinTransformer startMixin() {
        MixinBootstrap.init();
        try {
            for (URL mod : Collections.list(GameClassLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                    // Each mixins entry is taken only as a config name. In Fabric an entry may
                    // also be an object that names a config and an environment, and getAsString
                    // throws on that.
                    for (JsonElement config : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.getAsString());
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // The side is fixed to the client here, where Fabric picks it from the environment it
        // launches in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        return ((LoaderMixinService) MixinService.getService()).startTransformer();
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            String file = name.replace('.', '/') + ".class";
            URL bytesAt = loaded != null || PARENT_FIRST.stream().anyMatch(name::startsWith)
                || getPlatformClassLoader().getResource(file) != null ? null : getParent().getResource(file);
            if (bytesAt != null) {
                try (InputStream input = bytesAt.openStream()) {
                    byte[] bytes = transformer.transformClassBytes(name, name, input.readAllBytes());
                    loaded = defineClass(name, bytes, 0, bytes.length);
                } catch (IOException exception) {
                    throw new ClassNotFoundException(name, exception);
                }
            }
            if (loaded == null) {
                return super.loadClass(name, resolve);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
