// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
