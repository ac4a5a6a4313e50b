// Stand-in of Forge for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final Map<String, ForgeConfigSpec> serverConfigs = new ConcurrentHashMap<>();

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        if (type == ModConfig.Type.SERVER) serverConfigs.put(fileName, spec);
    }

    /** The registered server configs by file name, which the server loads from its world folder. */
    public Map<String, ForgeConfigSpec> getServerConfigs() { return serverConfigs; }
}
