// Stand-in of Forge for the ledger mod (stubs/): only what the mod and its host use.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private volatile Path path = Path.of(".");

    public Path get() { return path; }

    public void set(Path path) { this.path = path.toAbsolutePath(); }
}
