package stubs.loader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * For tests: the game's classes as the loader stand-in loads them, in a class loader of their
 * own, with some resources replaced (a null text takes one out). What they print is kept.
 */
public final class Game {
    private final ClassLoader loader;
    public String printed = "";
    public String logged = "";

    public Game(Map<String, String> resources) throws Exception {
        Map<String, URL> files = new HashMap<>();
        for (Map.Entry<String, String> resource : resources.entrySet()) {
            String text = resource.getValue();
            files.put(resource.getKey(), text == null ? null : Files.writeString(Files.createTempFile("game", ""), text).toUri().toURL());
        }
        loader = new GameClassLoader() {
            @Override
            public URL getResource(String name) {
                return files.containsKey(name) ? files.get(name) : super.getResource(name);
            }
        };
    }

    public Class<?> type(String name) throws ClassNotFoundException {
        return Class.forName(name, false, loader);
    }

    public Object create(String type) throws Exception {
        return run(() -> type(type).getConstructor().newInstance());
    }

    /** Calls the static method of that name that takes as many arguments. */
    public Object call(String type, String method, Object... arguments) throws Exception {
        for (Method candidate : type(type).getDeclaredMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == arguments.length) {
                candidate.setAccessible(true);
                return run(() -> candidate.invoke(null, arguments));
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** A field of the object, or a static one where the target is a class. */
    public static Object get(Object target, String name) throws ReflectiveOperationException {
        Field field = (target instanceof Class<?> type ? type : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private Object run(Callable<Object> action) throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printedNow = new ByteArrayOutputStream();
        ByteArrayOutputStream loggedNow = new ByteArrayOutputStream();
        Thread.currentThread().setContextClassLoader(loader);
        System.setOut(new PrintStream(printedNow, true));
        System.setErr(new PrintStream(loggedNow, true));
        try {
            return action.call();
        } finally {
            System.setOut(out);
            System.setErr(err);
            printed += printedNow;
            logged += loggedNow;
        }
    }
}
