// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.neoforgespi.language;

/**
 * Interface in NeoForge; a class here.
 */
public final class IModInfo {
    private final String modId;
    private final String version;

    public IModInfo(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public String getVersion() {
        return version;
    }
}
