// Stand-in for the mod loader's launcher: runs the game main through the game class loader.
package stubs.loader;

import java.lang.reflect.InvocationTargetException;

public final class Launch {
    private static final String GAME_MAIN = "net.minecraft.client.main.Main";

    private Launch() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader game = new GameClassLoader();
        Thread.currentThread().setContextClassLoader(game);
        try {
            game.loadClass(GAME_MAIN).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }
}
