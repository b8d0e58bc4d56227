/*
 * Adds a three-state fullscreen mode (off, exclusive, borderless) to the game window by making
 * Window a FullscreenManager. setFullscreenMode records the previous and new mode, derives
 * vanilla's two fullscreen flags from the new mode and calls vanilla setMode. The setMode head
 * hook then handles borderless itself: it saves the windowed bounds, places the window over the
 * best monitor and cancels vanilla's handling. Leaving borderless removes the decorations and lets
 * vanilla proceed. The fullscreen key cycles the modes instead of toggling. The applying flag
 * turns away nested changes and reasserts while a change is in progress.
 */
package dorneno.ddrx.client.mixin;

import com.mojang.blaze3d.platform.Monitor;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.DorneNoClient;
import dorneno.ddrx.client.compat.fullscreen.BorderlessFullscreen;
import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(Window.class)
public abstract class WindowBorderlessMixin implements FullscreenManager {

	/**
	 * The windowed fields are vanilla's stored windowed bounds. x, y, width and height are the
	 * live values that dorneno$refreshWindowSize overwrites from GLFW.
	 */
	@Shadow private int windowedX;
	@Shadow private int windowedY;
	@Shadow private int windowedWidth;
	@Shadow private int windowedHeight;
	@Shadow private boolean fullscreen;
	@Shadow private boolean actuallyFullscreen;
	@Shadow private int x;
	@Shadow private int y;
	@Shadow private int width;
	@Shadow private int height;

	@Shadow public abstract long handle();
	@Shadow public abstract Monitor findBestMonitor();
	@Shadow public abstract void setWidth(int newWidth);
	@Shadow public abstract void setHeight(int newHeight);

	private long dorneno$windowHandle() { return this.handle(); }

	/**
	 * Calling this runs setMode, including the head hook below, which sees the already updated
	 * current mode.
	 */
	@Invoker("setMode")
	protected abstract void dorneno$invokeSetMode();

	@Invoker("refreshFramebufferSize")
	protected abstract void dorneno$refreshFramebufferSize();

	/**
	 * The authoritative mode; vanilla's fullscreen flags are derived from it on each change.
	 */
	private FullscreenMode dorneno$currentMode = FullscreenMode.OFF;
	/** The mode before the change being applied; windowed bounds are only taken from a window. */
	private FullscreenMode dorneno$previousMode = FullscreenMode.OFF;
	/**
	 * True from a successful borderless placement until setMode next runs in another mode.
	 */
	private boolean dorneno$wasBorderless;
	/**
	 * Set for the whole of setFullscreenMode, so any nested change request or reassert made
	 * meanwhile returns at once.
	 */
	private boolean dorneno$applying;

	@Override
	public FullscreenMode mode() {
		return this.dorneno$currentMode;
	}

	@Override
	public void setFullscreenMode(FullscreenMode mode) {
		// Defaults: persist the choice and skip the change when the mode is unchanged.
		setFullscreenMode(mode, true, false);
	}

	@Override
	public void setFullscreenMode(FullscreenMode mode, boolean persist) {
		setFullscreenMode(mode, persist, false);
	}

	@Override
	public void setFullscreenMode(FullscreenMode mode, boolean persist, boolean force) {
		if (this.dorneno$applying) {
			return;
		}
		if (!force && this.dorneno$currentMode == mode) {
			return;
		}

		this.dorneno$applying = true;
		try {
			this.dorneno$previousMode = this.dorneno$currentMode;
			this.dorneno$currentMode = mode;
			// OFF gives false and false, EXCLUSIVE gives true and true, and BORDERLESS gives
			// fullscreen true with actuallyFullscreen false until the setMode hook sets it.
			this.fullscreen = mode != FullscreenMode.OFF;
			this.actuallyFullscreen = mode == FullscreenMode.EXCLUSIVE;
			this.dorneno$invokeSetMode();

			if (mode == FullscreenMode.BORDERLESS) {
				// Keep reasserting the borderless placement for a short while.
				DorneNoClient.scheduleBorderlessReassert(20);
			}

			// The vanilla option is true only for EXCLUSIVE, so borderless is stored there as not
			// fullscreen. It runs after setMode, while the applying guard is still set.
			syncOptionsFullscreen();
			if (persist) {
				// The enum name is stored, for example "BORDERLESS".
				ConfigManager.get().savedFullscreenMode = mode.name();
				ConfigManager.save();
			}
		} finally {
			// The guard is cleared in finally, so a failed change does not block later ones.
			this.dorneno$applying = false;
		}
	}

	@Inject(method = "toggleFullScreen", at = @At("HEAD"), cancellable = true)
	private void dorneno$cycleFullscreenMode(CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:WindowBorderlessMixin")) { return; }
		try {
			// Cycles OFF to EXCLUSIVE to BORDERLESS and back to OFF. If the change throws, cancel
			// is never reached and vanilla's own toggle runs.
			FullscreenMode next = switch (this.dorneno$currentMode) {
				case OFF -> FullscreenMode.EXCLUSIVE;
				case EXCLUSIVE -> FullscreenMode.BORDERLESS;
				case BORDERLESS -> FullscreenMode.OFF;
			};
			setFullscreenMode(next);
			ci.cancel();
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:WindowBorderlessMixin", dorneno$error);
		}
	}

	@Inject(method = "updateFullscreenIfChanged", at = @At("HEAD"), cancellable = true)
	private void dorneno$guardBorderlessFullscreenLoop(CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:WindowBorderlessMixin")) { return; }
		try {
			// Vanilla's change check is skipped only once borderless has actually been applied.
			// Before that, it runs normally.
			if (this.dorneno$currentMode == FullscreenMode.BORDERLESS && this.dorneno$wasBorderless) {
				ci.cancel();
			}
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:WindowBorderlessMixin", dorneno$error);
		}
	}

	@Inject(method = "setMode", at = @At("HEAD"), cancellable = true)
	private void dorneno$applyBorderlessFullscreen(CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:WindowBorderlessMixin")) { return; }
		try {
			Window self = (Window) (Object) this;

			if (this.dorneno$currentMode == FullscreenMode.BORDERLESS) {
				Monitor monitor = this.findBestMonitor();
				// With no monitor the hook returns without cancelling, so vanilla setMode runs
				// with the flags set in setFullscreenMode.
				if (monitor == null) {
					return;
				}

				// Saves windowed bounds only on first entry from a window, so repeated setMode calls
				// while borderless, or a switch from exclusive fullscreen, keep the real windowed size
				// for restoring.
				if (!this.dorneno$wasBorderless && this.dorneno$previousMode == FullscreenMode.OFF) {
					this.windowedX = this.x;
					this.windowedY = this.y;
					this.windowedWidth = this.width;
					this.windowedHeight = this.height;
				}

				BorderlessFullscreen.enable(self, monitor);
				this.dorneno$wasBorderless = true;
				this.actuallyFullscreen = true;
				// Vanilla setMode is cancelled, so the cached position, size and framebuffer are
				// read back from GLFW here.
				this.dorneno$refreshWindowSize();
				ci.cancel();
			} else if (this.dorneno$wasBorderless) {
				BorderlessFullscreen.disableDecorations(self);
				this.dorneno$wasBorderless = false;
			}
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:WindowBorderlessMixin", dorneno$error);
		}
	}

	@Override
	public void reassertBorderlessPlacement() {
		// Does nothing outside borderless or in the middle of a change. The scheduled reassert
		// started by setFullscreenMode calls this.
		if (this.dorneno$currentMode != FullscreenMode.BORDERLESS || this.dorneno$applying) {
			return;
		}
		Monitor monitor = this.findBestMonitor();
		if (monitor == null) {
			return;
		}
		BorderlessFullscreen.reassert((Window) (Object) this, monitor);
		this.dorneno$refreshWindowSize();
	}

	private void syncOptionsFullscreen() {
		Options options = Minecraft.getInstance().options;
		boolean vanillaFullscreen = this.dorneno$currentMode == FullscreenMode.EXCLUSIVE;
		if (options.fullscreen().get() != vanillaFullscreen) {
			options.fullscreen().set(vanillaFullscreen);
		}
	}

	private void dorneno$refreshWindowSize() {
		// One-element arrays serve as GLFW's out-parameters.
		int[] outX = new int[1];
		int[] outY = new int[1];
		int[] outWidth = new int[1];
		int[] outHeight = new int[1];
		GLFW.glfwGetWindowPos(this.dorneno$windowHandle(), outX, outY);
		GLFW.glfwGetWindowSize(this.dorneno$windowHandle(), outWidth, outHeight);
		this.x = outX[0];
		this.y = outY[0];
		// Sizes are clamped to at least 1, so a reported 0 never reaches setWidth or setHeight.
		// The framebuffer is refreshed after both are set.
		this.setWidth(outWidth[0] > 0 ? outWidth[0] : 1);
		this.setHeight(outHeight[0] > 0 ? outHeight[0] : 1);
		this.dorneno$refreshFramebufferSize();
	}
}
