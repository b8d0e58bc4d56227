/*
 * Checks the error guard around DorneNo code: a screen whose drawing throws is closed with a chat
 * line, SafeRuntime switches a feature id off after its third failure and then skips it, and a
 * linkage error switches it off at the first failure and yields the fallback. A StackOverflowError
 * is passed back to the caller instead. Each test uses its own feature id because SafeRuntime is
 * reached through static methods and keeps its counts between calls.
 */
package dorneno.ddrx.client.safety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.StandInGame;
import dorneno.ddrx.client.ui.DorneNoScreen;

class CrashFirewallTest {
    /** A DorneNo screen with a fault in its drawing. */
    private static final class BrokenScreen extends DorneNoScreen {
        BrokenScreen() {
            super(Component.literal("Broken"));
        }

        @Override
        public void extractRenderState(final GuiGraphicsExtractor gfx, final int mouseX, final int mouseY, final float partialTick) {
            // Thrown on every draw, so the screen cannot render even one frame.
            throw new IllegalStateException("broken on purpose");
        }
    }

    @Test
    void aDorneNoScreenThatFailsToDrawIsClosedWithAChatLine() {
        StandInGame.run("join");
        Minecraft.getInstance().gui.setScreen(new BrokenScreen());
        // The second run's output is what gets checked: the frame draws the screen, which throws,
        // and the tick lets the game advance. The screen and chat commands then print the lines
        // asserted below.
        final String out = StandInGame.run("frame", "tick 1", "screen", "chat");
        assertTrue(out.contains("screen none"), out);
        assertTrue(out.contains("chat: A DorneNo screen ran into an error and was closed."), out);
    }

    @Test
    void threeFailuresWithinTenSecondsSwitchAFeatureOff() {
        final AtomicInteger runs = new AtomicInteger();
        final Runnable failing = () -> {
            runs.incrementAndGet();
            throw new IllegalStateException("boom");
        };
        // Two failures leave the feature on. These three calls run back to back, well inside the
        // ten-second window.
        SafeRuntime.run("test:flaky", failing);
        SafeRuntime.run("test:flaky", failing);
        assertFalse(SafeRuntime.isDisabled("test:flaky"));
        SafeRuntime.run("test:flaky", failing);
        assertTrue(SafeRuntime.isDisabled("test:flaky"));
        // The reason is the exception's simple class name and its message, joined by ': '.
        assertEquals("IllegalStateException: boom", SafeRuntime.reason("test:flaky"));
        // The fourth run is skipped, so the lambda never runs again and the counter stays at 3.
        SafeRuntime.run("test:flaky", failing);
        assertEquals(3, runs.get(), "a switched-off feature is skipped");
    }

    @Test
    void aLinkageErrorSwitchesOffAtOnceAndVirtualMachineErrorsPassThrough() {
        // A single NoClassDefFoundError is enough to switch the feature off, and call returns the
        // given fallback instead of throwing.
        assertEquals("fallback", SafeRuntime.call("test:linkage", () -> {
            throw new NoClassDefFoundError("gone");
        }, "fallback"));
        assertTrue(SafeRuntime.isDisabled("test:linkage"));
        // A StackOverflowError is not caught; run lets it reach the caller.
        assertThrows(StackOverflowError.class, () -> SafeRuntime.run("test:vm", () -> {
            throw new StackOverflowError();
        }));
    }
}
