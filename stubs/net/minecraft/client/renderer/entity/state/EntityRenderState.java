// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public EntityType<?> entityType;
    public Component nameTag;
    public Vec3 nameTagAttachment;
    /** ARGB of the glow outline; 0 when the entity does not glow. */
    public int outlineColor;

    public boolean appearsGlowing() {
        return outlineColor != 0;
    }
}
