/*
 * Runs after vanilla builds the video settings option array and swaps its boolean fullscreen entry
 * for a cycling option over every FullscreenMode. The new option reads its starting value from
 * FullscreenManager. Each choice is sent to the manager's setFullscreenMode, whose single-argument
 * form persists the mode. When the vanilla entry is absent, the array is returned unchanged.
 */
package dorneno.ddrx.client.mixin;

import com.mojang.serialization.Codec;

import java.util.Arrays;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.safety.SafeRuntime;

@Mixin(VideoSettingsScreen.class)
public abstract class VideoSettingsScreenMixin {

	@Inject(
		method = "displayOptions",
		at = @At("RETURN"),
		cancellable = true
	)
	private static void dorneno$replaceFullscreenOption(Options options, CallbackInfoReturnable<OptionInstance<?>[]> cir) {
		if (SafeRuntime.isDisabled("mixin:VideoSettingsScreenMixin")) { return; }
		try {
			OptionInstance<?>[] displayOptions = cir.getReturnValue();
			OptionInstance<?> vanillaFullscreen = options.fullscreen();

			OptionInstance<FullscreenMode> enumFullscreen = createFullscreenOption();

			boolean replaced = false;
			// The match is by identity against the exact instance returned by
			// options.fullscreen(). Only the first match is replaced.
			for (int i = 0; i < displayOptions.length; i++) {
				if (displayOptions[i] == vanillaFullscreen) {
					displayOptions[i] = enumFullscreen;
					replaced = true;
					break;
				}
			}

			if (replaced) {
				cir.setReturnValue(displayOptions);
			}
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:VideoSettingsScreenMixin", dorneno$error);
		}
	}

	/**
	 * Each call builds a fresh option. Its starting value is whatever mode the manager holds at
	 * that moment.
	 */
	private static OptionInstance<FullscreenMode> createFullscreenOption() {
		FullscreenManager manager = FullscreenManager.get();

		OptionInstance.TooltipSupplier<FullscreenMode>         tooltip  = OptionInstance.noTooltip();
		// The caption ignores the option name and shows only the chosen mode's translation key.
		OptionInstance.CaptionBasedToString<FullscreenMode>    caption  =
			(name, value) -> Component.translatable(value.translationKey());
		// The Enum value set cycles through the modes in declaration order. The codec stores each
		// mode as its integer id and reads it back through fromId.
		OptionInstance.ValueSet<FullscreenMode>                values   =
			new OptionInstance.Enum<>(Arrays.asList(FullscreenMode.values()),
				Codec.INT.xmap(FullscreenMode::fromId, FullscreenMode::id));

		// Reuses vanilla's fullscreen label key so the button keeps its familiar caption.
		return new OptionInstance<>(
			"options.fullscreen",
			tooltip,
			caption,
			values,
			manager.mode(),
			value -> manager.setFullscreenMode(value)
		);
	}
}
