// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class MobEffects {
    public static final Holder<MobEffect> SPEED = register("speed");
    public static final Holder<MobEffect> STRENGTH = register("strength");
    public static final Holder<MobEffect> REGENERATION = register("regeneration");
    public static final Holder<MobEffect> HUNGER = register("hunger");

    private MobEffects() {
    }

    /**
     * Builds a standalone holder; Minecraft registers each effect in its built-in registry.
     */
    private static Holder<MobEffect> register(String id) {
        return Holder.of(ResourceKey.create(ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("mob_effect")),
                Identifier.withDefaultNamespace(id)), new MobEffect(id));
    }
}
