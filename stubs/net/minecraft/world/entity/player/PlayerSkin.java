// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.resources.Identifier;

/** Only carried around by the mod; there is no renderer to draw it. */
public record PlayerSkin(Identifier texture, boolean slim) {
}
