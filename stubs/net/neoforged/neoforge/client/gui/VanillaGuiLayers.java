// Stand-in for NeoForge (not the real loader): only what the DorneNo mod calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

/** Ids of the vanilla HUD layers the mod wraps (registered as no-op layers by StandInModLoader). */
public final class VanillaGuiLayers {
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    public static final Identifier EFFECTS = Identifier.withDefaultNamespace("effects");
    public static final Identifier SCOREBOARD_SIDEBAR = Identifier.withDefaultNamespace("scoreboard_sidebar");
    public static final Identifier CHAT = Identifier.withDefaultNamespace("chat");
    public static final Identifier DEBUG_OVERLAY = Identifier.withDefaultNamespace("debug_overlay");

    private VanillaGuiLayers() {}
}
