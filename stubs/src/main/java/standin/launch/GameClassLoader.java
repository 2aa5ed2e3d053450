// Stand-in launcher: plays the part of Fabric Loader's Knot class loader, weaving the mixins into every game class.
package standin.launch;

/** Defines game, mod and stand-in classes from classpath bytes through Mixin; libraries come from the parent. */
final class GameClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.", "org.objectweb.",
        "org.slf4j.", "com.google.", "org.joml.", "it.unimi.", "org.lwjgl.", "net.neoforged.bus.", "net.jodah.",
        "org.apache.", "org.junit.", "org.opentest4j.", "org.jetbrains.", "org.intellij.", "standin.launch."
    };

    GameClassLoader(ClassLoader parent) {
        super("standin-game", parent);
    }

    static boolean parentFirst(String name) {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (parentFirst(name)) {
                    try {
                        c = getParent().loadClass(name);
                    } catch (ClassNotFoundException e) {
                        c = defineGenerated(name, e); // Mixin's synthetic classes (org.spongepowered.asm.synthetic.*)
                    }
                } else {
                    c = findClass(name);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (StandinMixinService.isInvalid(name)) {
            throw new ClassNotFoundException(name + " (refused by Mixin)");
        }
        byte[] bytes = StandinMixinService.readClass(getParent(), name);
        if (bytes == null) {
            return defineGenerated(name, new ClassNotFoundException(name));
        }
        bytes = StandinMixinService.transformer().transformClassBytes(name, name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** A class with no bytes on the classpath may be one Mixin generates. */
    private Class<?> defineGenerated(String name, ClassNotFoundException notFound) throws ClassNotFoundException {
        byte[] bytes = StandinMixinService.transformer().transformClassBytes(name, name, null);
        if (bytes == null) {
            throw notFound;
        }
        return defineClass(name, bytes, 0, bytes.length);
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
