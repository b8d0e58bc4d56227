/*
 * Adds a boolean to each LivingEntityRenderState and implements MobFillFlag over it, so renderer
 * hooks can cast a state to set and read the filled flag; it stays false until set.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import dorneno.ddrx.client.features.MobFillFlag;

@Mixin(LivingEntityRenderState.class)
public abstract class MobFillState implements MobFillFlag {
    @Unique
    private boolean dorneno$filled;

    @Override
    public void dorneno$setFilled(boolean filled) {
        this.dorneno$filled = filled;
    }

    @Override
    public boolean dorneno$filled() {
        return this.dorneno$filled;
    }
}
