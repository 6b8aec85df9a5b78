// Plain stand-in for the mod loader: the class loader of the game, passing every game and mod class through Mixin.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.IClassTracker;

public class GameClassLoader extends ClassLoader implements IClassTracker {
    static {
        registerAsParallelCapable();
    }

    // Classes Mixin found invalid: they must not be defined.
    private final Set<String> invalid = ConcurrentHashMap.newKeySet();

    public GameClassLoader(ClassLoader parent) {
        super("game", parent);
    }

    // Game and mod classes are defined here first (child-first); everything else comes from the parent.
    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.matches("(net\\.minecraft|com\\.mojang|pw\\.daum)\\..*")) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> type = findLoadedClass(name);
            if (type == null) type = findClass(name);
            if (resolve) resolveClass(type);
            return type;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (invalid.contains(name)) throw new ClassNotFoundException(name + " was marked invalid by Mixin");
        MixinEnvironment environment = MixinEnvironment.getCurrentEnvironment();
        IMixinTransformer transformer = (IMixinTransformer) environment.getActiveTransformer();
        byte[] bytes = read(name);
        if (bytes != null) {
            // An apply error is thrown from here and stops whoever asked for the class.
            bytes = transformer.transformClassBytes(name, name, bytes);
        } else {
            // Accessor and synthetic classes that only Mixin knows.
            bytes = transformer.generateClass(environment, name);
        }
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    // The untransformed bytes of a class, read as a resource from the parent, or null.
    static byte[] read(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        try (InputStream in = GameClassLoader.class.getClassLoader().getResourceAsStream(path)) {
            return in != null ? in.readAllBytes() : null;
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    @Override
    public void registerInvalidClass(String name) {
        invalid.add(name.replace('/', '.'));
    }

    @Override
    public boolean isClassLoaded(String name) {
        return findLoadedClass(name.replace('/', '.')) != null;
    }

    @Override
    public String getClassRestrictions(String name) {
        return "";
    }
}
