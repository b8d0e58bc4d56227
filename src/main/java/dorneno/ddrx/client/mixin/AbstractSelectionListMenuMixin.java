/*
 * Restyles vanilla selection lists while menu restyling is on. It replaces the background with a
 * custom container, drops vanilla separators, draws its own selection, adds separators between
 * rows and shifts single rows vertically by an offset from VanillaListInteractions. Each row's
 * extractItem call is wrapped by a HEAD and a RETURN injection, which push and pop a pose matrix.
 * The dorneno$rowShifted flag carries whether a push happened from one injection to the other. The
 * background hook also advances SmoothListScroll on every list draw. All injections are optional
 * and report errors under one key.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.layouts.LayoutElement;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.SmoothListScroll;
import dorneno.ddrx.client.ui.VanillaListInteractions;
import dorneno.ddrx.client.ui.VanillaListStyle;
import dorneno.ddrx.client.ui.VanillaMenuStyle;

@Mixin(AbstractSelectionList.class)
public abstract class AbstractSelectionListMenuMixin {
    /**
     * This is true only between a push in beginRow and its pop in endRow, so every pop matches
     * exactly one push.
     */
    @Unique
    private boolean dorneno$rowShifted;

    @Unique
    private void dorneno$beginRow(GuiGraphicsExtractor gfx, Object entry) {
        // It is reset first, so a flag left from an earlier row cannot cause a pop for this row.
        this.dorneno$rowShifted = false;
        AbstractSelectionList<?> self = (AbstractSelectionList<?>) (Object) this;
        if (!VanillaMenuStyle.shouldRestyleWidgets() || !VanillaMenuStyle.isContainedList(self)) return;
        float offset = VanillaListInteractions.rowOffset(entry);
        // A zero offset skips the push entirely, and no pop follows.
        if (offset != 0f) {
            gfx.pose().pushMatrix();
            gfx.pose().translate(0f, offset);
            this.dorneno$rowShifted = true;
        }
    }

    @Unique
    private void dorneno$endRow(GuiGraphicsExtractor gfx, Object entry, int rowBottom) {
        AbstractSelectionList<?> self = (AbstractSelectionList<?>) (Object) this;
        if (VanillaMenuStyle.shouldRestyleWidgets() && VanillaMenuStyle.isContainedList(self)) {
            // A separator goes under every row except the last child, so n rows get n - 1
            // separators, and an empty list gets none.
            if (!self.children().isEmpty() && self.children().get(self.children().size() - 1) != entry) {
                VanillaListStyle.drawSeparator(gfx, self, rowBottom);
            }
        }
        // The pop depends only on the flag, not on the current restyle state, so a push is
        // balanced even if that setting changed between the two hooks.
        if (this.dorneno$rowShifted) {
            gfx.pose().popMatrix();
            this.dorneno$rowShifted = false;
        }
    }

    @Inject(method = "extractItem", at = @At("HEAD"), require = 0)
    private void dorneno$rowStart(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick,
            @Coerce LayoutElement entry, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractSelectionListMenuMixin")) return;
        try {
            dorneno$beginRow(gfx, entry);
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractSelectionListMenuMixin", error);
        }
    }

    @Inject(method = "extractItem", at = @At("RETURN"), require = 0)
    private void dorneno$rowEnd(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick,
            @Coerce LayoutElement entry, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractSelectionListMenuMixin")) return;
        try {
            // The row bottom is the entry's top plus its height: y = 50 with height 20 gives 70.
            dorneno$endRow(gfx, entry, entry.getY() + entry.getHeight());
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractSelectionListMenuMixin", error);
        }
    }

    @Inject(method = "extractListBackground", at = @At("HEAD"), cancellable = true, require = 0)
    private void dorneno$hideListBackground(GuiGraphicsExtractor gfx, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractSelectionListMenuMixin")) return;
        try {
            // Scroll smoothing runs on every background draw, whether or not restyling is on.
            SmoothListScroll.frame((AbstractSelectionList<?>) (Object) this);
            if (VanillaMenuStyle.shouldRestyleWidgets()) {
                VanillaListStyle.drawContainer(gfx, (AbstractSelectionList<?>) (Object) this);
                ci.cancel();
            }
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractSelectionListMenuMixin", error);
        }
    }

    @Inject(method = "extractListSeparators", at = @At("HEAD"), cancellable = true, require = 0)
    private void dorneno$hideListSeparators(GuiGraphicsExtractor gfx, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractSelectionListMenuMixin")) return;
        try {
            // Vanilla separators are dropped while restyled, and endRow draws its own between rows
            // instead.
            if (VanillaMenuStyle.shouldRestyleWidgets()) ci.cancel();
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractSelectionListMenuMixin", error);
        }
    }

    @Inject(method = "extractSelection", at = @At("HEAD"), cancellable = true, require = 0)
    private void dorneno$glassSelection(GuiGraphicsExtractor gfx, @Coerce LayoutElement entry, int color, CallbackInfo ci) {
        if (SafeRuntime.isDisabled("mixin:AbstractSelectionListMenuMixin")) return;
        try {
            if (VanillaMenuStyle.shouldRestyleWidgets()) {
                // The selection covers the entry's full bounds and keeps the color that vanilla
                // passed in.
                VanillaListStyle.drawSelection(gfx, entry.getX(), entry.getY(), entry.getX() + entry.getWidth(),
                        entry.getY() + entry.getHeight(), color);
                ci.cancel();
            }
        } catch (Throwable error) {
            SafeRuntime.report("mixin:AbstractSelectionListMenuMixin", error);
        }
    }
}
