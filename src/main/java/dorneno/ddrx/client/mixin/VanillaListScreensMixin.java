/*
 * Hooks the world-selection and multiplayer-server screens. After each screen's init returns, it
 * starts that screen's menu transition and then lays out the list search; after a reposition, such
 * as a resize, it lays out the search again. Each hook first checks the shared SafeRuntime switch
 * for this mixin and reports any throwable instead of letting it escape into screen setup.
 */
package dorneno.ddrx.client.mixin;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.safety.SafeRuntime;
import dorneno.ddrx.client.ui.VanillaListSearch;
import dorneno.ddrx.client.ui.VanillaMenuTransition;

@Mixin({ SelectWorldScreen.class, JoinMultiplayerScreen.class })
public abstract class VanillaListScreensMixin extends Screen {

	// Java requires this because Screen declares no no-argument constructor.
	protected VanillaListScreensMixin() { super(Component.empty()); }

	// require and expect of zero let the hook be absent from a target without failing the load,
	// since it is applied to two classes.
	@Inject(method = "init", at = @At("RETURN"), require = 0, expect = 0)
	private void dorneno$initTransition(CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:VanillaListScreensMixin")) { return; }
		try {
			// The transition state for this screen is set up before the search is laid out.
			VanillaMenuTransition.of(this).onInit();
			VanillaListSearch.layout(this);
		} catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:VanillaListScreensMixin", dorneno$error);
		}
	}

	@Inject(method = "repositionElements", at = @At("RETURN"), require = 0, expect = 0)
	private void dorneno$relayoutSearch(CallbackInfo ci) {
		if (SafeRuntime.isDisabled("mixin:VanillaListScreensMixin")) { return; }
		try { VanillaListSearch.layout(this); } catch (Throwable dorneno$error) {
			SafeRuntime.report("mixin:VanillaListScreensMixin", dorneno$error);
		}
	}
}
