// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Game folder = system property dorneno.gameDir (default: the working folder); config = gameDir/config. */
public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    public Path get() {
        Path gameDir = Path.of(System.getProperty("dorneno.gameDir", System.getProperty("user.dir"))).toAbsolutePath();
        return this == GAMEDIR ? gameDir : gameDir.resolve("config");
    }
}
