// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.fml.loading;

public final class FMLLoader {
    private static final FMLLoader CURRENT = new FMLLoader();

    private FMLLoader() {}

    public static FMLLoader getCurrent() {
        return CURRENT;
    }

    public VersionInfo getVersionInfo() {
        return new VersionInfo("26.1.2");
    }

    /**
     * Always true, even in development.
     */
    public boolean isProduction() {
        return true;
    }

    public record VersionInfo(String mcVersion) {}
}
