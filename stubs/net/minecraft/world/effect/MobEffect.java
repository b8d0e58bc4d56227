// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    public Component getDisplayName() {
        return Component.translatable("effect.minecraft." + id);
    }
}
