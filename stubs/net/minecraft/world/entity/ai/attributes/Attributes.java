// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Attributes {
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.of(
            ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("attribute")),
                    Identifier.withDefaultNamespace("attack_damage")),
            new Attribute(1.0));

    private Attributes() {
    }
}
