/*
 * Draws a menu screen in a fixed order: first the background, then, when MenuChromeRenderer
 * reports GPU glass, a register pass that records glass regions and a draw pass for widgets,
 * content and overlay. The current pass lives in LiquidGlassUiPass's static phase, so the same
 * widget and content callbacks see REGISTER on the first run and DRAW on the second. Every public
 * overload funnels into the fifteen-argument one, filling in null overlays, enterProgress 1,
 * closing false and a 0 by 0 screen size. The finally blocks always reset the phase, clear forced
 * performance mode and pop the zoom pushed by ScreenTransition.
 */
package dorneno.ddrx.client.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUniforms;
import dorneno.ddrx.client.ui.animation.ScreenTransition;

/**
 * GPU 液态玻璃门面：先登记玻璃区域，再绘制控件与内容。
 */
public final class GpuGlassScreenSupport {
	private GpuGlassScreenSupport() {
	}

	/**
	 * 登记玻璃区域后绘制控件与内容（无入场动画）。
	 */
	public static void extractRenderState(
		final GuiGraphicsExtractor gfx,
		final int mouseX,
		final int mouseY,
		final float partialTick,
		final Runnable renderBackground,
		final Runnable renderWidgets,
		final Runnable registerScreenGlass,
		final Runnable registerContentGlass,
		final Runnable renderContent
	) {
		// Defaults are no overlay registration or drawing, enterProgress 1 and a 0 by 0 screen
		// size passed on to ScreenTransition.pushZoom.
		extractRenderState(gfx, mouseX, mouseY, partialTick,
			renderBackground, renderWidgets, registerScreenGlass, registerContentGlass, renderContent, null, null,
			1f, 0, 0);
	}

	/** 带覆盖层登记的重载（无入场动画）。 */
	public static void extractRenderState(
		final GuiGraphicsExtractor gfx,
		final int mouseX,
		final int mouseY,
		final float partialTick,
		final Runnable renderBackground,
		final Runnable renderWidgets,
		final Runnable registerScreenGlass,
		final Runnable registerContentGlass,
		final Runnable renderContent,
		final Runnable registerOverlay
	) {
		extractRenderState(gfx, mouseX, mouseY, partialTick,
			renderBackground, renderWidgets, registerScreenGlass, registerContentGlass, renderContent, registerOverlay, null,
			1f, 0, 0);
	}

	/** 带覆盖层登记与绘制的重载（无入场动画）。 */
	public static void extractRenderState(
		final GuiGraphicsExtractor gfx,
		final int mouseX,
		final int mouseY,
		final float partialTick,
		final Runnable renderBackground,
		final Runnable renderWidgets,
		final Runnable registerScreenGlass,
		final Runnable registerContentGlass,
		final Runnable renderContent,
		final Runnable registerOverlay,
		final Runnable drawOverlay
	) {
		extractRenderState(gfx, mouseX, mouseY, partialTick,
			renderBackground, renderWidgets, registerScreenGlass, registerContentGlass, renderContent,
			registerOverlay, drawOverlay, 1f, 0, 0);
	}

	/**
	 * @param enterProgress 入场动画进度 0~1。
	 */
	public static void extractRenderState(
		final GuiGraphicsExtractor gfx,
		final int mouseX,
		final int mouseY,
		final float partialTick,
		final Runnable renderBackground,
		final Runnable renderWidgets,
		final Runnable registerScreenGlass,
		final Runnable registerContentGlass,
		final Runnable renderContent,
		final Runnable registerOverlay,
		final Runnable drawOverlay,
		final float enterProgress,
		final int screenW,
		final int screenH
	) {
		// Passes closing as false, so this overload plays the enter transition and never the exit
		// one.
		extractRenderState(gfx, mouseX, mouseY, partialTick,
			renderBackground, renderWidgets, registerScreenGlass, registerContentGlass, renderContent,
			registerOverlay, drawOverlay, enterProgress, false, screenW, screenH);
	}

	/**
	 * @param closing true 时播放退出动画。
	 */
	public static void extractRenderState(
		final GuiGraphicsExtractor gfx,
		final int mouseX,
		final int mouseY,
		final float partialTick,
		final Runnable renderBackground,
		final Runnable renderWidgets,
		final Runnable registerScreenGlass,
		final Runnable registerContentGlass,
		final Runnable renderContent,
		final Runnable registerOverlay,
		final Runnable drawOverlay,
		final float enterProgress,
		final boolean closing,
		final int screenW,
		final int screenH
	) {
		// The background runs before any zoom is pushed, so in both branches it is drawn outside
		// the ScreenTransition transform.
		renderBackground.run();

		if (MenuChromeRenderer.usesGpuGlass()) {
			// pushZoom returns whether it changed the transform. The flag goes to popZoom in
			// finally so the pop always matches the push.
			final boolean zoomed = ScreenTransition.pushZoom(gfx, screenW, screenH, enterProgress, closing);
			try {
				// Pass 1: register glass
				LiquidGlassUiPass.set(LiquidGlassUiPass.Phase.REGISTER);
				// Content glass is registered before screen glass. renderWidgets also runs in this
				// pass, so widgets see isRegister() as true and can record their own glass
				// regions.
				if (registerContentGlass != null) {
					registerContentGlass.run();
				}
				if (registerScreenGlass != null) {
					registerScreenGlass.run();
				}
				renderWidgets.run();
				if (registerOverlay != null) {
					registerOverlay.run();
				}

				// 无法调度合成层且无背景模糊时回退为性能模式重新登记；否则在背景模糊之后刷新玻璃批次。
				if (!ScreenBlurSlot.tryScheduleGlassCompositeStratum(gfx) && !ScreenBlurSlot.backdropBlurRequested()) {
					// Fallback path: it discards the panels recorded so far and leaves the glass
					// phase. It then forces performance mode and registers only the screen glass
					// again; the draw pass below still runs.
					LiquidGlassUniforms.get().clearRegisteredPanels();
					LiquidGlassUiPass.off();
					MenuChromeRenderer.forcePerformance(true);
					if (registerScreenGlass != null) {
						registerScreenGlass.run();
					}
				} else {
					// MenuBackdropRenderPhase keeps a single task, so this replaces any earlier
					// deferred one. The glass batch is flushed once the backdrop blur has run.
					MenuBackdropRenderPhase.defer(() -> LiquidGlassCompats.get().flushGlassBatch(true));
				}

				// Pass 2: draw
				runDrawPass(renderWidgets, renderContent, drawOverlay);
			} finally {
				// This reset runs even if a callback throws, so a REGISTER or DRAW phase, or
				// forced performance mode, cannot carry over into the next frame.
				LiquidGlassUiPass.off();
				MenuChromeRenderer.forcePerformance(false);
				ScreenTransition.popZoom(gfx, zoomed);
			}
		} else {
			// Without GPU glass there is one pass with the phase left OFF: screen glass, widgets,
			// content and overlay. registerContentGlass and registerOverlay are never called here.
			final boolean zoomed = ScreenTransition.pushZoom(gfx, screenW, screenH, enterProgress, closing);
			try {
				if (registerScreenGlass != null) {
					registerScreenGlass.run();
				}
				renderWidgets.run();
				if (renderContent != null) {
					renderContent.run();
				}
				if (drawOverlay != null) {
					drawOverlay.run();
				}
			} finally {
				LiquidGlassUiPass.off();
				MenuChromeRenderer.forcePerformance(false);
				ScreenTransition.popZoom(gfx, zoomed);
			}
		}
	}

	/**
	 * Second pass: it runs the same widget callback again with the phase set to DRAW, then the
	 * optional content and overlay, and turns the phase off. If a callback throws, the caller's
	 * finally block resets the phase instead.
	 */
	private static void runDrawPass(
		final Runnable renderWidgets,
		final Runnable renderContent,
		final Runnable drawOverlay
	) {
		LiquidGlassUiPass.set(LiquidGlassUiPass.Phase.DRAW);
		renderWidgets.run();
		if (renderContent != null) {
			renderContent.run();
		}
		if (drawOverlay != null) {
			drawOverlay.run();
		}
		LiquidGlassUiPass.off();
	}
}
