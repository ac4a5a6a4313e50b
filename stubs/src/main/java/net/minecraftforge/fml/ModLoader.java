// Stand-in of Forge for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraftforge.fml;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

/**
 * Finds each mod on the class path by its META-INF/mods.toml, constructs its @Mod class, then
 * registers its @Mod.EventBusSubscriber classes on the Forge bus, classes in name order. Mods are
 * loaded once for the life of the process.
 */
public class ModLoader {
    private static boolean loaded;

    public static synchronized void loadMods() throws Exception {
        if (loaded) return;
        loaded = true;
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
            URI uri = url.toURI();
            Path toml = "jar".equals(uri.getScheme())
                    ? FileSystems.newFileSystem(uri, Map.of()).getPath("/META-INF/mods.toml") : Path.of(uri);
            Path root = toml.getParent().getParent();
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (String file : files.map(p -> root.relativize(p).toString()).filter(f -> f.endsWith(".class")).sorted().toList()) {
                    classes.add(Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, loader));
                }
            }
            for (Class<?> type : classes) {
                if (type.isAnnotationPresent(Mod.class)) type.getConstructor().newInstance();
            }
            for (Class<?> type : classes) {
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE) MinecraftForge.EVENT_BUS.register(type);
            }
        }
    }
}
