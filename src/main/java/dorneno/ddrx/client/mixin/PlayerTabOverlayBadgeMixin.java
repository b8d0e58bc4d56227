/*
 * Adjusts the tab-list name after the game has computed it. It returns the name unchanged when the
 * mixin is switched off, when the player gets no badge, or when the badge code throws.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.nametag.NameBadge;
import dorneno.ddrx.client.safety.SafeRuntime;

/** Prefixes the badge to tab-list names of the local player and of players online in the launcher roster. */
@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlayBadgeMixin {
    /**
     * With require and expect set to 0, the game still starts if getNameForDisplay cannot be
     * matched; tab names then simply go unbadged.
     */
    @ModifyReturnValue(method = "getNameForDisplay", at = @At("RETURN"), require = 0, expect = 0)
    private Component dorneno$badge(Component name, PlayerInfo info) {
        if (SafeRuntime.isDisabled("mixin:PlayerTabOverlayBadgeMixin")) {
            return name;
        }
        try {
            return NameBadge.shouldShow(info) ? NameBadge.prefix(name) : name;
        } catch (Throwable dorneno$error) {
            // Errors are reported and swallowed, so a failing badge check cannot break drawing of
            // the tab list.
            SafeRuntime.report("mixin:PlayerTabOverlayBadgeMixin", dorneno$error);
            return name;
        }
    }
}
