/*
 * Intercepts block tint registration so that leaf blocks have their first tint layer passed
 * through WorldLook.leafTint when coloured in the world. Other blocks in the same call keep the
 * original layers. A mixed call is cancelled and split into two nested register calls on the same
 * BlockColors. A thread-local flag lets those nested calls pass straight through to vanilla.
 */
package dorneno.ddrx.client.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.features.WorldLook;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(BlockColors.class)
public abstract class SnowyLeavesMixin {

    /**
     * Set only while the nested register calls run on this thread; without it, the nested call for
     * the leaves would be intercepted again and recurse without end.
     */
    @Unique
    private static final ThreadLocal<Boolean> dorneno$registering = ThreadLocal.withInitial(() -> Boolean.FALSE);

    @Inject(method = "register", at = @At("HEAD"), cancellable = true, require = 0)
    private void dorneno$wrapLeaves(List<BlockTintSource> layers,
                                   Block[] blocks, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:SnowyLeavesMixin")) {
            return;
        }

        try {
            if (dorneno$registering.get()) {
                return;
            }
            if (layers == null || layers.isEmpty()) {
                return;
            }

            List<Block> leaves = new ArrayList<>();
            List<Block> other = new ArrayList<>();
            // Example: blocks [oak leaves, grass] gives leaves [oak leaves] and other [grass],
            // which leads to one wrapped registration and one plain one.
            for (Block block : blocks) {
                (block instanceof LeavesBlock ? leaves : other).add(block);
            }
            if (leaves.isEmpty()) {
                return;
            }

            // The list is copied so the caller's layers stay untouched for the other blocks; only
            // index 0 is replaced, and any later layers are kept as they were.
            List<BlockTintSource> wrapped = new ArrayList<>(layers);
            BlockTintSource first = layers.getFirst();
            wrapped.set(0, new BlockTintSource() {
                @Override public int color(BlockState state) {
                    return first.color(state);
                }

                // Only the in-world colour is adjusted, and it is based on the first layer's
                // result and the block position; the context-free colour and the relevant
                // properties are delegated unchanged.
                @Override public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
                    return WorldLook.leafTint(first.colorInWorld(state, level, pos), pos);
                }

                @Override public Set<Property<?>> relevantProperties() {
                    return first.relevantProperties();
                }
            });

            // Cancelling stops the original call from also registering the leaves with the
            // untinted layers.
            ci.cancel();
            dorneno$registering.set(true);
            try {
                BlockColors self = (BlockColors) (Object) this;
                self.register(List.copyOf(wrapped), leaves.toArray(Block[]::new));
                if (!other.isEmpty()) {
                    self.register(layers, other.toArray(Block[]::new));
                }
            } finally {
                // Cleared in finally so that a failed nested call does not leave later
                // registrations on this thread bypassing the wrap.
                dorneno$registering.set(false);
            }
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:SnowyLeavesMixin", dorneno$error);
        }
    }
}
