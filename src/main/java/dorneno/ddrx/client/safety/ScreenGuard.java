package dorneno.ddrx.client.safety;

import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.ui.DorneNoScreen;

/**
 * Keeps a DorneNoScreen from ever taking the game down: any Throwable in its
 * rendering or input body is caught, the screen is closed, a client message
 * reports it, and the full trace goes to the log.
 *
 * Only our own screens are guarded; non-DorneNo screens always get false back
 * and are left alone.
 *
 * Closing is deferred out of render(): we're in the middle of drawing.
 */
public final class ScreenGuard {
    private ScreenGuard() {}

    /** Guarded render. Returns true if {@code screen} is ours (body ran guarded). */
    public static boolean render(Screen screen, GuiGraphicsExtractor gfx, int mouseX, int mouseY, float partialTick) {
        // A non-DorneNo screen returns false, and the caller is expected to render it normally.
        if (!(screen instanceof DorneNoScreen dorneNoScreen)) return false;
        try {
            dorneNoScreen.extractRenderStateWithTooltipAndSubtitles(gfx, mouseX, mouseY, partialTick);
        } catch (VirtualMachineError fatal) {
            throw fatal;
        } catch (Throwable t) {
            fail(dorneNoScreen, t);
        }
        // Returns true even after a failure: the screen was handled, and the close is already
        // queued.
        return true;
    }

    /** Guarded input handler. Returns true if {@code screen} is ours. */
    public static boolean input(Screen screen, BooleanSupplier body) {
        if (!(screen instanceof DorneNoScreen dorneNoScreen)) return false;
        try {
            // The handler's own boolean result is dropped; only whether the screen is ours is
            // returned.
            body.getAsBoolean();
        } catch (VirtualMachineError fatal) {
            throw fatal;
        } catch (Throwable t) {
            fail(dorneNoScreen, t);
        }
        return true;
    }

    /** Account, log, and close. Callable directly. */
    public static void fail(Screen screen, Throwable t) {
        // Breakers are keyed by the screen class, so repeated failures of one screen type count
        // together.
        SafeRuntime.report("screen:" + screen.getClass().getSimpleName(), t);
        DorneNo.LOGGER.error("[DorneNo] Screen {} failed and was closed",
                screen.getClass().getName(), t);
        DiagnosticsLog.note("Closed " + screen.getClass().getSimpleName() + " after an error: " + t);

        Minecraft mc = Minecraft.getInstance();
        // Deferred to the client task queue so the screen is not swapped while it is still drawing
        // or handling input.
        mc.execute(() -> {
            // If a newer screen already took over, it must not be disturbed.
            if (mc.gui.screen() != screen) return;
            // Cleared before the title screen is chosen, so the failed screen always leaves first.
            mc.gui.setScreen(null);
            if (mc.level == null) {
                // No world to return to: land back on a real menu instead of nothing.
                mc.gui.setScreen(new TitleScreen());
            }
            // Chat needs a player; on the title-screen path the message is left out.
            if (mc.player != null) {
                mc.gui.hud.getChat().addClientSystemMessage(
                        Component.translatable("dorneno.error.screen_closed")
                                .withStyle(ChatFormatting.RED));
            }
        });
    }
}
