/*
 * Hands LevelRenderer's two visible-section lists to AdaptiveViewDistance.filterSections so that
 * class can prune the chunk sections the renderer draws. The lists are the renderer's own final
 * fields reached through @Shadow, so whatever filterSections does to them changes what the
 * renderer uses next. Both hooks pass the same pair in the same order. Each hook checks a
 * SafeRuntime disable switch first and reports any Throwable instead of letting it break the
 * frame.
 */
package dorneno.ddrx.client.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.module.impl.adaptivechunks.AdaptiveViewDistance;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererAdaptiveMixin {
    /**
     * Shadowed list of sections that survived culling, passed first to filterSections.
     */
    @Shadow @Final private ObjectArrayList<SectionRenderDispatcher.RenderSection> visibleSections;
    /**
     * Shadowed list of nearby visible sections, passed second in every call.
     */
    @Shadow @Final private ObjectArrayList<SectionRenderDispatcher.RenderSection> nearbyVisibleSections;

    /*
     * The section lists are filtered twice: right after frustum culling and again before the
     * chunk renders are prepared. Both injections are optional (require = 0, expect = 0), so a
     * missing target is skipped silently.
     */
    @Inject(method = "applyFrustum", at = @At("TAIL"), require = 0, expect = 0)
    private void dorneno$filterAfterFrustum(Frustum frustum, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:LevelRendererAdaptiveMixin")) return;
        try {
            AdaptiveViewDistance.filterSections(this.visibleSections, this.nearbyVisibleSections);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:LevelRendererAdaptiveMixin", dorneno$error);
        }
    }

    /**
     * The target returns a value, hence CallbackInfoReturnable. The handler takes only the
     * callback, which Mixin accepts in place of the target's argument list.
     */
    @Inject(method = "prepareChunkRenders", at = @At("HEAD"), require = 0, expect = 0)
    private void dorneno$filterBeforeDraw(CallbackInfoReturnable<?> cir) {
        if (SafeRuntime.isDisabled("mixin:LevelRendererAdaptiveMixin")) return;
        try {
            AdaptiveViewDistance.filterSections(this.visibleSections, this.nearbyVisibleSections);
        } catch (Throwable dorneno$error) {
            SafeRuntime.report("mixin:LevelRendererAdaptiveMixin", dorneno$error);
        }
    }
}
